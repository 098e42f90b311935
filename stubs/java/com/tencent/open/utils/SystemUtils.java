// Stand-in for the QQ SDK's SystemUtils: only the dotted-version comparison the app calls.
package com.tencent.open.utils;

public class SystemUtils {

    /**
     * Compares two dotted versions segment by segment ("1.0.10" is newer than "1.0.9"). Numeric
     * segments compare as numbers, others as text; a missing segment counts as 0, so "1.0" equals
     * "1.0.0". A null or empty version is older than any other and equal to another empty one.
     *
     * @return 1 if v1 is newer than v2, -1 if older, 0 if the same
     */
    public static int compareVersion(String v1, String v2) {
        boolean e1 = v1 == null || v1.trim().length() == 0;
        boolean e2 = v2 == null || v2.trim().length() == 0;
        if (e1 || e2) {
            return e1 == e2 ? 0 : (e1 ? -1 : 1);
        }
        String[] s1 = v1.trim().split("\\.");
        String[] s2 = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(s1.length, s2.length); i++) {
            String a = i < s1.length ? s1[i] : "0";
            String b = i < s2.length ? s2[i] : "0";
            int c;
            if (a.matches("\\d+") && b.matches("\\d+")) {
                c = new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
            } else {
                c = a.compareTo(b);
            }
            if (c != 0) {
                return c > 0 ? 1 : -1;
            }
        }
        return 0;
    }
}
