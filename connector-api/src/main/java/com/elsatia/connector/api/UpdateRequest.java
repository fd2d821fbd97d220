package com.elsatia.connector.api;

/**
 * A UpdateRequest identifies the information that a connector implementation
 * will need to access for updating an object that exists in its target domain
 * 
 * 
 */

public interface UpdateRequest
    extends OperationRequest, Iterable<ObjectData>
{

}
