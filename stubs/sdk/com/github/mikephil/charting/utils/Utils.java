// Stand-in for MPAndroidChart's Utils.
package com.github.mikephil.charting.utils;

public class Utils {

    /**
     * Rounds the number to digitCount decimals, written with a decimal comma; the whole part is grouped
     * by thousands with separateChar when separateThousands is set.
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands, char separateChar) {
        long scaled = Math.round(Math.abs((double) number) * Math.pow(10, digitCount));
        String digits = Long.toString(scaled);
        while (digits.length() <= digitCount) {
            digits = "0" + digits;
        }
        String whole = digits.substring(0, digits.length() - digitCount);
        StringBuilder out = new StringBuilder(number < 0 && scaled != 0 ? "-" : "");
        for (int i = 0; i < whole.length(); i++) {
            if (separateThousands && i > 0 && (whole.length() - i) % 3 == 0) {
                out.append(separateChar);
            }
            out.append(whole.charAt(i));
        }
        if (digitCount > 0) {
            out.append(',').append(digits.substring(whole.length()));
        }
        return out.toString();
    }
}
