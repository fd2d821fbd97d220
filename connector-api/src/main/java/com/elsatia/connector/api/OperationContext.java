package com.elsatia.connector.api;

import java.util.List;

/**
 * The context of an operation run: the browse context plus the browsed object type and cookies.
 * createMetadata creates the metadata for output payloads.
 */
public interface OperationContext extends BrowseContext, PayloadMetadataFactory {

    /**
     * @return the id of the {@link ObjectType} the operation runs on.
     */
    String getObjectTypeId();

    /**
     * @return the cookie browsing produced for the role, or null.
     */
    String getObjectDefinitionCookie(ObjectDefinitionRole role);

    /**
     * @return the query fields the user selected.
     */
    List<String> getSelectedFields();
}
