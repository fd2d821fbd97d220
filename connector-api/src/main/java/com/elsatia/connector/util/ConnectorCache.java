package com.elsatia.connector.util;

import com.elsatia.connector.api.ConnectorContext;

/**
 * State a connector keeps between browses and operations, stored by key in the context's connector
 * cache ({@link ConnectorContext#getConnectorCache()}).
 *
 * @param <K> the key type
 */
public class ConnectorCache<K> {

    private final K key;

    protected ConnectorCache(K key) {
        this.key = key;
    }

    /**
     * @return the key this cache was created for.
     */
    public K getKey() {
        return key;
    }

    /**
     * Drops the cache stored under the key, if any.
     */
    public static void clearCache(Object key, ConnectorContext context) {
        context.getConnectorCache().remove(key);
    }

    /**
     * @return the cache stored under the key in the context's connector cache; on a miss the factory
     *         creates one, which is stored and returned.
     */
    @SuppressWarnings("unchecked")
    public static <K, T extends ConnectorCache<K>, C extends ConnectorContext> T getCache(final K key,
        final C context, final ConnectorCacheFactory<K, T, C> factory) {
        return (T) context.getConnectorCache().computeIfAbsent(key, k -> factory.createCache(key, context));
    }
}
