/*
 * Null-tolerant equality and hashing: two nulls are equal, and a null hashes to 0.
 */
package com.elsatia.util;

/**
 * Null-safe object helpers.
 */
public class ObjectUtil {

    private ObjectUtil() {
    }

    public static boolean equals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    public static int hashCode(Object o) {
        return (o != null) ? o.hashCode() : 0;
    }
}
