package com.elsatia.connector.api;

import java.util.logging.Logger;

/**
 * Collects the results of an operation, at least one per input.
 */
public interface OperationResponse {

    /**
     * Records the single final result of an input; the payload may be null.
     */
    void addResult(TrackedData input, OperationStatus status, String statusCode, String statusMessage,
        Payload payload);

    /**
     * Records a final result without payload.
     */
    void addEmptyResult(TrackedData input, OperationStatus status, String statusCode, String statusMessage);

    /**
     * Appends one payload to the result of an input without finishing it. The status given applies
     * to this and all later calls for the input.
     */
    void addPartialResult(TrackedData input, OperationStatus status, String statusCode, String statusMessage,
        Payload payload);

    /**
     * Appends the same payload as a partial result to every input.
     */
    void addPartialResult(Iterable<? extends TrackedData> inputs, OperationStatus status, String statusCode,
        String statusMessage, Payload payload);

    /**
     * Completes an input that received partial results.
     */
    void finishPartialResult(TrackedData input);

    /**
     * Records one result that answers all the given inputs.
     */
    void addCombinedResult(Iterable<? extends TrackedData> inputs, OperationStatus status, String statusCode,
        String statusMessage, Payload payload);

    /**
     * Records a failure result that carries the throwable.
     */
    void addErrorResult(TrackedData input, OperationStatus status, String statusCode, String statusMessage,
        Throwable t);

    /**
     * @return the operation-level logger.
     */
    Logger getLogger();
}
