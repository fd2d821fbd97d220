package com.elsatia.connector.api;

/**
 * A tracked object id, the input of a get or delete.
 */
public interface ObjectIdData extends TrackedData {

    String getObjectId();
}
