package com.elsatia.connector.api;

/**
 * Outcome of the result for one input.
 */
public enum OperationStatus {
    /** The call succeeded. */
    SUCCESS,
    /** The target rejected the request. */
    APPLICATION_ERROR,
    /** A technical or unknown failure. */
    FAILURE
}
