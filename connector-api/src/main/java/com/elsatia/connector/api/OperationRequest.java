package com.elsatia.connector.api;

/**
 * Common parent of all request types.
 */
public interface OperationRequest {

}
