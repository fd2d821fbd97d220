package com.elsatia.connector.util.network;

import com.elsatia.connector.api.network.NetworkAuthenticator;
import com.elsatia.connector.api.network.NetworkAuthenticatorContext;

import java.net.PasswordAuthentication;

/**
 * Answers every request with the same credentials.
 */
public class SimpleNetworkAuthenticator implements NetworkAuthenticator {

    private final String username;
    private final String password;

    /**
     * @param password may be null, which answers with an empty password.
     */
    public SimpleNetworkAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public PasswordAuthentication requestPasswordAuthentication(NetworkAuthenticatorContext context) {
        return new PasswordAuthentication(username, (password == null) ? new char[0] : password.toCharArray());
    }
}
