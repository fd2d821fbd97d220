package com.elsatia.connector.api;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The operations a connector may offer, with the profile roles a browse returns for each.
 */
public enum OperationType {
    GET(EnumSet.of(ObjectDefinitionRole.OUTPUT), EnumSet.of(ObjectDefinitionRole.OUTPUT)),
    QUERY(EnumSet.of(ObjectDefinitionRole.OUTPUT), EnumSet.of(ObjectDefinitionRole.OUTPUT)),
    CREATE(EnumSet.allOf(ObjectDefinitionRole.class), EnumSet.of(ObjectDefinitionRole.INPUT)),
    UPDATE(EnumSet.allOf(ObjectDefinitionRole.class), EnumSet.of(ObjectDefinitionRole.INPUT)),
    UPSERT(EnumSet.allOf(ObjectDefinitionRole.class), EnumSet.of(ObjectDefinitionRole.INPUT)),
    DELETE(EnumSet.allOf(ObjectDefinitionRole.class), EnumSet.of(ObjectDefinitionRole.INPUT)),
    EXECUTE(EnumSet.allOf(ObjectDefinitionRole.class), EnumSet.of(ObjectDefinitionRole.INPUT));

    private final Set<ObjectDefinitionRole> supportedRoles;
    private final Set<ObjectDefinitionRole> requiredRoles;

    OperationType(Set<ObjectDefinitionRole> supportedRoles, Set<ObjectDefinitionRole> requiredRoles) {
        this.supportedRoles = Collections.unmodifiableSet(supportedRoles);
        this.requiredRoles = Collections.unmodifiableSet(requiredRoles);
    }

    /**
     * @return the roles a browse may return; the size is the maximum number of profiles.
     */
    public Set<ObjectDefinitionRole> getSupportedDefinitionRoles() {
        return supportedRoles;
    }

    /**
     * @return the roles a browse must return; the size is the minimum number of profiles.
     */
    public Set<ObjectDefinitionRole> getRequiredDefinitionRoles() {
        return requiredRoles;
    }
}
