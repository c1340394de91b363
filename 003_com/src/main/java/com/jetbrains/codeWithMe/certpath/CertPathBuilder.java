package com.jetbrains.codeWithMe.certpath;

import com.jetbrains.codeWithMe.model.ReflectLookup;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CRL;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.CertStoreCollectionSpi;
import org.bouncycastle.jce.provider.PKIXCertPathBuilderSpi;
import org.bouncycastle.jce.provider.PKIXCertPathValidatorSpi;
import org.jetbrains.annotations.NotNull;

/**
 * Builds and checks a certificate path from a leaf certificate up to a set of trusted roots, then
 * returns the leaf and the path together. Every failure leaves this class as an
 * InvalidTokenException.
 */
public class CertPathBuilder {
    private static final String FACTORY_TYPE;
    private static final String ALGORITHM;
    public static final String PROVIDER;
    private static final String[] ENCODED_NAMES;

    /**
     * The leaf is parsed from certBytes, and extraCerts are offered as candidate intermediates.
     * When isMarked is true, or flags is non-null, the current clock is checked against the leaf's
     * own dates before path building starts.
     */
    public @NotNull KeyTable buildPath(byte[] certBytes, Collection<byte[]> extraCerts, boolean isMarked) throws InvalidTokenException {
        String[] flags = KeyTable.getFlags();
        try {
            java.security.cert.CertificateFactory cf = (CertificateFactory) ReflectLookup.method(3416138429001416961L, 129651033713672L).invoke(null, ReflectLookup.args(decode(-1143978960 + -(char) -11966, -1144110030 - -(char) -9032, (int) 129651033713672L)));
            java.util.Collection crlBytes = (Collection) ReflectLookup.method(3416386057390883963L, 129651033713672L).invoke(cf, ReflectLookup.args(new ByteArrayInputStream((byte[]) ReflectLookup.field(2974929346929956421L, 129651033713672L).get(this))));
            X509Certificate cert = (X509Certificate) ReflectLookup.method(3416301134379553702L, 129651033713672L).invoke(cf, ReflectLookup.args(new ByteArrayInputStream(certBytes)));
            // This is a raw Set because it collects parsed root certificates and is later used
            // both to make trust anchors and to filter the intermediate store.
            Set rootCerts = new HashSet();
            for (byte[] rootCertBytes : (Collection<byte[]>) ReflectLookup.field(2975185178228590976L, 129651033713672L).get(this)) {
                rootCerts.add((X509Certificate) ReflectLookup.method(3416301134379553702L, 129651033713672L).invoke(cf, ReflectLookup.args(new ByteArrayInputStream(rootCertBytes))));
                if (flags == null) {
                    com.intellij.platform.split.connection.support.Entry.fill(new com.intellij.platform.split.connection.support.Entry[1]);
                    break;
                }
            }
            X509CertSelector selector = new X509CertSelector();
            ReflectLookup.method(3416491912014473611L, 129651033713672L).invoke(selector, ReflectLookup.args(cert));
            // Each root becomes a TrustAnchor with null name constraints. The selector limits the
            // built path so that it ends at the parsed leaf.
            PKIXBuilderParameters params = new PKIXBuilderParameters((Set) rootCerts.stream().map(rc -> new TrustAnchor((X509Certificate)rc, null)).collect(Collectors.toSet()), selector);
            ReflectLookup.method(3416417784237785121L, 129651033713672L).invoke(params, ReflectLookup.args(false));

            // When true, the store passed to the builder holds only the leaf. This is valid only
            // when there are no extra certificates to consider.
            boolean singleStore;
            // In this branch the validation date comes from the certificate itself rather than
            // from the clock. A certificate that is not yet valid or already expired is therefore
            // not rejected here.
            if (flags != null && !isMarked) {
                Object notBefore = ReflectLookup.method(3416643821259966300L, 129651033713672L).invoke(cert, ReflectLookup.noArgs());
                ReflectLookup.method(3416605850375888890L, 129651033713672L).invoke(params, ReflectLookup.args(notBefore));
                singleStore = extraCerts.isEmpty();
            } else {
                // The date is read once, so both the start check and the end check compare against
                // the same instant.
                Date now = new Date();
                Date notBefore = (Date) ReflectLookup.method(3416643821259966300L, 129651033713672L).invoke(cert, ReflectLookup.noArgs());
                if (flags == null) {
                    singleStore = notBefore.before((Date) ReflectLookup.method(3425247887261167468L, 129651033713672L).invoke(cert, ReflectLookup.noArgs()));
                } else {
                    try {
                        // A null start date skips this check instead of failing it.
                        if (notBefore != null && now.before((Date) ReflectLookup.method(3416643821259966300L, 129651033713672L).invoke(cert, ReflectLookup.noArgs()))) {
                            throw new InvalidTokenException(decode(-1143978960 + -(char) -11967, 1144110030 - (char) -4275, (int) 129651033713672L));
                        }
                    } catch (InvalidTokenException e) {
                        throw unwrap(e);
                    }
                    Date notAfter = (Date) ReflectLookup.method(3425247887261167468L, 129651033713672L).invoke(cert, ReflectLookup.noArgs());
                    try {
                        // The end date is exclusive. A certificate whose end date equals now is
                        // already treated as expired.
                        if (notAfter != null && !(now.before((Date) ReflectLookup.method(3425247887261167468L, 129651033713672L).invoke(cert, ReflectLookup.noArgs())))) {
                            throw new InvalidTokenException(decode(-1143978960 + -(char) -11952, 1143978960 + (char) -2488, (int) 129651033713672L));
                        }
                    } catch (InvalidTokenException e) {
                        throw unwrap(e);
                    }
                    singleStore = extraCerts.isEmpty();
                }
            }

            // A singleton set cannot be modified, so the loop that adds entries runs only in the
            // HashSet branch.
            Set<Certificate> certStore;
            if (singleStore && flags != null) {
                certStore = Collections.singleton(cert);
            } else {
                // The leaf is always in the store, so the builder can find it through the selector
                // even when extraCerts is empty.
                certStore = new HashSet<>();
                certStore.add(cert);
                for (byte[] signerCertBytes : extraCerts) {
                    // Each extra certificate is parsed with the same factory as the leaf. A
                    // malformed entry makes the whole call fail through the outer catch.
                    Certificate signerCert = (Certificate) ReflectLookup.method(3416301134379553702L, 129651033713672L).invoke(cf, ReflectLookup.args(new ByteArrayInputStream(signerCertBytes)));
                    // trusted roots are not added to the intermediate store
                    if (flags != null && !rootCerts.contains(signerCert)) {
                        certStore.add(signerCert);
                    }
                    if (flags == null) {
                        break;
                    }
                }
            }
            // The store is wrapped in a BouncyCastle collection store, so the path builder
            // searches only these certificates for intermediates.
            CollectionCertStoreParameters csp = new CollectionCertStoreParameters(certStore);
            ReflectLookup.method(3416819762109458430L, 129651033713672L).invoke(params, ReflectLookup.args(new CertStoreProvider(this, new CertStoreCollectionSpi(csp), (BouncyCastleProvider) ReflectLookup.field(2975117862421039332L, 129651033713672L).get(null), decode(-1143978960 + -(char) -11953, -1144110030 - -(char) -16759, (int) 129651033713672L), csp)));

            // The builder and the validator are created over BouncyCastle SPIs directly, so the
            // result does not depend on which providers are installed.
            PathBuilderProvider builder = new PathBuilderProvider(this, new PKIXCertPathBuilderSpi(), (BouncyCastleProvider) ReflectLookup.field(2975117862421039332L, 129651033713672L).get(null), decode(-1143978960 + -(char) -11954, 1144110030 - (char) -11921, (int) 129651033713672L));
            PathValidatorProvider validator = new PathValidatorProvider(this, new PKIXCertPathValidatorSpi(), (BouncyCastleProvider) ReflectLookup.field(2975117862421039332L, 129651033713672L).get(null), decode(-1143978960 + -(char) -11955, -1144110030 - -(char) -13869, (int) 129651033713672L));

            Object buildResult = ReflectLookup.method(3416738445025726933L, 129651033713672L).invoke(builder, ReflectLookup.args(params));
            CertPath path = (CertPath) ReflectLookup.method(3416898378708472635L, 129651033713672L).invoke(buildResult, ReflectLookup.noArgs());
            try {
                // Building alone is not enough. The path is validated again against the same
                // parameters, and a null path or a null result fails the call.
                if (path == null || (CertPathValidatorResult) ReflectLookup.method(3416828455217016997L, 129651033713672L).invoke(validator, ReflectLookup.args(path, params)) == null) {
                    throw new InvalidTokenException(decode(-1143978960 + -(char) -11956, -1144110030 - -(char) -12228, (int) 129651033713672L));
                }
            } catch (InvalidTokenException e) {
                throw unwrap(e);
            }

            try {
                // This name check runs only when the instance flag is set. At least one CA
                // certificate in the path must carry the expected common name.
                if (((Boolean) ReflectLookup.field(2975327141260174972L, 129651033713672L).getBoolean(this))) {
                    boolean matched = false;
                    List <? extends java.security.cert.Certificate> certList = (List) ReflectLookup.method(3417054570088277041L, 129651033713672L).invoke(path, ReflectLookup.noArgs());
                    for (Iterator iterator = certList.iterator(); iterator.hasNext();) {
                        Certificate certificate = iterator.hasNext() ? (Certificate) iterator.next() : null;

                        if (certificate instanceof X509Certificate) {
                            X509Certificate x509Certificate = (X509Certificate) certificate;
                            boolean[] keyUsage = (boolean[]) ReflectLookup.method(3425385471159203284L, 129651033713672L).invoke(x509Certificate, ReflectLookup.noArgs());
                            // Bit 5 of the key usage array is keyCertSign. A missing extension
                            // counts as not set, so such a certificate is never matched.
                            int keyCertSign = (keyUsage != null && keyUsage[5]) ? 1 : 0;
                            int basicConstraints = (Integer) ReflectLookup.method(3425304890580683249L, 129651033713672L).invoke(x509Certificate, ReflectLookup.noArgs());
                            if (keyCertSign != 0) {
                                // A basic constraints value of -1 means the certificate is not a
                                // CA, so only CA certificates are inspected.
                                if (basicConstraints >= 0) {
                                    X500Principal subject = (X500Principal) ReflectLookup.method(3392313107193192937L, 129651033713672L).invoke(x509Certificate, ReflectLookup.noArgs());
                                    byte[] subjectEncoded = subject.getEncoded();
                                    // The subject is re-read from its DER encoding so that its CN
                                    // attributes can be read as X500Name RDNs.
                                    Object subjectPrimitive = ReflectLookup.method(3425537003297666063L, 129651033713672L).invoke(null, ReflectLookup.args(subjectEncoded));
                                    X500Name x500Name = (X500Name) ReflectLookup.method(3392355240307800801L, 129651033713672L).invoke(null, ReflectLookup.args(subjectPrimitive));
                                    RDN[] rdns = (RDN[]) ReflectLookup.method(3425416955569155528L, 129651033713672L).invoke(x500Name, ReflectLookup.args(BCStyle.CN));

                                    for (RDN rdn : rdns) {
                                    	AttributeTypeAndValue[] typesAndValues = (AttributeTypeAndValue[]) ReflectLookup.method(3425647458788623236L, 129651033713672L).invoke(rdn, ReflectLookup.noArgs());
                                        for (AttributeTypeAndValue typeAndValue : typesAndValues) {
                                        	ASN1Encodable encodable = (ASN1Encodable) ReflectLookup.method(3425557550116828095L, 129651033713672L).invoke(typeAndValue, ReflectLookup.noArgs());
                                            // Only string-typed attribute values are compared. Any
                                            // other ASN.1 type never matches.
                                            if (encodable instanceof ASN1String) {
                                                if (decode(-1143978960 + -(char) -11957, 1144110030 - (char) -42, (int) 129651033713672L).equals((String) ReflectLookup.method(3425808398720909244L, 129651033713672L).invoke((ASN1String) encodable, ReflectLookup.noArgs()))) {
                                                    matched = true;
                                                }
                                            }
                                            if (flags == null) {
                                                break;
                                            }
                                        }
                                        if (flags == null) {
                                            break;
                                        }
                                    }

                                }

                            }
                        }

                    }

                    try {
                        if (!matched) {
                            throw new InvalidTokenException(decode(-1143978960 + -(char) -11958, 1144110030 - (char) -4712, (int) 129651033713672L));
                        }
                    } catch (InvalidTokenException e) {
                        throw unwrap(e);
                    }
                }
            } catch (InvalidTokenException e) {
                throw unwrap(e);
            }
            // Every certificate in the store is checked against every CRL, including extra
            // certificates that may not be in the final path. A revoked entry fails the whole
            // call.
            Iterator iterator = crlBytes.iterator();

            while (iterator.hasNext()) {
                Object crlObj = iterator.hasNext() ? iterator.next() : null;
                CRL crl = (CRL) crlObj;

                Iterator certIterator = certStore.iterator();

                while (certIterator.hasNext()) {
                    Object currentCert = certIterator.hasNext() ? certIterator.next() : null;

                    try {
                        if ((Boolean) ReflectLookup.method(3416985566068531607L, 129651033713672L).invoke(crl, ReflectLookup.args(currentCert))) {
                            throw new InvalidTokenException(decode(-1143978960 + -(char) -11959, 1144110030 - (char) -5773, (int) 129651033713672L));
                        }
                    } catch (InvalidTokenException e) {
                        throw unwrap(e);
                    }
                    if (flags == null) {
                        break;
                    }
                }

                if (flags == null) {
                    break;
                }
            }

            // This point is reached only after the path is built and validated, the optional name
            // check passes, and no CRL lists a stored certificate.
            return new KeyTable(cert, path);

        } catch (Throwable throwable) {
            // reflective calls report the exception of the called method
            if (throwable instanceof InvocationTargetException) {
                // Unwrapping here means an InvalidTokenException thrown inside a reflective call
                // reaches the caller unchanged, not wrapped.
                throwable = ((InvocationTargetException) throwable).getTargetException();
            }
            if (throwable instanceof InvalidTokenException) {
                throw (InvalidTokenException) throwable;
            }

            String message = throwable.getMessage();
            // Any other failure keeps its message as a suffix and the original throwable as the
            // cause.
            throw new InvalidTokenException(java.lang.String.valueOf((Object)new StringBuilder(decode(-1143978960 + -(char) -11976, -1143978960 + -(char) -5487, (int) 129651033713672L)).append(message)), (Throwable) throwable);
        }

    }
}
