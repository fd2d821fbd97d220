package com.elsatia.connector.util;

import com.elsatia.connector.api.Operation;
import com.elsatia.connector.api.OperationContext;
import com.elsatia.connector.api.OperationRequest;
import com.elsatia.connector.api.OperationResponse;
import com.elsatia.connector.api.UpdateRequest;

/**
 * Base of an operation that takes input documents (CREATE, UPDATE, UPSERT, EXECUTE): execute hands
 * the request, which must be an UpdateRequest, to executeUpdate. An exception executeUpdate throws
 * is passed on to the caller, which reports it for the inputs left without a result.
 */
public abstract class BaseUpdateOperation implements Operation {

    private final BaseConnection<?> connection;

    protected BaseUpdateOperation(BaseConnection<?> conn) {
        this.connection = conn;
    }

    public BaseConnection<?> getConnection() {
        return connection;
    }

    /**
     * @return the context of the connection, which must be an OperationContext.
     */
    public OperationContext getContext() {
        return (OperationContext) getConnection().getContext();
    }

    @Override
    public void execute(OperationRequest request, OperationResponse response) {
        executeUpdate((UpdateRequest) request, response);
    }

    /**
     * Processes every input document of the request and adds a result for each to the response.
     */
    protected abstract void executeUpdate(UpdateRequest request, OperationResponse response);
}
