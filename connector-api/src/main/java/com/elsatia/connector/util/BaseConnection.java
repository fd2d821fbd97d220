package com.elsatia.connector.util;

import com.elsatia.connector.api.BrowseContext;
import com.elsatia.connector.api.Connector;
import com.elsatia.connector.api.OperationContext;

/**
 * Access to the target a connector talks to, built from the context of a browse or operation.
 *
 * @param <C> the context type the connection is built from
 */
public class BaseConnection<C extends BrowseContext> {

    private final C context;

    public BaseConnection(C context) {
        this.context = context;
    }

    public C getContext() {
        return context;
    }

    /**
     * @return the connector of the context.
     */
    public Connector getConnector() {
        return context.getConnector();
    }

    /**
     * @return the context as an OperationContext; a ClassCastException when the connection was
     *         built for browsing only.
     */
    protected OperationContext getOperationContext() {
        return (OperationContext) context;
    }
}
