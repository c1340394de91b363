/*
 * Builds and checks a PKIX certification path for one DER-encoded certificate, and returns the
 * certificate with that path as a KeyTable. buildPath reads root certificates and a CRL blob from
 * reflected instance fields. It anchors the roots, collects the target certificate and any extra
 * certificates into a store, and runs BouncyCastle's PKIX builder and validator over them. It may
 * also check the certificate's dates and a common-name match in the path. Finally it rejects the
 * result if any CRL flags a store certificate. Most JCA calls go through ReflectLookup method and
 * field handles keyed by numeric ids. Every string comes from the static decode table, filled by
 * the static initializer, which must finish before any decode call.
 */
package com.jetbrains.codeWithMe.certpath;

import com.jetbrains.codeWithMe.model.ReflectLookup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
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
 * Holds no per-call state of its own: buildPath reads its inputs from reflected fields of this
 * instance, and the static arrays are shared by all instances as a lazily filled string cache.
 */
public class CertPathBuilder {
    /**
     * Set once in the static block from table entry 0; its meaning is only whatever decode yields.
     */
    private static final String FACTORY_TYPE;
    /**
     * Set once in the static block from table entry 1.
     */
    private static final String ALGORITHM;
    /**
     * Set once in the static block from table entry 2, and the only one of the three that is
     * visible outside the class.
     */
    public static final String PROVIDER;
    /**
     * Encoded entries split out of the packed table, indexed by the slot that decode computes.
     */
    private static final String[] ENCODED_NAMES;
  /**
   * Cache parallel to ENCODED_NAMES; a slot stays null until decode first fills it, and later
   * calls return the cached interned string.
   */
  private static final String[] decodedStrings;

    static {
        // unpacks the length-prefixed name table
        String packed = "";
        // Each entry is stored as a char whose numeric value is the entry length, followed by that
        // many chars. For example, a prefix char of value 3 followed by "abc" adds "abc" and moves
        // index forward by 4.
        java.util.List<String> names = new java.util.ArrayList<>();
        int index = 0;
        do {
            int length = packed.charAt(index++);
            names.add(packed.substring(index, index + length));
            index += length;
        } while (index < packed.length());
        // The table must be split before any decode call, because decode indexes into
        // ENCODED_NAMES and decodedStrings.
        ENCODED_NAMES = names.toArray(new String[0]);
        // Sized to match the table so that every valid slot index has a cache cell.
        decodedStrings = new String[ENCODED_NAMES.length];
        // With tagA 24288 and key 0, decode's index is 24288 ^ 0 ^ 24288 = 0, so this reads entry
        // 0. The next two lines read entries 1 and 2 the same way.
        FACTORY_TYPE = decode(24288, 0, 0);
        ALGORITHM = decode(24289, 0, 0);
        PROVIDER = decode(24290, 0, 0);
    }

    /**
     * Parses certBytes and builds a path from it to one of the configured roots, using extraCerts
     * as candidate intermediates; isMarked forces the explicit date check. Every failure leaves as
     * InvalidTokenException: direct checks throw it, and any other Throwable is wrapped with a
     * table-string prefix. On success it returns a KeyTable pairing the parsed certificate with
     * the built CertPath.
     */
    public @NotNull KeyTable buildPath(byte[] certBytes, Collection<byte[]> extraCerts, boolean isMarked) throws InvalidTokenException {
        String[] flags = KeyTable.getFlags();
        try {
            // Gets the CertificateFactory through a static reflective call that takes one table
            // string. The same factory parses the CRL blob, the target, the roots and the extra
            // certificates.
            java.security.cert.CertificateFactory cf = (CertificateFactory) ReflectLookup.method(3416138429001416961L, 129651033713672L).invoke(null, ReflectLookup.args(decode(-1143978960 + -(char) -11966, -1144110030 - -(char) -9032, (int) 129651033713672L)));
            // Reads the byte array from a reflected field of this object and passes it to the
            // factory as a stream. The returned collection is later walked element by element as
            // CRL objects.
            java.util.Collection crlBytes = (Collection) ReflectLookup.method(3416386057390883963L, 129651033713672L).invoke(cf, ReflectLookup.args(new ByteArrayInputStream((byte[]) ReflectLookup.field(2974929346929956421L, 129651033713672L).get(this))));
            // The target certificate is the one the builder must reach and the one returned in the
            // KeyTable.
            X509Certificate cert = (X509Certificate) ReflectLookup.method(3416301134379553702L, 129651033713672L).invoke(cf, ReflectLookup.args(new ByteArrayInputStream(certBytes)));
            Set rootCerts = new HashSet();
            // Each byte array in the reflected root collection is parsed separately; the resulting
            // set supplies the trust anchors and is also used to keep roots out of the
            // intermediate store.
            for (byte[] rootCertBytes : (Collection<byte[]>) ReflectLookup.field(2975185178228590976L, 129651033713672L).get(this)) {
                rootCerts.add((X509Certificate) ReflectLookup.method(3416301134379553702L, 129651033713672L).invoke(cf, ReflectLookup.args(new ByteArrayInputStream(rootCertBytes))));
                if (flags == null) {
                    com.intellij.platform.split.connection.support.Entry.fill(new com.intellij.platform.split.connection.support.Entry[1]);
                    break;
                }
            }
            // The selector gets the target certificate through the next call, so the builder's
            // target constraint points at that certificate.
            X509CertSelector selector = new X509CertSelector();
            ReflectLookup.method(3416491912014473611L, 129651033713672L).invoke(selector, ReflectLookup.args(cert));
            // Each root becomes a TrustAnchor with null name constraints. A duplicate root that
            // parses to an equal certificate collapses in the HashSet.
            PKIXBuilderParameters params = new PKIXBuilderParameters((Set) rootCerts.stream().map(rc -> new TrustAnchor((X509Certificate)rc, null)).collect(Collectors.toSet()), selector);
            // Switches a boolean option of the builder parameters off through a reflective call.
            ReflectLookup.method(3416417784237785121L, 129651033713672L).invoke(params, ReflectLookup.args(false));

            boolean singleStore;
            // Without isMarked, a value read from the certificate is handed to the parameters
            // instead of being compared with the current time here.
            if (flags != null && !isMarked) {
                Object notBefore = ReflectLookup.method(3416643821259966300L, 129651033713672L).invoke(cert, ReflectLookup.noArgs());
                ReflectLookup.method(3416605850375888890L, 129651033713672L).invoke(params, ReflectLookup.args(notBefore));
                // With no extra certificates, the store can hold just the target.
                singleStore = extraCerts.isEmpty();
            } else {
                // Taken once, so both date comparisons below use the same instant.
                Date now = new Date();
                Date notBefore = (Date) ReflectLookup.method(3416643821259966300L, 129651033713672L).invoke(cert, ReflectLookup.noArgs());
                if (flags == null) {
                    singleStore = notBefore.before((Date) ReflectLookup.method(3425247887261167468L, 129651033713672L).invoke(cert, ReflectLookup.noArgs()));
                } else {
                    try {
                        // Throws when the current time is earlier than the first date read from
                        // the certificate. A null first date skips this test.
                        if (notBefore != null && now.before((Date) ReflectLookup.method(3416643821259966300L, 129651033713672L).invoke(cert, ReflectLookup.noArgs()))) {
                            // Thrown inside the try only to be caught at once; unwrap returns the
                            // same exception, which then reaches the outer Throwable handler and
                            // is rethrown unchanged as an InvalidTokenException.
                            throw new InvalidTokenException(decode(-1143978960 + -(char) -11967, 1144110030 - (char) -4275, (int) 129651033713672L));
                        }
                    } catch (InvalidTokenException e) {
                        throw unwrap(e);
                    }
                    Date notAfter = (Date) ReflectLookup.method(3425247887261167468L, 129651033713672L).invoke(cert, ReflectLookup.noArgs());
                    try {
                        // Throws when the current time is not earlier than the second date, so a
                        // time exactly equal to it also fails. For example, if the second date is
                        // noon, a call at noon throws.
                        if (notAfter != null && !(now.before((Date) ReflectLookup.method(3425247887261167468L, 129651033713672L).invoke(cert, ReflectLookup.noArgs())))) {
                            throw new InvalidTokenException(decode(-1143978960 + -(char) -11952, 1143978960 + (char) -2488, (int) 129651033713672L));
                        }
                    } catch (InvalidTokenException e) {
                        throw unwrap(e);
                    }
                    singleStore = extraCerts.isEmpty();
                }
            }

            Set<Certificate> certStore;
            if (singleStore && flags != null) {
                // An immutable one-element set; this is safe because the set is only read
                // afterwards.
                certStore = Collections.singleton(cert);
            } else {
                // A mutable set is used because extra certificates are added to it one at a time.
                certStore = new HashSet<>();
                certStore.add(cert);
                for (byte[] signerCertBytes : extraCerts) {
                    // Extra certificates are parsed with the same factory. One that fails to parse
                    // aborts the whole call through the outer handler.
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
            // The store parameters wrap the set directly; the set is not changed after this line.
            CollectionCertStoreParameters csp = new CollectionCertStoreParameters(certStore);
            // Registers the collection as a cert store in the parameters, through a
            // CertStoreProvider built around BouncyCastle's collection SPI. It uses the
            // BouncyCastleProvider from a static reflected field and a type string from the table.
            ReflectLookup.method(3416819762109458430L, 129651033713672L).invoke(params, ReflectLookup.args(new CertStoreProvider(this, new CertStoreCollectionSpi(csp), (BouncyCastleProvider) ReflectLookup.field(2975117862421039332L, 129651033713672L).get(null), decode(-1143978960 + -(char) -11953, -1144110030 - -(char) -16759, (int) 129651033713672L), csp)));

            // The builder and validator are made directly around BouncyCastle's PKIX SPI classes
            // with the same provider instance, not looked up by name through the JCA.
            PathBuilderProvider builder = new PathBuilderProvider(this, new PKIXCertPathBuilderSpi(), (BouncyCastleProvider) ReflectLookup.field(2975117862421039332L, 129651033713672L).get(null), decode(-1143978960 + -(char) -11954, 1144110030 - (char) -11921, (int) 129651033713672L));
            PathValidatorProvider validator = new PathValidatorProvider(this, new PKIXCertPathValidatorSpi(), (BouncyCastleProvider) ReflectLookup.field(2975117862421039332L, 129651033713672L).get(null), decode(-1143978960 + -(char) -11955, -1144110030 - -(char) -13869, (int) 129651033713672L));

            // Runs the build with the parameters above; a build failure comes back wrapped in
            // InvocationTargetException and is unwrapped by the outer handler.
            Object buildResult = ReflectLookup.method(3416738445025726933L, 129651033713672L).invoke(builder, ReflectLookup.args(params));
            // Extracts the CertPath from the build result.
            CertPath path = (CertPath) ReflectLookup.method(3416898378708472635L, 129651033713672L).invoke(buildResult, ReflectLookup.noArgs());
            try {
                // The built path is checked again by the validator with the same parameters; a
                // null path or a null validator result is treated as failure.
                if (path == null || (CertPathValidatorResult) ReflectLookup.method(3416828455217016997L, 129651033713672L).invoke(validator, ReflectLookup.args(path, params)) == null) {
                    throw new InvalidTokenException(decode(-1143978960 + -(char) -11956, -1144110030 - -(char) -12228, (int) 129651033713672L));
                }
            } catch (InvalidTokenException e) {
                throw unwrap(e);
            }

            try {
                // A boolean field of this object decides whether the common-name check runs at
                // all; when it is false, any path that passed validation is accepted.
                if (((Boolean) ReflectLookup.field(2975327141260174972L, 129651033713672L).getBoolean(this))) {
                    boolean matched = false;
                    // Walks every certificate of the built path, which does not include the trust
                    // anchor itself.
                    List <? extends java.security.cert.Certificate> certList = (List) ReflectLookup.method(3417054570088277041L, 129651033713672L).invoke(path, ReflectLookup.noArgs());
                    for (Iterator iterator = certList.iterator(); iterator.hasNext();) {
                        Certificate certificate = iterator.hasNext() ? (Certificate) iterator.next() : null;

                        if (certificate instanceof X509Certificate) {
                            X509Certificate x509Certificate = (X509Certificate) certificate;
                            // A null array counts as unset. Index 5 is keyCertSign in the X.509
                            // KeyUsage bit order.
                            boolean[] keyUsage = (boolean[]) ReflectLookup.method(3425385471159203284L, 129651033713672L).invoke(x509Certificate, ReflectLookup.noArgs());
                            int keyCertSign = (keyUsage != null && keyUsage[5]) ? 1 : 0;
                            // Only values of zero or more pass the check below; a certificate
                            // returning -1 is skipped.
                            int basicConstraints = (Integer) ReflectLookup.method(3425304890580683249L, 129651033713672L).invoke(x509Certificate, ReflectLookup.noArgs());
                            if (keyCertSign != 0) {
                                if (basicConstraints >= 0) {
                                    // The subject's DER encoding is converted in two reflective
                                    // static steps into a BouncyCastle X500Name, so its RDNs can
                                    // be filtered by attribute type.
                                    X500Principal subject = (X500Principal) ReflectLookup.method(3392313107193192937L, 129651033713672L).invoke(x509Certificate, ReflectLookup.noArgs());
                                    byte[] subjectEncoded = subject.getEncoded();
                                    Object subjectPrimitive = ReflectLookup.method(3425537003297666063L, 129651033713672L).invoke(null, ReflectLookup.args(subjectEncoded));
                                    X500Name x500Name = (X500Name) ReflectLookup.method(3392355240307800801L, 129651033713672L).invoke(null, ReflectLookup.args(subjectPrimitive));
                                    // Keeps only RDNs whose type is BCStyle.CN; a subject without
                                    // a CN gives an empty array and contributes nothing.
                                    RDN[] rdns = (RDN[]) ReflectLookup.method(3425416955569155528L, 129651033713672L).invoke(x500Name, ReflectLookup.args(BCStyle.CN));

                                    for (RDN rdn : rdns) {
                                    	AttributeTypeAndValue[] typesAndValues = (AttributeTypeAndValue[]) ReflectLookup.method(3425647458788623236L, 129651033713672L).invoke(rdn, ReflectLookup.noArgs());
                                        for (AttributeTypeAndValue typeAndValue : typesAndValues) {
                                        	ASN1Encodable encodable = (ASN1Encodable) ReflectLookup.method(3425557550116828095L, 129651033713672L).invoke(typeAndValue, ReflectLookup.noArgs());
                                            // Only string-typed values are compared; any other
                                            // ASN.1 encoding is ignored and cannot set matched.
                                            if (encodable instanceof ASN1String) {
                                                // Exact, case-sensitive String.equals against one
                                                // table string. A single match anywhere in the path
                                                // is enough, and the loops keep running after it.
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
                        // Fails when no qualifying certificate in the path carried the expected
                        // CN.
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
            // Every CRL is checked against every certificate in the store: the target plus the
            // accepted extras. Roots kept out of the store are not checked here.
            Iterator iterator = crlBytes.iterator();

            while (iterator.hasNext()) {
                Object crlObj = iterator.hasNext() ? iterator.next() : null;
                CRL crl = (CRL) crlObj;

                Iterator certIterator = certStore.iterator();

                while (certIterator.hasNext()) {
                    Object currentCert = certIterator.hasNext() ? certIterator.next() : null;

                    try {
                        // If the reflective check of this CRL against the current certificate
                        // returns true, the call fails; the Boolean is unboxed, so a null result
                        // would raise NullPointerException, which is then wrapped by the outer
                        // handler.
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

            // Reached only after building, validation, the optional CN check and the CRL loop have
            // all passed.
            return new KeyTable(cert, path);

        } catch (Throwable throwable) {
            // reflective calls report the exception of the called method
            if (throwable instanceof InvocationTargetException) {
                throwable = ((InvocationTargetException) throwable).getTargetException();
            }
            // Keeps this method's own failures, including those rethrown through unwrap inside the
            // try, from being wrapped a second time.
            if (throwable instanceof InvalidTokenException) {
                throw (InvalidTokenException) throwable;
            }

            String message = throwable.getMessage();
            // The new message is a table prefix followed by the cause's message; a null message is
            // appended by StringBuilder as the text "null". The original throwable is kept as the
            // cause.
            throw new InvalidTokenException(java.lang.String.valueOf((Object)new StringBuilder(decode(-1143978960 + -(char) -11976, -1143978960 + -(char) -5487, (int) 129651033713672L)).append(message)), (Throwable) throwable);
        }

    }

  /**
   * Returns its argument unchanged, so "throw unwrap(e)" throws e itself.
   */
  private static Exception unwrap(Exception ex) {
    return ex;
  }

  /**
   * Writes each array in iteration order and then the UTF-8 bytes of one table string, returning
   * the joined bytes. For example, arrays {1,2} and {3} give 1,2,3 followed by those string bytes.
   */
  private static byte[] concatBytes(Collection<byte[]> arrays) {
    long magicKey = 8390389436467L;
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      for (byte[] array : arrays) {
        bos.write(array);
      }
      // The long key is truncated to int when passed to decode; this value fits in 32 bits, so
      // nothing is lost.
      String temp = decode(-1976666670 - -22768, 1976666670 - 9119, (int) magicKey);
      byte[] nameBytes = temp.getBytes(StandardCharsets.UTF_8);
      bos.write(nameBytes);
      byte[] result = bos.toByteArray();
      return result;
    } catch (IOException ex) {
      // ByteArrayOutputStream.write(byte[]) is declared with IOException by OutputStream, but it
      // writes to memory; any such exception is rethrown unchecked.
      throw new RuntimeException(ex);
    }
  }

  /**
   * Decodes the table entry selected by the tags and key, caching the result.
   */
  private static String decode(int tagA, int tagB, int key) {
    // Folds the tags and key into a table slot; the mask keeps the index within 0 to 65535, and a
    // slot at or beyond the table length throws ArrayIndexOutOfBoundsException.
    tagA = (tagA ^ key ^ 24288) & 65535;
    // Each slot is decoded at most once under normal use; there is no locking, so concurrent first
    // calls may decode the same slot twice and both store equal interned strings.
    if (decodedStrings[tagA] == null) {
      // toCharArray gives a private copy, so decoding in place leaves ENCODED_NAMES untouched.
      char[] raw = ENCODED_NAMES[tagA].toCharArray();
      int seedA;

      // The first character picks the seed for both key streams
      switch (raw[0] & 255) {
        case 0 : {
          seedA = 190;
          break;
        } case 1 : {
          seedA = 208;
          break;
        } case 2 : {
          seedA = 83;
          break;
        } case 3 : {
          seedA = 138;
          break;
        } case 4 : {
          seedA = 87;
          break;
        } case 5 : {
          seedA = 141;
          break;
        } case 6 : {
          seedA = 182;
          break;
        } case 7 : {
          seedA = 95;
          break;
        } case 8 : {
          seedA = 240;
          break;
        } case 9 : {
          seedA = 79;
          break;
        } case 10 : {
          seedA = 172;
          break;
        } case 11 : {
          seedA = 56;
          break;
        } case 12 : {
          seedA = 149;
          break;
        } case 13 : {
          seedA = 124;
          break;
        } case 14 : {
          seedA = 224;
          break;
        } case 15 : {
          seedA = 41;
          break;
        } case 16 : {
          seedA = 150;
          break;
        } case 17 : {
          seedA = 216;
          break;
        } case 18 : {
          seedA = 247;
          break;
        } case 19 : {
          seedA = 101;
          break;
        } case 20 : {
          seedA = 201;
          break;
        } case 21 : {
          seedA = 171;
          break;
        } case 22 : {
          seedA = 215;
          break;
        } case 23 : {
          seedA = 177;
          break;
        } case 24 : {
          seedA = 212;
          break;
        } case 25 : {
          seedA = 113;
          break;
        } case 26 : {
          seedA = 122;
          break;
        } case 27 : {
          seedA = 164;
          break;
        } case 28 : {
          seedA = 242;
          break;
        } case 29 : {
          seedA = 203;
          break;
        } case 30 : {
          seedA = 112;
          break;
        } case 31 : {
          seedA = 198;
          break;
        } case 32 : {
          seedA = 67;
          break;
        } case 33 : {
          seedA = 139;
          break;
        } case 34 : {
          seedA = 118;
          break;
        } case 35 : {
          seedA = 181;
          break;
        } case 36 : {
          seedA = 103;
          break;
        } case 37 : {
          seedA = 5;
          break;
        } case 38 : {
          seedA = 47;
          break;
        } case 39 : {
          seedA = 115;
          break;
        } case 40 : {
          seedA = 184;
          break;
        } case 41 : {
          seedA = 99;
          break;
        } case 42 : {
          seedA = 48;
          break;
        } case 43 : {
          seedA = 88;
          break;
        } case 44 : {
          seedA = 50;
          break;
        } case 45 : {
          seedA = 29;
          break;
        } case 46 : {
          seedA = 76;
          break;
        } case 47 : {
          seedA = 176;
          break;
        } case 48 : {
          seedA = 30;
          break;
        } case 49 : {
          seedA = 63;
          break;
        } case 50 : {
          seedA = 6;
          break;
        } case 51 : {
          seedA = 120;
          break;
        } case 52 : {
          seedA = 44;
          break;
        } case 53 : {
          seedA = 187;
          break;
        } case 54 : {
          seedA = 85;
          break;
        } case 55 : {
          seedA = 94;
          break;
        } case 56 : {
          seedA = 145;
          break;
        } case 57 : {
          seedA = 230;
          break;
        } case 58 : {
          seedA = 188;
          break;
        } case 59 : {
          seedA = 18;
          break;
        } case 60 : {
          seedA = 16;
          break;
        } case 61 : {
          seedA = 170;
          break;
        } case 62 : {
          seedA = 21;
          break;
        } case 63 : {
          seedA = 185;
          break;
        } case 64 : {
          seedA = 70;
          break;
        } case 65 : {
          seedA = 196;
          break;
        } case 66 : {
          seedA = 61;
          break;
        } case 67 : {
          seedA = 174;
          break;
        } case 68 : {
          seedA = 27;
          break;
        } case 69 : {
          seedA = 24;
          break;
        } case 70 : {
          seedA = 229;
          break;
        } case 71 : {
          seedA = 129;
          break;
        } case 72 : {
          seedA = 13;
          break;
        } case 73 : {
          seedA = 161;
          break;
        } case 74 : {
          seedA = 98;
          break;
        } case 75 : {
          seedA = 251;
          break;
        } case 76 : {
          seedA = 96;
          break;
        } case 77 : {
          seedA = 36;
          break;
        } case 78 : {
          seedA = 8;
          break;
        } case 79 : {
          seedA = 160;
          break;
        } case 80 : {
          seedA = 233;
          break;
        } case 81 : {
          seedA = 84;
          break;
        } case 82 : {
          seedA = 136;
          break;
        } case 83 : {
          seedA = 28;
          break;
        } case 84 : {
          seedA = 156;
          break;
        } case 85 : {
          seedA = 111;
          break;
        } case 86 : {
          seedA = 140;
          break;
        } case 87 : {
          seedA = 186;
          break;
        } case 88 : {
          seedA = 108;
          break;
        } case 89 : {
          seedA = 49;
          break;
        } case 90 : {
          seedA = 133;
          break;
        } case 91 : {
          seedA = 43;
          break;
        } case 92 : {
          seedA = 71;
          break;
        } case 93 : {
          seedA = 15;
          break;
        } case 94 : {
          seedA = 226;
          break;
        } case 95 : {
          seedA = 68;
          break;
        } case 96 : {
          seedA = 59;
          break;
        } case 97 : {
          seedA = 73;
          break;
        } case 98 : {
          seedA = 2;
          break;
        } case 99 : {
          seedA = 209;
          break;
        } case 100 : {
          seedA = 168;
          break;
        } case 101 : {
          seedA = 158;
          break;
        } case 102 : {
          seedA = 114;
          break;
        } case 103 : {
          seedA = 143;
          break;
        } case 104 : {
          seedA = 157;
          break;
        } case 105 : {
          seedA = 37;
          break;
        } case 106 : {
          seedA = 38;
          break;
        } case 107 : {
          seedA = 31;
          break;
        } case 108 : {
          seedA = 130;
          break;
        } case 109 : {
          seedA = 26;
          break;
        } case 110 : {
          seedA = 175;
          break;
        } case 111 : {
          seedA = 241;
          break;
        } case 112 : {
          seedA = 20;
          break;
        } case 113 : {
          seedA = 200;
          break;
        } case 114 : {
          seedA = 123;
          break;
        } case 115 : {
          seedA = 146;
          break;
        } case 116 : {
          seedA = 217;
          break;
        } case 117 : {
          seedA = 23;
          break;
        } case 118 : {
          seedA = 80;
          break;
        } case 119 : {
          seedA = 110;
          break;
        } case 120 : {
          seedA = 81;
          break;
        } case 121 : {
          seedA = 232;
          break;
        } case 122 : {
          seedA = 192;
          break;
        } case 123 : {
          seedA = 19;
          break;
        } case 124 : {
          seedA = 199;
          break;
        } case 125 : {
          seedA = 238;
          break;
        } case 126 : {
          seedA = 211;
          break;
        } case 127 : {
          seedA = 243;
          break;
        } case 128 : {
          seedA = 178;
          break;
        } case 129 : {
          seedA = 189;
          break;
        } case 130 : {
          seedA = 134;
          break;
        } case 131 : {
          seedA = 202;
          break;
        } case 132 : {
          seedA = 100;
          break;
        } case 133 : {
          seedA = 214;
          break;
        } case 134 : {
          seedA = 183;
          break;
        } case 135 : {
          seedA = 74;
          break;
        } case 136 : {
          seedA = 191;
          break;
        } case 137 : {
          seedA = 228;
          break;
        } case 138 : {
          seedA = 32;
          break;
        } case 139 : {
          seedA = 46;
          break;
        } case 140 : {
          seedA = 248;
          break;
        } case 141 : {
          seedA = 213;
          break;
        } case 142 : {
          seedA = 69;
          break;
        } case 143 : {
          seedA = 147;
          break;
        } case 144 : {
          seedA = 93;
          break;
        } case 145 : {
          seedA = 128;
          break;
        } case 146 : {
          seedA = 167;
          break;
        } case 147 : {
          seedA = 40;
          break;
        } case 148 : {
          seedA = 72;
          break;
        } case 149 : {
          seedA = 62;
          break;
        } case 150 : {
          seedA = 223;
          break;
        } case 151 : {
          seedA = 82;
          break;
        } case 152 : {
          seedA = 250;
          break;
        } case 153 : {
          seedA = 204;
          break;
        } case 154 : {
          seedA = 142;
          break;
        } case 155 : {
          seedA = 58;
          break;
        } case 156 : {
          seedA = 104;
          break;
        } case 157 : {
          seedA = 231;
          break;
        } case 158 : {
          seedA = 64;
          break;
        } case 159 : {
          seedA = 159;
          break;
        } case 160 : {
          seedA = 54;
          break;
        } case 161 : {
          seedA = 22;
          break;
        } case 162 : {
          seedA = 254;
          break;
        } case 163 : {
          seedA = 9;
          break;
        } case 164 : {
          seedA = 153;
          break;
        } case 165 : {
          seedA = 45;
          break;
        } case 166 : {
          seedA = 169;
          break;
        } case 167 : {
          seedA = 197;
          break;
        } case 168 : {
          seedA = 253;
          break;
        } case 169 : {
          seedA = 219;
          break;
        } case 170 : {
          seedA = 127;
          break;
        } case 171 : {
          seedA = 119;
          break;
        } case 172 : {
          seedA = 17;
          break;
        } case 173 : {
          seedA = 60;
          break;
        } case 174 : {
          seedA = 109;
          break;
        } case 175 : {
          seedA = 66;
          break;
        } case 176 : {
          seedA = 106;
          break;
        } case 177 : {
          seedA = 116;
          break;
        } case 178 : {
          seedA = 34;
          break;
        } case 179 : {
          seedA = 225;
          break;
        } case 180 : {
          seedA = 53;
          break;
        } case 181 : {
          seedA = 252;
          break;
        } case 182 : {
          seedA = 90;
          break;
        } case 183 : {
          seedA = 12;
          break;
        } case 184 : {
          seedA = 126;
          break;
        } case 185 : {
          seedA = 55;
          break;
        } case 186 : {
          seedA = 221;
          break;
        } case 187 : {
          seedA = 210;
          break;
        } case 188 : {
          seedA = 193;
          break;
        } case 189 : {
          seedA = 206;
          break;
        } case 190 : {
          seedA = 105;
          break;
        } case 191 : {
          seedA = 78;
          break;
        } case 192 : {
          seedA = 14;
          break;
        } case 193 : {
          seedA = 218;
          break;
        } case 194 : {
          seedA = 180;
          break;
        } case 195 : {
          seedA = 51;
          break;
        } case 196 : {
          seedA = 205;
          break;
        } case 197 : {
          seedA = 173;
          break;
        } case 198 : {
          seedA = 194;
          break;
        } case 199 : {
          seedA = 152;
          break;
        } case 200 : {
          seedA = 1;
          break;
        } case 201 : {
          seedA = 102;
          break;
        } case 202 : {
          seedA = 227;
          break;
        } case 203 : {
          seedA = 255;
          break;
        } case 204 : {
          seedA = 35;
          break;
        } case 205 : {
          seedA = 222;
          break;
        } case 206 : {
          seedA = 25;
          break;
        } case 207 : {
          seedA = 244;
          break;
        } case 208 : {
          seedA = 4;
          break;
        } case 209 : {
          seedA = 11;
          break;
        } case 210 : {
          seedA = 236;
          break;
        } case 211 : {
          seedA = 162;
          break;
        } case 212 : {
          seedA = 144;
          break;
        } case 213 : {
          seedA = 246;
          break;
        } case 214 : {
          seedA = 179;
          break;
        } case 215 : {
          seedA = 86;
          break;
        } case 216 : {
          seedA = 165;
          break;
        } case 217 : {
          seedA = 155;
          break;
        } case 218 : {
          seedA = 166;
          break;
        } case 219 : {
          seedA = 154;
          break;
        } case 220 : {
          seedA = 234;
          break;
        } case 221 : {
          seedA = 75;
          break;
        } case 222 : {
          seedA = 132;
          break;
        } case 223 : {
          seedA = 57;
          break;
        } case 224 : {
          seedA = 121;
          break;
        } case 225 : {
          seedA = 91;
          break;
        } case 226 : {
          seedA = 77;
          break;
        } case 227 : {
          seedA = 137;
          break;
        } case 228 : {
          seedA = 245;
          break;
        } case 229 : {
          seedA = 163;
          break;
        } case 230 : {
          seedA = 195;
          break;
        } case 231 : {
          seedA = 3;
          break;
        } case 232 : {
          seedA = 33;
          break;
        } case 233 : {
          seedA = 10;
          break;
        } case 234 : {
          seedA = 0;
          break;
        } case 235 : {
          seedA = 148;
          break;
        } case 236 : {
          seedA = 239;
          break;
        } case 237 : {
          seedA = 42;
          break;
        } case 238 : {
          seedA = 125;
          break;
        } case 239 : {
          seedA = 131;
          break;
        } case 240 : {
          seedA = 249;
          break;
        } case 241 : {
          seedA = 235;
          break;
        } case 242 : {
          seedA = 107;
          break;
        } case 243 : {
          seedA = 52;
          break;
        } case 244 : {
          seedA = 97;
          break;
        } case 245 : {
          seedA = 65;
          break;
        } case 246 : {
          seedA = 117;
          break;
        } case 247 : {
          seedA = 237;
          break;
        } case 248 : {
          seedA = 220;
          break;
        } case 249 : {
          seedA = 39;
          break;
        } case 250 : {
          seedA = 7;
          break;
        } case 251 : {
          seedA = 92;
          break;
        } case 252 : {
          seedA = 207;
          break;
        } case 253 : {
          seedA = 135;
          break;
        } case 254 : {
          seedA = 89;
          break;
        } default: {
          seedA = 151;
          break;
        }
      }
      // The same seed is subtracted from both bytes of the second tag, so the two streams start
      // from different values.
      int keyA = seedA;

      // Only the low 16 bits of tagB ^ key are used: the low byte seeds even positions and the
      // high byte seeds odd ones. For example, with mixed2 = 0x1234 and keyA = 0x10, keyA_low is
      // 0x34 - 0x10 = 0x24 and keyA_high is 0x12 - 0x10 = 0x02.
      int mixed2 = tagB ^ key;
      int keyA_low = (mixed2 & 255) - keyA;
      // Adding 256 wraps a negative difference back into 0 to 255, so the result is the byte
      // difference modulo 256; for example, 0x05 - 0x10 = -11 becomes 245.
      if (keyA_low < 0) keyA_low += 256;
      int keyA_high = ((mixed2 & 65535) >>> 8) - keyA;
      if (keyA_high < 0) keyA_high += 256;

      // Even and odd characters are decoded with two separate rolling keys
      for (int i = 0; i < raw.length; i++) {
        if (i % 2 == 0) {
          raw[i] = (char) (raw[i] ^ keyA_low);
          // Rotates the 8-bit key right by 3. For example, 0x24 (00100100) becomes 0x84
          // (10000100).
          keyA_low = (keyA_low >>> 3 | keyA_low << 5) & 255;
          // Mixes in the character just decoded, not the encoded one, so each position's key
          // depends on all earlier decoded chars of the same parity; decoding must therefore run
          // strictly left to right.
          keyA_low = (keyA_low ^ raw[i]) & 255;
        }
        else {
          raw[i] = (char) (raw[i] ^ keyA_high);
          keyA_high = (keyA_high >>> 3 | keyA_high << 5) & 255;
          keyA_high = (keyA_high ^ raw[i]) & 255;
        }
      }
      // Interning makes repeated decodes of equal text share one String instance.
      decodedStrings[tagA] = new String(raw).intern();
    }

    return decodedStrings[tagA];
  }

  /**
   * The unchecked cast to T is erased, so this throws any Throwable, checked or not, without the
   * caller declaring it; the RuntimeException return type lets call sites write "throw
   * rethrow$(t)".
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T { throw (T) t; }
}
