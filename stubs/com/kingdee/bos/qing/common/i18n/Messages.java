/*
 * Stand-in for the analysis framework's translated texts: it holds no translations, so each text
 * is its default.
 */
package com.kingdee.bos.qing.common.i18n;

public class Messages {

    public enum ProjectName {
        QING_COSMIC_COMMON
    }

    public static String getMLS(String key, String defaultText, ProjectName projectName) {
        return defaultText;
    }
}
