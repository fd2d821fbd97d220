package com.elsatia.connector.api;

/**
 * Runs one request and reports a result for each of its inputs into the response.
 */
public interface Operation {

    void execute(OperationRequest request, OperationResponse response);
}
