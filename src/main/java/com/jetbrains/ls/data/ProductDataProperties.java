/*
 * Supplies ten public string constants and a private int array shared by the LicenseData and
 * ProductData constructors. The static block first stores a zero-filled five-element array as the
 * check state, then decodes ten strings from two packed blocks and assigns them to the constants
 * by index. After class load, the check state is read and replaced only through getCheckState and
 * setCheckState.
 */
package com.jetbrains.ls.data;

public class ProductDataProperties {
    @Deprecated public static final String USERS;
    public static final String ASSET_DATA_ID;
    public static final String CURRENT_USERS;
    public static final String UPCOMING_USERS;
    public static final String UPCOMING_USERS_DATE;
    public static final String TRIAL;
    public static final String QODANA_PLAN;
    public static final String QODANA_CUSTOMER_CODE;
    public static final String QODANA_CUSTOMER_COUNTRY;
    public static final String QODANA_LICENSEE_EMAIL;
    /**
     * Never null after class load unless setCheckState(null) is called; LicenseData treats null as
     * a signal to call m.i(int).
     */
    private static int[] checkState;

    static {
        // the names are stored in two packed blocks of length-prefixed encoded strings
        String[] values = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Only the first segment's length is fixed here; every later length is read from the
        // character that follows the previous segment.
        int segmentLength = 5;
        setCheckState(new int[5]);
        int key = 108;
        boolean secondBlock = false;
        // Starts at -1 because the loop increments before reading: the first segment is
        // substring(0, 5), position becomes 5, charAt(5) gives the next length, and the next
        // increment moves past that length character to 6.
        int position = -1;
        while (true) {
            position++;
            values[count++] = decode(packed.substring(position, position + segmentLength), key);
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // The first time a block runs out, the loop switches to the second block with a first
            // length of 19 and key 47; running out of the second block ends it.
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = 19;
            position = -1;
            key = 47;
            secondBlock = true;
        }
        // The constants are filled in decode order, which differs from their declaration order, so
        // TRIAL takes the first decoded value.
        TRIAL = values[0];
        USERS = values[1];
        ASSET_DATA_ID = values[2];
        CURRENT_USERS = values[3];
        UPCOMING_USERS = values[4];
        UPCOMING_USERS_DATE = values[5];
        QODANA_PLAN = values[6];
        QODANA_CUSTOMER_CODE = values[7];
        QODANA_CUSTOMER_COUNTRY = values[8];
        QODANA_LICENSEE_EMAIL = values[9];
    }

    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 21;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 88;
                    break;
                case 4:
                    mask = 81;
                    break;
                case 5:
                    mask = 107;
                    break;
                default:
                    mask = 85;
                    break;
            }
            // The same seven-mask cycle is combined with the caller's key; for key 108 at index 0
            // the XOR value is 108 ^ 21 = 121.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Stores the given reference without copying, so later writes to the caller's array are seen
     * by getCheckState.
     */
    public static void setCheckState(int[] checkState) {
        ProductDataProperties.checkState = checkState;
    }

    public static int[] getCheckState() {
        return checkState;
    }
}
