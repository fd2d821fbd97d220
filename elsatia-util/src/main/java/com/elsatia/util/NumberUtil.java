package com.elsatia.util;

import org.apache.commons.lang3.EnumUtils;

/**
 * Conversions of stored values.
 */
public class NumberUtil {

    private NumberUtil() {
    }

    /**
     * @return the constant of {@code type} named {@code value}, or {@code defaultValue} when the
     *         value is null or names no constant
     */
    public static <E extends Enum<E>> E toEnum(Class<E> type, String value, E defaultValue) {
        return EnumUtils.getEnum(type, value, defaultValue);
    }
}
