package com.elsatia.connector.util;

import com.elsatia.connector.api.BrowseContext;
import com.elsatia.connector.api.Browser;

/**
 * Base of a browser that works through a connection.
 */
public abstract class BaseBrowser implements Browser {

    private final BaseConnection<?> connection;

    protected BaseBrowser(BaseConnection<?> conn) {
        this.connection = conn;
    }

    public BaseConnection<?> getConnection() {
        return connection;
    }

    /**
     * @return the context of the connection.
     */
    public BrowseContext getContext() {
        return getConnection().getContext();
    }
}
