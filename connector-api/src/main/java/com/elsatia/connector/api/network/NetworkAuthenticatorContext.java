package com.elsatia.connector.api.network;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.URL;

/**
 * Details of a network authentication request, matching the requesting-side getters of
 * java.net.Authenticator, so that an authenticator can decide which credentials to return.
 */
public interface NetworkAuthenticatorContext
{

  String getRequestingHost();

  InetAddress getRequestingSite();

  int getRequestingPort();

  String getRequestingProtocol();

  String getRequestingPrompt();

  String getRequestingScheme();

  URL getRequestingURL();

  Authenticator.RequestorType getRequestingAuthType();

}
