package com.elsatia.connector.api;

import java.util.Collection;

/**
 * Lists the object types of a connection and their profiles.
 */
public interface Browser {

    /**
     * @return the object types for the context's operation type.
     */
    ObjectTypes getObjectTypes();

    /**
     * @return the profiles of the object type for the requested roles.
     */
    ObjectDefinitions getObjectDefinitions(String objectTypeId, Collection<ObjectDefinitionRole> roles);
}
