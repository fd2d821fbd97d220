package com.elsatia.util;

import java.util.LinkedHashMap;

/**
 * A mutable map for a few entries, in insertion order.
 */
public class SmallMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public SmallMap() {
        super(4);
    }

    public static <K, V> SmallMap<K, V> create() {
        return new SmallMap<K, V>();
    }
}
