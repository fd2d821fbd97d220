package com.elsatia.connector.api;

/**
 * Entry point of a connector. Implementations need a public no-argument constructor.
 */
public interface Connector {

    /**
     * One-time setup before any browser or operation is created.
     */
    void initialize(AtomContext context);

    Browser createBrowser(BrowseContext context);

    /**
     * Creates the operation for {@code context.getOperationType()}.
     */
    Operation createOperation(OperationContext context);
}
