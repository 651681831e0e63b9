/*
 * Converts bytes to upper-case hex, high nibble first; the masks drop sign extension, so byte -1
 * gives FF and 10 gives 0A.
 */
package com.obratix.android.utils;

public class AESUtil {

    /**
     * Upper-case hex, two digits per byte.
     */
    public static String parseByte2HexStr(byte[] buf) {
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return sb.toString();
    }
}
