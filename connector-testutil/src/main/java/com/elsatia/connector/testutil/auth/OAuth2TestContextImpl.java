/*
 * Supplies OAuth2 settings from an OAuth2TestConfig to connectors under test and hands out one
 * shared token object, which it creates with itself as the context. Only the refresh token flow is
 * supported: the refresh flag is fixed on, grant type, scope and the extra parameter maps are
 * null, and a request for JWT assertion parameters throws.
 */
package com.elsatia.connector.testutil.auth;

import com.elsatia.connector.api.JwtAssertionParameters;
import com.elsatia.connector.api.OAuth2Context;
import com.elsatia.connector.api.OAuth2Token;

import java.io.IOException;
import java.util.Map;

public class OAuth2TestContextImpl implements OAuth2Context {

    private final OAuth2TestConfig _config;
    private OAuth2TestTokenImpl _token;

    /**
     * Creates a test OAuth2 context whose token is obtained through the refresh token flow.
     *
     * @param config the OAuth2 settings used to refresh the token
     */
    public OAuth2TestContextImpl(OAuth2TestConfig config) {
        _config = config;
        _token = new OAuth2TestTokenImpl(this);
    }

    @Override
    public String getGrantType() {
        // Only use the refreshToken logic for Test
        return null;
    }

    @Override
    public String getClientId() {
        return _config.getClientId();
    }

    @Override
    public String getClientSecret() {
        return _config.getClientSecret();
    }

    @Override
    public String getAuthorizationTokenUrl() {
        return _config.getAuthTokenUrl();
    }

    @Override
    public String getAccessTokenUrl() {
        return _config.getAccessTokenUrl();
    }

    @Override
    public boolean isUseRefreshToken() {
        return true;
    }

    @Override
    public Map<String, String> getAuthorizationParameters() {
        return null;
    }

    @Override
    public Map<String, String> getAccessTokenParameters() {
        return null;
    }

    @Override
    public String getScope() {
        return null;
    }

    @Override
    public String getRefreshToken() {
        return _config.getRefreshToken();
    }

    @Override
    public OAuth2Token getOAuth2Token(boolean forceUpdate) throws IOException {
        // On a first call without forcing, getAccessToken fetches the token lazily by itself, so
        // once that yields a token refreshToken is not called a second time; with forceUpdate the
        // short-circuit skips that read and refreshes once.
        if (forceUpdate || _token.getAccessToken() == null) {
            _token.refreshToken();
        }
        return _token;
    }

    @Override
    public JwtAssertionParameters getJwtAssertionParameters() {
        throw new UnsupportedOperationException();
    }
}
