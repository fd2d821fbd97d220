package com.elsatia.connector.api;

/**
 * The context of a browse: the connection plus the operation being configured.
 */
public interface BrowseContext extends ConnectorContext {

    /**
     * @return the operation type being browsed, possibly null.
     */
    OperationType getOperationType();

    /**
     * @return the free-text custom operation type, or null.
     */
    String getCustomOperationType();

    /**
     * @return the operation settings.
     */
    PropertyMap getOperationProperties();
}
