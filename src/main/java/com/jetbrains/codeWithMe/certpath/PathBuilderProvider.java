package com.jetbrains.codeWithMe.certpath;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.PKIXCertPathBuilderSpi;

/**
 * A certificate path builder over the given builder engine.
 */
class PathBuilderProvider extends java.security.cert.CertPathBuilder {
    PathBuilderProvider(CertPathBuilder owner, PKIXCertPathBuilderSpi spi, BouncyCastleProvider provider, String algorithm) {
        // Building goes to the given engine, and getAlgorithm reports the algorithm name as
        // passed.
        super(spi, provider, algorithm);
    }
}
