package com.elsatia.util;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null-safe collection, map and array helpers.
 */
public class CollectionUtil {

    private CollectionUtil() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static int size(Collection<?> c) {
        return (c != null) ? c.size() : 0;
    }

    public static int length(Object[] a) {
        return (a != null) ? a.length : 0;
    }

    /**
     * @return the element at {@code index}, or null when the list is null or has no such index
     */
    public static <T> T get(List<? extends T> list, int index) {
        return (list != null && index >= 0 && index < list.size()) ? list.get(index) : null;
    }

    /**
     * @return an entry whose value cannot be changed; null keys and values are allowed
     */
    public static <K, V> Map.Entry<K, V> newImmutableEntry(K key, V value) {
        return new AbstractMap.SimpleImmutableEntry<K, V>(key, value);
    }
}
