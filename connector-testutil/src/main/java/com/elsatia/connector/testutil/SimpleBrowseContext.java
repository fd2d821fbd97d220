package com.elsatia.connector.testutil;

import com.elsatia.connector.api.AtomConfig;
import com.elsatia.connector.api.BrowseContext;
import com.elsatia.connector.api.Connector;
import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.api.PrivateKeyStore;
import com.elsatia.connector.api.PropertyMap;
import com.elsatia.connector.api.PublicKeyStore;

import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.net.ssl.SSLContext;

/**
 * Browse context with fixed values, as built by {@link ConnectorTester}. The property maps are
 * copies of the maps given; the connector cache belongs to this context.
 */
public class SimpleBrowseContext extends SimpleAtomContext implements BrowseContext {

    private final Connector _connector;
    private final OperationType _opType;
    private final PropertyMap _connProps;
    private final PropertyMap _opProps;
    private final ConcurrentMap<Object, Object> _connectorCache = new ConcurrentHashMap<Object, Object>();

    /**
     * @param config the atom config.
     * @param connector the connector, may be <code>null</code>.
     * @param opType the operation type, may be <code>null</code>.
     * @param connProps connection properties, may be empty but not <code>null</code>.
     * @param opProps operation properties, may be empty but not <code>null</code>.
     */
    public SimpleBrowseContext(AtomConfig config, Connector connector, OperationType opType,
            Map<String, Object> connProps, Map<String, Object> opProps) {
        super(config);
        _connector = connector;
        _opType = opType;
        _connProps = new MutablePropertyMap(connProps);
        _opProps = new MutablePropertyMap(opProps);
    }

    @Override
    public Connector getConnector() {
        return _connector;
    }

    @Override
    public ConcurrentMap<Object, Object> getConnectorCache() {
        return _connectorCache;
    }

    @Override
    public OperationType getOperationType() {
        return _opType;
    }

    /**
     * @return <code>null</code>: these contexts are built for the standard operation types only.
     */
    @Override
    public String getCustomOperationType() {
        return null;
    }

    @Override
    public PropertyMap getConnectionProperties() {
        return _connProps;
    }

    @Override
    public PropertyMap getOperationProperties() {
        return _opProps;
    }

    @Override
    public SSLContext getSSLContext(PublicKeyStore publicKeyStore, PrivateKeyStore privateKeyStore)
            throws GeneralSecurityException {
        return createSSLContext(publicKeyStore, privateKeyStore);
    }
}
