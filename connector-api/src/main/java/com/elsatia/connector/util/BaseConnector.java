/*
 * Turns an operation context into an Operation by choosing the protected create hook that matches
 * the context's operation type. Every hook throws UnsupportedOperationException unless a subclass
 * overrides it, so a connector offers only the types it overrides. A null type, or an enum
 * constant the switch does not list, is refused the same way. The exception message names the
 * concrete connector class and the type, for example "MyConnector does not support DELETE".
 */
package com.elsatia.connector.util;

import com.elsatia.connector.api.AtomContext;
import com.elsatia.connector.api.BrowseContext;
import com.elsatia.connector.api.Browser;
import com.elsatia.connector.api.Connector;
import com.elsatia.connector.api.Operation;
import com.elsatia.connector.api.OperationContext;
import com.elsatia.connector.api.OperationType;

/**
 * Base of a connector. createOperation hands the context to the create method of its operation
 * type; a connector overrides the create methods of the operations it offers. The others, and
 * createBrowser, refuse with UnsupportedOperationException.
 */
public abstract class BaseConnector implements Connector {

    /**
     * Does nothing by default.
     */
    @Override
    public void initialize(AtomContext context) {
    }

    @Override
    public Browser createBrowser(BrowseContext context) {
        throw new UnsupportedOperationException("browsing is not supported");
    }

    @Override
    public Operation createOperation(OperationContext context) {
        OperationType type = context.getOperationType();
        // A switch on a null enum would throw NullPointerException, so a null type is checked
        // first and refused as unsupported.
        if (type == null) {
            throw new UnsupportedOperationException("no operation type");
        }
        switch (type) {
            case GET:
                return createGetOperation(context);
            case QUERY:
                return createQueryOperation(context);
            case CREATE:
                return createCreateOperation(context);
            case UPDATE:
                return createUpdateOperation(context);
            case UPSERT:
                return createUpsertOperation(context);
            case DELETE:
                return createDeleteOperation(context);
            case EXECUTE:
                return createExecuteOperation(context);
            // Reached only for an OperationType constant that is not among the seven cases above.
            default:
                throw unsupported(context);
        }
    }

    protected Operation createGetOperation(OperationContext context) {
        throw unsupported(context);
    }

    protected Operation createQueryOperation(OperationContext context) {
        throw unsupported(context);
    }

    protected Operation createCreateOperation(OperationContext context) {
        throw unsupported(context);
    }

    protected Operation createUpdateOperation(OperationContext context) {
        throw unsupported(context);
    }

    protected Operation createUpsertOperation(OperationContext context) {
        throw unsupported(context);
    }

    protected Operation createDeleteOperation(OperationContext context) {
        throw unsupported(context);
    }

    protected Operation createExecuteOperation(OperationContext context) {
        throw unsupported(context);
    }

    /**
     * The exception is returned rather than thrown, so each caller writes "throw unsupported(...)"
     * and the compiler sees that the method cannot complete normally. getClass() gives the runtime
     * subclass, so its simple name is the one that appears in the message.
     */
    private UnsupportedOperationException unsupported(OperationContext context) {
        return new UnsupportedOperationException(
            getClass().getSimpleName() + " does not support " + context.getOperationType());
    }
}
