package com.elsatia.connector.api;

/**
 * Limits and settings the host runtime gives every connector context.
 */
public interface AtomConfig {

    /**
     * @return the maximum size in bytes of one page of query results, or 0 when paging is disabled.
     */
    int getMaxPageSize();

    /**
     * @return the maximum number of objects in one page of query results.
     */
    int getMaxNumObjects();

    /**
     * @return the maximum length in characters of an {@link ObjectDefinition#getCookie()}.
     */
    int getMaxObjectTypeCookieLength();

    /**
     * @return the proxy settings, or null when no proxy is used.
     */
    AtomProxyConfig getProxyConfig();
}
