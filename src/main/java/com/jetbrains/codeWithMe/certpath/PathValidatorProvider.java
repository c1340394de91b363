/*
 * Builds a CertPathValidator from a given PKIX validator SPI and Bouncy Castle provider, reaching
 * the constructor that CertPathValidator keeps protected.
 */
package com.jetbrains.codeWithMe.certpath;

import java.security.cert.CertPathValidator;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.PKIXCertPathValidatorSpi;

/**
 * A certificate path validator over the given validator engine.
 */
class PathValidatorProvider extends CertPathValidator {
    /**
     * The algorithm name reaches the superclass unchanged.
     */
    PathValidatorProvider(CertPathBuilder owner, PKIXCertPathValidatorSpi spi, BouncyCastleProvider provider, String algorithm) {
        super(spi, provider, algorithm);
    }
}
