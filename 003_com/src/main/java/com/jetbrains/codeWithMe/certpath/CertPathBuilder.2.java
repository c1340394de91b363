package com.jetbrains.codeWithMe.certpath;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Joins byte arrays into one buffer and decodes obfuscated strings from a
 * lookup table, caching each result.
 */
public class CertPathBuilder {
  private static final String ALGORITHM;
  public static final String PROVIDER;
  private static final String[] ENCODED_NAMES;
  private static final String[] decodedStrings;

  /**
   * Returns its argument unchanged; no wrapping or cause lookup happens here.
   */
  private static Exception unwrap(Exception ex) {
    return ex;
  }

  /**
   * Writes every array in iteration order, then appends one decoded table entry as UTF-8, so the
   * result is always longer than the inputs combined unless that entry is empty. An empty
   * collection yields only the appended entry; a null element throws NullPointerException.
   */
  private static byte[] concatBytes(Collection<byte[]> arrays) {
    // The int cast below keeps only the low 32 bits of this long, so only those bits reach decode.
    long magicKey = 8390389436467L;
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      for (byte[] array : arrays) {
        bos.write(array);
      }
      // All three arguments are computed from constants, so this call always selects the same
      // table index and keys, and after the first call the result comes from the cache.
      String temp = decode(-1976666670 - -22768, 1976666670 - 9119, (int) magicKey);
      byte[] nameBytes = temp.getBytes(StandardCharsets.UTF_8);
      bos.write(nameBytes);
      byte[] result = bos.toByteArray();
      return result;
    } catch (IOException ex) {
      // ByteArrayOutputStream grows in memory, but write(byte[]) is inherited from OutputStream
      // and declares IOException, so the catch is needed to compile; the exception is wrapped
      // unchecked.
      throw new RuntimeException(ex);
    }
  }

  /**
   * Decodes the table entry selected by the tags and key, caching the result.
   */
  private static String decode(int tagA, int tagB, int key) {
    // The index is the low 16 bits of tagA ^ key ^ 24288, so it lies in 0..65535. It must also be
    // below the length of both tables, or the lookups throw ArrayIndexOutOfBoundsException.
    tagA = (tagA ^ key ^ 24288) & 65535;
    // A null slot means the entry has not been decoded yet. Decoding is deterministic for a given
    // index and tagB ^ key, so filling the slot more than once gives an equal string.
    if (decodedStrings[tagA] == null) {
      // toCharArray returns a fresh copy, so the in-place XOR below leaves the table entry
      // untouched. An empty entry throws at raw[0].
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
      // The same seed is subtracted from both bytes, so both key streams start from the same
      // offset.
      int keyA = seedA;

      int mixed2 = tagB ^ key;
      // Low byte of tagB ^ key minus the seed, wrapped into 0..255. For example, a low byte of 10
      // with a seed of 20 gives -10, then 246.
      int keyA_low = (mixed2 & 255) - keyA;
      if (keyA_low < 0) keyA_low += 256;
      // The >>> 8 after the 65535 mask takes bits 8..15, the second byte of tagB ^ key, which is
      // wrapped the same way. Bits above 15 of tagB and key never affect decoding.
      int keyA_high = ((mixed2 & 65535) >>> 8) - keyA;
      if (keyA_high < 0) keyA_high += 256;

      // Even and odd characters are decoded with two separate rolling keys
      for (int i = 0; i < raw.length; i++) {
        if (i % 2 == 0) {
          // Only the low 8 bits of the char change, because the key is kept in 0..255. The high
          // byte of each char passes through unchanged.
          raw[i] = (char) (raw[i] ^ keyA_low);
          // Rotates the 8-bit key right by 3. For example, 1 becomes 32: 1 >>> 3 is 0 and 1 << 5
          // is 32. The mask drops the bits shifted past bit 7.
          keyA_low = (keyA_low >>> 3 | keyA_low << 5) & 255;
          // Folds the already decoded char back into the key, so each char depends on every
          // earlier char at the same parity. Reordering these two steps, or XORing with the
          // encoded char instead, changes all later output. The mask keeps the key in 0..255 even
          // when the char is above 255.
          keyA_low = (keyA_low ^ raw[i]) & 255;
        }
        else {
          // Odd positions use the key derived from the second byte and advance only on odd steps,
          // so the two streams never affect each other.
          raw[i] = (char) (raw[i] ^ keyA_high);
          keyA_high = (keyA_high >>> 3 | keyA_high << 5) & 255;
          keyA_high = (keyA_high ^ raw[i]) & 255;
        }
      }
      // intern makes equal decoded strings share one instance across the JVM, and the cache keeps
      // later calls from decoding again.
      decodedStrings[tagA] = new String(raw).intern();
    }

    return decodedStrings[tagA];
  }

  /**
   * The unchecked cast to T lets a checked Throwable be thrown without a throws clause at the call
   * site. The RuntimeException return type is never produced; it only lets callers write "throw
   * rethrow$(t)" so the compiler treats the path as ending.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T { throw (T) t; }
}
