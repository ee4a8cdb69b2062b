/*
 * Static helpers that read and write Android system properties by reflection on
 * android.os.SystemProperties. They also convert between hex strings and bytes, and build 48-bit
 * Wiegand frames with parity bits.
 */
package com.common.pos.api.util;

import java.lang.reflect.Method;

public class Utils {

    public static String getInternalModel() {
        return getProperty("ro.internal.model", "");
    }

    public static String getProperty(String key, String defaultValue) {
        try {
            Class<?> mClass = Class.forName("android.os.SystemProperties");
            Method method = mClass.getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, defaultValue);
        } catch (Exception e) {
            // Any failure, including the class or method being absent, yields defaultValue.
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static void setProperty(String key, String value) {
        try {
            Class<?> mClass = Class.forName("android.os.SystemProperties");
            Method method = mClass.getMethod("set", String.class, String.class);
            method.invoke(null, key, value);
        } catch (Exception e) {
            // A failed set is only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    public static byte[] toBytes(String hex) {
        // Two hex digits make one byte, so "0A1B" gives {0x0A, 0x1B}. An odd trailing digit is
        // ignored, and a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF stops sign extension, so byte -1 prints as FF rather than
            // FFFFFFFF.
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    // Wiegand 48: even parity over the first 23 bits, 46 card bits, odd parity over the last 23 bits
    public static String spliceSpecialWG48(String cardNumBin) {
        StringBuilder bits = new StringBuilder(cardNumBin);
        while (bits.length() < 46) {
            bits.insert(0, '0');
        }
        String card = bits.toString();
        // Example: "1" plus 23 zeros is padded with 22 zeros. The first 23 bits hold one 1, giving
        // a leading 1; the last 23 hold none, so (0+1)%2 gives a trailing 1.
        return ones(card.substring(0, 23)) % 2 + card + (ones(card.substring(23)) + 1) % 2;
    }

    private static int ones(String bits) {
        int count = 0;
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') {
                count++;
            }
        }
        return count;
    }
}
