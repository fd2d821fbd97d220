package com.elsatia.connector.api;

import java.io.IOException;
import java.util.Map;

/**
 * The OAuth2 settings of a connection and the access to its current token.
 */
public interface OAuth2Context {

    /**
     * @return the grant type, or null for the refresh-token flow only.
     */
    String getGrantType();

    String getClientId();

    String getClientSecret();

    /**
     * @return the URL of the authorization endpoint.
     */
    String getAuthorizationTokenUrl();

    /**
     * @return the URL of the token endpoint.
     */
    String getAccessTokenUrl();

    /**
     * @return whether tokens are obtained through the refresh token.
     */
    boolean isUseRefreshToken();

    /**
     * @return extra parameters of the authorization request, or null.
     */
    Map<String, String> getAuthorizationParameters();

    /**
     * @return extra parameters of the token request, or null.
     */
    Map<String, String> getAccessTokenParameters();

    String getScope();

    String getRefreshToken();

    /**
     * @return the current token, fetched anew when forceUpdate is set or none is held yet.
     */
    OAuth2Token getOAuth2Token(boolean forceUpdate) throws IOException;

    /**
     * @return the settings of the JWT-bearer assertion flow.
     */
    JwtAssertionParameters getJwtAssertionParameters();
}
