/*
 * Stand-in for the analysis framework's settings: the JVM's system properties.
 */
package com.kingdee.bos.qing.util;

public class SystemPropertyUtil {

    public static void setString(String key, String value) {
        System.setProperty(key, value);
    }

    public static String getString(String key) {
        return System.getProperty(key);
    }

    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
