/*
 * Null or zero-length strings count as empty; whitespace-only strings do not.
 */
package com.norvano.calnovel.util;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return null == str || str.length() == 0;
    }
}
