/*
 * Stand-in for the analysis framework's log: hands on to java.util.logging.
 */
package com.kingdee.bos.qing.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil {
    private static final Logger LOGGER = Logger.getLogger("qing");

    public static void info(String message) {
        LOGGER.info(message);
    }

    public static void debug(String message) {
        LOGGER.fine(message);
    }

    public static void error(String message) {
        LOGGER.severe(message);
    }

    public static void error(Throwable e) {
        error(String.valueOf(e), e);
    }

    public static void error(String message, Throwable e) {
        LOGGER.log(Level.SEVERE, message, e);
    }
}
