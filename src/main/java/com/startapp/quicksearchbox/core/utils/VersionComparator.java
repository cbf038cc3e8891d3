/*
 * Orders dot-separated version strings component by component. The result is not limited to -1, 0
 * and 1: its magnitude is the 1-based position where the versions first differ, and its sign says
 * which one is greater.
 */
package com.startapp.quicksearchbox.core.utils;

import java.util.Comparator;

/**
 * Comparator for dot-separated version strings. Components are compared
 * numerically where possible and alphabetically otherwise.
 */
public class VersionComparator implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
        return compareVersions(o1, o2);
    }

    public static int compareVersions(String v1, String v2) {
        String[] c1 = v1.split("\\.");
        String[] c2 = v2.split("\\.");
        int n1 = c1.length;
        int n2 = c2.length;
        // Example: "1.2.3" vs "1.10" parses 2 and 10 at index 1 and returns -2.
        for (int i = 0; i < n1 && i < n2; i++) {
            try {
                // try to parse as ints
                int i1 = parsePositiveInt(c1[i]);
                int i2 = parsePositiveInt(c2[i]);
                if (i1 > i2) {
                    return i + 1;
                } else if (i1 < i2){
                    // Equal values with different text, such as "1.02" vs "1.2", fall through to
                    // the string comparison: "02" < "2", so the result is -2.
                    return -(i + 1);
                } else if (!c1[i].equals(c2[i])){
                    // Non-normalized numbers - compare as strings
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                // otherwise compare alphabetically
                int compareResult = c1[i].compareTo(c2[i]);
                if (compareResult > 0) {
                    return i + 1;
                } else if (compareResult < 0){
                    return -(i + 1);
                }
            }
        }
        // With all shared components equal, the longer version is greater. Example: "1.2" vs
        // "1.2.1" returns -(2 + 1) = -3.
        if (n1 > n2) {
            return n2 + 1;
        } else if (n1 < n2) {
            return -(n1 + 1);
        }

        // versions are equal
        return 0;
    }

    /**
     * Reads only the leading digits: "3b" gives 3, while "b" and "" throw, which sends that
     * component to the string comparison.
     */
    private static int parsePositiveInt(String s) {
        boolean parsed = false;
        int val = 0;
        for (int i = 0, n = s.length(); i < n; i++) {
            char ch = s.charAt(i);
            if ('0' <= ch && ch <= '9'){
                val = val * 10 + (ch - '0');
                parsed = true;
            } else {
                break;
            }
        }
        if (!parsed) {
            throw new NumberFormatException();
        }
        return val;
    }
}
