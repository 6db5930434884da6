package com.prirotix.mobile.util;

public final class StringFormatUtils {
    private StringFormatUtils() {

    }

    /**
     * Returns a human-readable string for the given number of bytes.
     * 
     * For example:
     * <li>1,126,272 bytes returns "1 MB"</li>
     * <li>3,145,728 bytes returns "3.00 MB" if decimal is set to true.</li>
     */
    public static String getBytesString(final long bytes, final boolean decimal) {
        String[] units = { "KB", "MB", "GB", "TB" };
        double result = bytes;

        for (int i = 0; i < units.length; i++) {
            result = result / 1024.0;
            if (result < 512) {
                return decimal ? String.format("%.2f %s", result, units[i])
                        : String.format("%d %s", Math.round(result), units[i]);
            }
        }

        return "\u221e";
    }
}
