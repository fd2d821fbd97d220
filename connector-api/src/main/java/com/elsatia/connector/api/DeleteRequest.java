package com.elsatia.connector.api;

/**
 * The ids of the objects to delete.
 */
public interface DeleteRequest extends OperationRequest, Iterable<ObjectIdData> {

}
