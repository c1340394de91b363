package com.jetbrains.codeWithMe.certpath;

import java.security.cert.CertPath;
import java.security.cert.X509Certificate;

/**
 * A checked leaf certificate together with the path that leads to it.
 */
public class KeyTable {
    /**
     * Every call to getFlags returns this same zero-length array, so it holds no elements to
     * change.
     */
    private static final String[] FLAGS = new String[0];

    private final X509Certificate certificate;
    private final CertPath path;

    public KeyTable(X509Certificate certificate, CertPath path) {
        this.certificate = certificate;
        this.path = path;
    }

    public static String[] getFlags() {
        return FLAGS;
    }
}
