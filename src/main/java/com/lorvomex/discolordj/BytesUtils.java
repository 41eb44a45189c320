package com.lorvomex.discolordj;

/**
 * Byte array helpers for logging and framing.
 */
public class BytesUtils {

    /**
     * Upper-case hex, two digits a byte and a space between, e.g. {0x55, (byte) 0xAA} gives
     * "55 AA". Null gives "".
     */
    public static String BytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i]));
        }
        return sb.toString();
    }

    /**
     * A new array holding a then b.
     */
    public static byte[] appendToByteArray(byte[] a, byte[] b) {
        byte[] ret = new byte[a.length + b.length];
        System.arraycopy(a, 0, ret, 0, a.length);
        System.arraycopy(b, 0, ret, a.length, b.length);
        return ret;
    }
}
