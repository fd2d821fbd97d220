package com.elsatia.connector.api;

/**
 * Asks for one object by its id.
 */
public interface GetRequest extends OperationRequest {

    ObjectIdData getObjectId();
}
