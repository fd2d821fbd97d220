package com.elsatia.util;

import java.util.logging.Logger;

/**
 * Logging helpers.
 */
public class LogUtil {

    private LogUtil() {
    }

    public static Logger getLogger(Class<?> type) {
        return Logger.getLogger(type.getName());
    }
}
