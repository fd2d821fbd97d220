package com.elsatia.connector.api;

/**
 * Asks for the objects that match a filter.
 */
public interface QueryRequest extends OperationRequest {

    FilterData getFilter();
}
