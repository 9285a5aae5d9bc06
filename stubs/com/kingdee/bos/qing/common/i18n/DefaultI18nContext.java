/*
 * Stand-in for the analysis framework's language context: the locale of a request.
 */
package com.kingdee.bos.qing.common.i18n;

import java.io.Serializable;
import java.util.Locale;

public class DefaultI18nContext implements Serializable {
    private final Locale locale;

    public DefaultI18nContext(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
