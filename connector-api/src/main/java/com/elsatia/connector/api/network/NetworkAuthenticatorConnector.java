package com.elsatia.connector.api.network;

import com.elsatia.connector.api.BrowseContext;
import com.elsatia.connector.api.Connector;

/**
 * A connector that builds a network authenticator from a browse context.
 */
public interface NetworkAuthenticatorConnector
  extends Connector
{

  NetworkAuthenticator createAuthenticator(BrowseContext context);

}
