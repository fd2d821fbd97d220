package com.elsatia.connector.api;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * An OAuth2 access token and the parameters of the token response.
 */
public interface OAuth2Token extends PropertyReader {

    String getAccessToken();

    /**
     * @return the token type, for example "Bearer".
     */
    String getAccessTokenType();

    /**
     * @return the value of the Authorization header to send on the connection.
     */
    String createAccessTokenRequestHeaderValue(HttpURLConnection connection) throws IOException;

    /**
     * @return the context that produced this token.
     */
    OAuth2Context getOAuth2Context();

    /**
     * @return a parameter of the token response, or null.
     */
    @Override
    String getProperty(String key);
}
