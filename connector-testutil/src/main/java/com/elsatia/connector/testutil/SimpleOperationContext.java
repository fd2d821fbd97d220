package com.elsatia.connector.testutil;

import com.elsatia.connector.api.AtomConfig;
import com.elsatia.connector.api.Connector;
import com.elsatia.connector.api.ObjectDefinitionRole;
import com.elsatia.connector.api.OperationContext;
import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.api.PayloadMetadata;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Operation context with fixed values, as built by {@link ConnectorTester}: the object type and
 * the cookies that browsing gave for it.
 */
public class SimpleOperationContext extends SimpleBrowseContext implements OperationContext {

    private final String _objectTypeId;
    private final Map<ObjectDefinitionRole, String> _cookies;

    /**
     * @param objectTypeId the id of the object type the operation runs on, never <code>null</code>.
     * @param cookies the object definition cookies by role, never <code>null</code>.
     * @see SimpleBrowseContext#SimpleBrowseContext(AtomConfig, Connector, OperationType, Map, Map)
     */
    public SimpleOperationContext(AtomConfig config, Connector connector, OperationType opType,
            Map<String, Object> connProps, Map<String, Object> opProps, String objectTypeId,
            Map<ObjectDefinitionRole, String> cookies) {
        super(config, connector, opType, connProps, opProps);
        _objectTypeId = objectTypeId;
        _cookies = new HashMap<ObjectDefinitionRole, String>(cookies);
    }

    @Override
    public String getObjectTypeId() {
        return _objectTypeId;
    }

    @Override
    public String getObjectDefinitionCookie(ObjectDefinitionRole role) {
        return _cookies.get(role);
    }

    /**
     * @return an empty list: no fields are selected.
     */
    @Override
    public List<String> getSelectedFields() {
        return Collections.emptyList();
    }

    @Override
    public PayloadMetadata createMetadata() {
        return new SimplePayloadMetadata();
    }
}
