/*
 * Builds a CertStore from an explicit Bouncy Castle SPI, provider, type and collection parameters,
 * reaching the constructor that CertStore keeps protected.
 */
package com.jetbrains.codeWithMe.certpath;

import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.CertStoreCollectionSpi;

/**
 * A certificate store over the given store engine.
 */
class CertStoreProvider extends CertStore {
    /**
     * The store's certificates come from the collection held in the parameters.
     */
    CertStoreProvider(CertPathBuilder owner, CertStoreCollectionSpi spi, BouncyCastleProvider provider, String type, CollectionCertStoreParameters parameters) {
        super(spi, provider, type, parameters);
    }
}
