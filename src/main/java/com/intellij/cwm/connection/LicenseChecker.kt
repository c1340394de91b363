/*
 * Decides whether a license is present and acceptable by reading confirmation stamps from the
 * licensing facade for each product code in the list that getLicenseEntries returns. verifyLicense
 * hands each code to verifyStamp, which chooses a check by the stamp's prefix: a resolved key
 * check, a signed certificate-chain check in verifySignature, or an expiry time accepted only on
 * EAP builds. Prefixes, trusted certificates and the maximum stamp age all come from
 * invokeResolved, which calls methods looked up by numeric id under LOOKUP_SEED. The registry key
 * name comes from a string table that init fills and decryptString decodes lazily into a cache.
 */
package com.intellij.cwm.connection

import com.intellij.cwm.plugin.license.model.LicenseFieldHolder
import com.intellij.openapi.application.impl.ApplicationInfoImpl
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.LicensingFacade
import com.jetbrains.codeWithMe.licensing.CertificateChainValidator
import com.jetbrains.codeWithMe.licensing.LicenseStampKey
import com.jetbrains.codeWithMe.model.ReflectLookup
import java.lang.reflect.InvocationTargetException
import java.nio.charset.StandardCharsets
import java.security.Signature
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.Date

object LicenseChecker {
    private const val separator = ""

    // seed under which the indirectly resolved methods are looked up
    private const val LOOKUP_SEED = 76633421746017L

    /**
     * Holds nine encoded slots, filled in order by the two readStringTable calls in init.
     */
    private val encryptedStrings: Array<String?>
    /**
     * Cache of decoded entries, the same size as encryptedStrings, so any index decryptString
     * computes must be below 9.
     */
    private val decodedStrings: Array<String?>

    init {
        val strings = arrayOfNulls<String>(9)
        val count = readStringTable("", 24, 5, strings, 0)
        // The second table starts writing at the count the first call returned, so its entries
        // follow the first table's without overwriting them.
        readStringTable("", 11, 2, strings, count)
        encryptedStrings = strings
        decodedStrings = arrayOfNulls(9)
    }

    fun isEnabledInRegistry(): Boolean {
        // The registry key name is decoded from the table rather than held as a literal, and the
        // result is whatever boolean the registry holds for it.
        return Registry.`is`(decryptString(906922553, -906952251, -906940984))
    }

    /**
     * @return the product codes whose confirmation stamps are checked
     */
    fun getLicenseEntries(): List<String> {
        return ConnectionUtils.getLicenseKeys()
    }

    /**
     * Only checks that some product code has a confirmation stamp at all; the stamp's content is
     * not validated here, unlike verifyLicense.
     */
    fun hasActiveLicense(): Boolean {
        return getLicenseEntries().firstOrNull {
            with(LicenseFieldHolder) {
                val facade = LicensingFacade.getInstance()
                null != facade?.getConfirmationStamp(it)
            }
        } != null
    }

    /**
     * Tries product codes in list order and returns true at the first accepted stamp; an empty
     * list gives false.
     */
    fun verifyLicense(): Boolean {
        val licenses = getLicenseEntries()
        for (license in licenses) {
            val ok = with(LicenseFieldHolder) {
                try {
                    verifyStamp(license)
                } catch (t: Throwable) {
                    // Any exception from a check, such as a malformed number or a failed
                    // certificate chain, counts as a rejection of that code, and the loop moves on
                    // to the next one.
                    false
                }
            }
            if (ok) {
                return true
            }
        }
        return false
    }

    private fun verifyStamp(license: String): Boolean {
        val licensingFacade = LicensingFacade.getInstance() ?: return false
        val licensingId = licensingFacade.getConfirmationStamp(license) ?: return false

        if (licensingId.startsWith(plainStampPrefix())) {
            return with(LicenseFieldHolder) {
                val idWithoutPrefix = licensingId.substring(plainStampPrefix().length)
                // A plain stamp is accepted when the resolved call returns false for a key built
                // from the text after the prefix, together with the product code.
                !(invokeResolved(-8237591777106202689L, LicenseStampKey(idWithoutPrefix), license) as Boolean)
            }
        }
        if (licensingId.startsWith(signedStampPrefix())) {
            return with(LicenseFieldHolder) {
                val idWithoutPrefix = licensingId.substring(signedStampPrefix().length)
                verifySignature(idWithoutPrefix)
            }
        }
        // the remaining stamp kind is only accepted by EAP builds, up to the time it carries
        if (!licensingId.startsWith(eapStampPrefix()) || !ApplicationInfoImpl.getShadowInstance().isEAP) {
            return false
        }
        return with(LicenseFieldHolder) {
            val expiration = licensingId.substring(eapStampPrefix().length)
            // The text after the prefix is read as milliseconds since the epoch, so the stamp
            // holds only while the current time is strictly before it.
            Date().before(Date(expiration.toLong()))
        }
    }

    /**
     * Field layout after splitting: 0 is the claimed hash, 1 is a decimal timestamp, 2 is the
     * license hash, 3 is the signature algorithm name, 4 is the Base64 signature, 5 is the Base64
     * leaf chain, and 6 onward are further chain certificates. Fewer than six fields throws, and
     * verifyLicense treats that as a rejection.
     */
    private fun verifySignature(licensingId: String): Boolean {
        val parts = licensingId.split(separator)
        val base64Decoder = Base64.getDecoder()

        val signedLicenseIdHash = parts[0]
        val timestamp = parts[1].toLong()
        val licenseHash = parts[2]
        val signatureAlgorithm = parts[3]
        val signature = base64Decoder.decode(parts[4].toByteArray(StandardCharsets.UTF_8))
        val publicCertsChainRaw = base64Decoder.decode(parts[5].toByteArray(StandardCharsets.UTF_8))

        // the remaining parts are the further certificates of the chain
        val certificateChain = ArrayList<ByteArray>()
        for (i in 6 until parts.size) {
            certificateChain.add(base64Decoder.decode(parts[i].toByteArray(StandardCharsets.UTF_8)))
        }
        val signer = Signature.getInstance(signatureAlgorithm)

        val certificate = with(LicenseFieldHolder) {
            val validator = CertificateChainValidator(
                listOf(
                    primaryTrustedCertificate().toByteArray(StandardCharsets.UTF_8),
                    secondaryTrustedCertificate().toByteArray(StandardCharsets.UTF_8)
                )
            )
            // The chain is validated against the two trusted certificates, and the result yields
            // the X509Certificate whose public key checks the signature.
            val validated = invokeResolved(-8236659304882443876L, validator, publicCertsChainRaw, certificateChain, true)
            invokeResolved(-8237002994434274285L, validated) as X509Certificate
        }

        signer.initVerify(certificate)

        // The signed data is the timestamp's decimal text followed by the license hash, for
        // example 1000 and "ab" give "1000ab" in UTF-8.
        val verificationId = timestamp.toString() + licenseHash
        signer.update(verificationId.toByteArray(StandardCharsets.UTF_8))
        val isVerified: Boolean = signer.verify(signature)
        if (!isVerified) return false

        // Checked only after the signature passes, so the claimed hash in field 0 must match the
        // signed hash in field 2.
        if (signedLicenseIdHash != licenseHash) return false

        // The absolute difference limits stamps dated in the future as well as old ones, for
        // example a timestamp 2000 ms ahead of now counts as an age of 2000.
        return Math.abs(System.currentTimeMillis() - timestamp) < maxStampAge()
    }

    private fun plainStampPrefix(): String =
        invokeResolved(-8237525899357089942L, null, LOOKUP_SEED xor 0x1b54ff78caa1L) as String

    private fun signedStampPrefix(): String =
        invokeResolved(-8237412181964533279L, null, LOOKUP_SEED xor 0x53c6704f1f7eL) as String

    private fun eapStampPrefix(): String =
        invokeResolved(-8236205744673953242L, null, LOOKUP_SEED xor 0x3904f24deca5L) as String

    private fun primaryTrustedCertificate(): String {
        // Three arguments are packed into one long: bits 48 to 63 become a Short, bits 16 to 47 an
        // Int, and bits 0 to 15 a Char.
        val packed = LOOKUP_SEED xor 0x1f01c77974a7L
        return invokeResolved(
            -8236797242614013220L,
            null,
            (packed ushr 48).toInt().toShort(),
            (packed shl 16 ushr 32).toInt(),
            (packed shl 48 ushr 48).toInt().toChar()
        ) as String
    }

    private fun secondaryTrustedCertificate(): String =
        invokeResolved(-8236557021655769154L, null, LOOKUP_SEED xor 0x5d72fa5708e2L) as String

    private fun maxStampAge(): Long =
        invokeResolved(-8236153446853312326L, null, LOOKUP_SEED xor 0x343ea816d14L) as Long

    // Calls a method resolved by its id, passing on what the method itself throws
    private fun invokeResolved(id: Long, receiver: Any?, vararg args: Any?): Any? {
        try {
            // Passing a null receiver means the resolved method must be static, as in the prefix,
            // certificate and age lookups.
            return ReflectLookup.method(id, LOOKUP_SEED).invoke(receiver, *args)
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }

    // Splits the packed table into its entries; each entry after the first is preceded by its length
    private fun readStringTable(data: String, firstLength: Int, seed: Int, target: Array<String?>, start: Int): Int {
        // Entries are written from start onward, and the returned count is the next free slot.
        var count = start
        var length = firstLength
        var position = -1
        while (true) {
            position++
            val chars = data.substring(position, position + length).toCharArray()
            var i = 0
            do {
                // Each character is XORed with the seed combined with a mask that repeats every
                // seven positions.
                chars[i] = (chars[i].code xor (seed xor segmentMask(i))).toChar()
                i++
            } while (i < chars.size)
            // Interning makes equal decoded strings share one instance.
            target[count++] = String(chars).intern()
            position += length
            if (position >= data.length) {
                return count
            }
            // The character after an entry gives the length of the next entry, so position is
            // advanced past it by the increment at the top of the loop.
            length = data[position].code
        }
    }

    /**
     * Positions 7 and 14 reuse the mask of position 0, since only the remainder modulo 7 matters.
     */
    private fun segmentMask(position: Int): Int = when (position % 7) {
        0 -> 63
        1 -> 26
        2 -> 42
        3 -> 23
        4 -> 4
        5 -> 6
        else -> 89
    }

    // Decodes an entry of the string table on first use and caches it
    private fun decryptString(first: Int, second: Int, third: Int): String {
        // Only the low 16 bits of first xor third xor the constant form the index, which must
        // point at a filled slot.
        val index = (first xor third xor 0xffffa7f1.toInt()) and 0xffff
        if (decodedStrings[index] == null) {
            val chars = encryptedStrings[index]!!.toCharArray()
            // The first encoded character's low byte picks a shift from tableShift, and that shift
            // is subtracted from both starting keys.
            val shift = tableShift(chars[0].code and 0xff)
            val mixed = second xor third
            // For example, a low byte of 10 and a shift of 40 give -30, which wraps to 226.
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            // The odd-position key starts from the second byte of second xor third, i.e. bits 8 to
            // 15.
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor evenKey).toChar()
                    // After each character, its key rotates right by three within eight bits and
                    // mixes in the decoded character, so each output depends on all earlier
                    // characters at the same parity.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                }
            }
            // Decoding runs once per index, and later calls return the cached string.
            decodedStrings[index] = String(chars).intern()
        }
        return decodedStrings[index]!!
    }

    /**
     * Maps a byte value 0 to 255 to another byte value; inputs outside the listed cases, including
     * 255, give 251.
     */
    private fun tableShift(value: Int): Int = when (value) {
        0 -> 92; 1 -> 40; 2 -> 60; 3 -> 223; 4 -> 64; 5 -> 226; 6 -> 239; 7 -> 147; 8 -> 145; 9 -> 107
        10 -> 72; 11 -> 189; 12 -> 127; 13 -> 82; 14 -> 29; 15 -> 204; 16 -> 250; 17 -> 182; 18 -> 234; 19 -> 158
        20 -> 36; 21 -> 214; 22 -> 241; 23 -> 150; 24 -> 129; 25 -> 168; 26 -> 54; 27 -> 25; 28 -> 137; 29 -> 30
        30 -> 96; 31 -> 81; 32 -> 99; 33 -> 58; 34 -> 94; 35 -> 196; 36 -> 108; 37 -> 74; 38 -> 140; 39 -> 171
        40 -> 194; 41 -> 65; 42 -> 247; 43 -> 59; 44 -> 242; 45 -> 220; 46 -> 161; 47 -> 164; 48 -> 201; 49 -> 15
        50 -> 212; 51 -> 142; 52 -> 97; 53 -> 114; 54 -> 146; 55 -> 68; 56 -> 136; 57 -> 12; 58 -> 47; 59 -> 86
        60 -> 139; 61 -> 195; 62 -> 104; 63 -> 231; 64 -> 56; 65 -> 152; 66 -> 31; 67 -> 23; 68 -> 111; 69 -> 79
        70 -> 235; 71 -> 24; 72 -> 6; 73 -> 248; 74 -> 46; 75 -> 93; 76 -> 227; 77 -> 8; 78 -> 41; 79 -> 10
        80 -> 245; 81 -> 236; 82 -> 57; 83 -> 76; 84 -> 155; 85 -> 169; 86 -> 202; 87 -> 48; 88 -> 128; 89 -> 228
        90 -> 102; 91 -> 159; 92 -> 1; 93 -> 126; 94 -> 205; 95 -> 18; 96 -> 77; 97 -> 55; 98 -> 210; 99 -> 190
        100 -> 174; 101 -> 19; 102 -> 253; 103 -> 244; 104 -> 49; 105 -> 157; 106 -> 175; 107 -> 156; 108 -> 91; 109 -> 224
        110 -> 52; 111 -> 215; 112 -> 216; 113 -> 148; 114 -> 229; 115 -> 197; 116 -> 95; 117 -> 27; 118 -> 116; 119 -> 252
        120 -> 80; 121 -> 211; 122 -> 28; 123 -> 143; 124 -> 100; 125 -> 254; 126 -> 71; 127 -> 89; 128 -> 122; 129 -> 131
        130 -> 73; 131 -> 198; 132 -> 20; 133 -> 209; 134 -> 132; 135 -> 187; 136 -> 106; 137 -> 117; 138 -> 166; 139 -> 206
        140 -> 225; 141 -> 13; 142 -> 172; 143 -> 130; 144 -> 165; 145 -> 243; 146 -> 51; 147 -> 85; 148 -> 115; 149 -> 160
        150 -> 153; 151 -> 188; 152 -> 199; 153 -> 32; 154 -> 184; 155 -> 178; 156 -> 173; 157 -> 35; 158 -> 22; 159 -> 90
        160 -> 179; 161 -> 105; 162 -> 88; 163 -> 17; 164 -> 208; 165 -> 203; 166 -> 98; 167 -> 45; 168 -> 67; 169 -> 109
        170 -> 33; 171 -> 3; 172 -> 240; 173 -> 233; 174 -> 149; 175 -> 0; 176 -> 66; 177 -> 191; 178 -> 101; 179 -> 222
        180 -> 138; 181 -> 5; 182 -> 14; 183 -> 119; 184 -> 217; 185 -> 246; 186 -> 4; 187 -> 232; 188 -> 180; 189 -> 167
        190 -> 21; 191 -> 61; 192 -> 162; 193 -> 221; 194 -> 63; 195 -> 7; 196 -> 249; 197 -> 192; 198 -> 50; 199 -> 11
        200 -> 200; 201 -> 135; 202 -> 213; 203 -> 154; 204 -> 176; 205 -> 39; 206 -> 37; 207 -> 219; 208 -> 185; 209 -> 123
        210 -> 120; 211 -> 218; 212 -> 121; 213 -> 38; 214 -> 237; 215 -> 133; 216 -> 62; 217 -> 43; 218 -> 44; 219 -> 78
        220 -> 103; 221 -> 134; 222 -> 26; 223 -> 207; 224 -> 124; 225 -> 125; 226 -> 70; 227 -> 112; 228 -> 75; 229 -> 144
        230 -> 230; 231 -> 183; 232 -> 151; 233 -> 53; 234 -> 170; 235 -> 110; 236 -> 9; 237 -> 238; 238 -> 186; 239 -> 42
        240 -> 181; 241 -> 255; 242 -> 34; 243 -> 2; 244 -> 193; 245 -> 83; 246 -> 177; 247 -> 118; 248 -> 69; 249 -> 87
        250 -> 16; 251 -> 163; 252 -> 113; 253 -> 141; 254 -> 84
        else -> 251
    }
}
