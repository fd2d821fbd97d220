package com.elsatia.connector.util;

import com.elsatia.connector.api.ConnectorContext;

/**
 * Builds the cache entry for a key when {@link ConnectorCache#getCache} finds none.
 *
 * @param <K> the key type
 * @param <T> the cache type
 * @param <C> the context type
 */
public interface ConnectorCacheFactory<K, T extends ConnectorCache<K>, C extends ConnectorContext> {

    T createCache(K key, C context);
}
