package com.elsatia.connector.api.network;

import java.net.PasswordAuthentication;

/**
 * Returns credentials for the network request that the context describes.
 */
public interface NetworkAuthenticator
{
  PasswordAuthentication requestPasswordAuthentication(NetworkAuthenticatorContext context);
}
