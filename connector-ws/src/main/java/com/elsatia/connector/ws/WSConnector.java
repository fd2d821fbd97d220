/*
 * Builds the pieces the web service connector needs from a browse or operation context. Each
 * browser, execute operation and network authenticator is given a fresh WSConnection over that
 * context. The connector also acts as the factory for WSCache instances: WSConnection.getCache
 * asks createCacheKey for a key and passes this connector to ConnectorCache.getCache along with
 * it.
 */
package com.elsatia.connector.ws;

import com.elsatia.connector.api.BrowseContext;
import com.elsatia.connector.api.Browser;
import com.elsatia.connector.api.Operation;
import com.elsatia.connector.api.OperationContext;
import com.elsatia.connector.api.network.NetworkAuthenticator;
import com.elsatia.connector.api.network.NetworkAuthenticatorConnector;
import com.elsatia.connector.util.BaseConnector;
import com.elsatia.connector.util.ConnectorCacheFactory;
import com.elsatia.model.connector.common.webservices.WebServiceAuthenticationType;

import java.util.logging.Logger;

public class WSConnector extends BaseConnector
        implements ConnectorCacheFactory<WSCache.Key, WSCache, BrowseContext>, NetworkAuthenticatorConnector {

    /**
     * Logging support specifically targeted for this connector
     */
    public static final Logger LOG = Logger.getLogger("com.elsatia.connector.ws");

    @Override
    public Browser createBrowser(BrowseContext context) {
        return new WSBrowser(createConnection(context));
    }

    @Override
    protected Operation createExecuteOperation(OperationContext context) {
        return new WSExecuteOperation(createConnection(context));
    }

    public WSConnection createConnection(BrowseContext context) {
        return new WSConnection(context);
    }

    public WSCache.Key createCacheKey(WSConnection connection) {
        WebServiceAuthenticationType authType = connection.getAuthType();
        // With auth type NONE the key holds only the URL and username, so connections that differ
        // only in password share one cache. Every other auth type adds the password and the auth
        // type, so changing either one selects a different cache.
        return authType == WebServiceAuthenticationType.NONE
                ? new WSCache.Key(connection.getUrl(), connection.getUsername())
                : new WSCache.Key(connection.getUrl(), connection.getUsername(), connection.getPassword(), connection.getAuthType());
    }

    @Override
    public WSCache createCache(WSCache.Key key, BrowseContext context) {
        return new WSCache(key);
    }

    @Override
    public NetworkAuthenticator createAuthenticator(BrowseContext context) {
        // A throwaway connection reads the auth type from the context, and the result is null
        // unless that type is NETWORK_AUTHENTICATION.
        return createConnection(context).createAuthenticator();
    }
}
