/*
 * Holds the fixed OAuth2 endpoints and client credentials needed to get an access token with a
 * refresh token, and hands them out unchanged through getters.
 */
package com.elsatia.connector.testutil.auth;

public class OAuth2TestConfig {

    private final String _accessTokenUrl;
    private final String _authTokenUrl;
    private final String _clientId;
    private final String _clientSecret;
    private final String _refreshToken;

    /**
     * Values are stored as given with no checks, so a null argument comes back as null from the
     * matching getter.
     */
    public OAuth2TestConfig(String accessTokenUrl, String authTokenUrl, String clientId,
            String clientSecret,  String refreshToken) {
        _accessTokenUrl = accessTokenUrl;
        _authTokenUrl = authTokenUrl;
        _clientId = clientId;
        _clientSecret = clientSecret;
        _refreshToken = refreshToken;
    }

    public String getAccessTokenUrl() {
        return _accessTokenUrl;
    }

    public String getAuthTokenUrl() {
        return _authTokenUrl;
    }

    public String getClientId() {
        return _clientId;
    }

    public String getClientSecret() {
        return _clientSecret;
    }

    public String getRefreshToken() {
        return _refreshToken;
    }
}
