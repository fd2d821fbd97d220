package com.elsatia.connector.api;

import java.security.GeneralSecurityException;
import java.util.concurrent.ConcurrentMap;

import javax.net.ssl.SSLContext;

/**
 * The context shared by everything a connector does for one connection.
 */
public interface ConnectorContext extends AtomContext {

    /**
     * @return the connector instance that owns this context.
     */
    Connector getConnector();

    /**
     * @return the live map in which connector caches are kept by key (see ConnectorCache).
     */
    ConcurrentMap<Object, Object> getConnectorCache();

    /**
     * @return the connection settings.
     */
    PropertyMap getConnectionProperties();

    /**
     * Builds an SSLContext from optional trust and key stores; a null store means the JVM default.
     */
    SSLContext getSSLContext(PublicKeyStore publicKeyStore, PrivateKeyStore privateKeyStore)
        throws GeneralSecurityException;
}
