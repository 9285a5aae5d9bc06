/*
 * Stand-in for the analysis framework's string helper.
 */
package com.kingdee.bos.qing.util;

public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
