package com.elsatia.connector.testutil;

import com.elsatia.connector.api.AtomConfig;
import com.elsatia.connector.api.AtomProxyConfig;

/**
 * Fixed limits of the atom the connector runs in, plus an optional proxy. The default cookie
 * limit is generous, because a cookie may hold a whole marshalled XML document.
 */
public class SimpleAtomConfig implements AtomConfig {

    public static final int DEFAULT_MAX_PAGE_SIZE = 0;
    public static final int DEFAULT_MAX_NUM_OBJECTS = 100;
    public static final int DEFAULT_MAX_COOKIE_LENGTH = 1024 * 1024;

    private final int _maxPageSize;
    private final int _maxNumObjects;
    private final int _maxCookieLength;
    private AtomProxyConfig _proxyConfig;

    /**
     * Creates a config with the default limits: no page size limit, 100 objects per page and
     * cookies of up to 1M characters.
     */
    public SimpleAtomConfig() {
        this(DEFAULT_MAX_PAGE_SIZE, DEFAULT_MAX_NUM_OBJECTS, DEFAULT_MAX_COOKIE_LENGTH);
    }

    /**
     * @param maxPageSize the maximum size in bytes of a page, zero to disable.
     * @param maxNumObjects the maximum number of objects in a page.
     * @param maxCookieLength the maximum length in characters of an object definition cookie.
     */
    public SimpleAtomConfig(int maxPageSize, int maxNumObjects, int maxCookieLength) {
        _maxPageSize = maxPageSize;
        _maxNumObjects = maxNumObjects;
        _maxCookieLength = maxCookieLength;
    }

    @Override
    public int getMaxPageSize() {
        return _maxPageSize;
    }

    @Override
    public int getMaxNumObjects() {
        return _maxNumObjects;
    }

    @Override
    public int getMaxObjectTypeCookieLength() {
        return _maxCookieLength;
    }

    @Override
    public AtomProxyConfig getProxyConfig() {
        return _proxyConfig;
    }

    public void setProxyConfig(AtomProxyConfig proxyConfig) {
        _proxyConfig = proxyConfig;
    }
}
