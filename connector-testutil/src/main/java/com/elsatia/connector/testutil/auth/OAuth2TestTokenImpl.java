/*
 * Fetches an OAuth2 access token with the refresh token grant from the token endpoint of an
 * OAuth2TestContextImpl, using the Apache Oltu client, and keeps the last response. Every accessor
 * reads from that stored response and fetches it on first use, so no request is made until a value
 * is asked for. refreshToken replaces the stored response each time it succeeds.
 */
package com.elsatia.connector.testutil.auth;

import com.elsatia.connector.api.OAuth2Context;
import com.elsatia.connector.api.OAuth2Token;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.URLConnectionClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthAccessTokenResponse;
import org.apache.oltu.oauth2.common.message.types.GrantType;

public class OAuth2TestTokenImpl implements OAuth2Token {

    private static String TOKEN_TYPE = "token_type";
    private final OAuthClient _client;
    private final OAuth2TestContextImpl _context;

    private OAuthAccessTokenResponse _accessTokenResponse;

    /**
     * Creates a token that is lazily fetched through the refresh token flow of the given context.
     *
     * @param context the test context providing the OAuth2 settings
     */
    public OAuth2TestTokenImpl(OAuth2TestContextImpl context) {
        this(context, new OAuthClient(new URLConnectionClient()));
    }

    /**
     * Accepts any OAuthClient; the public constructor passes one built on URLConnectionClient.
     */
    OAuth2TestTokenImpl(OAuth2TestContextImpl context, OAuthClient client) {
        _context = context;
        _client = client;
    }

    @Override
    public String getAccessToken() {
        return getAccessTokenResponse().getAccessToken();
    }

    @Override
    public String getAccessTokenType() {
        return getProperty(TOKEN_TYPE);
    }

    @Override
    public String createAccessTokenRequestHeaderValue(HttpURLConnection httpURLConnection) throws IOException {
        // The connection argument is not used; the value is the Bearer scheme followed by the
        // current access token, and reading that token may trigger a fetch.
        return "Bearer " + getAccessToken();
    }

    @Override
    public OAuth2Context getOAuth2Context() {
        return _context;
    }

    @Override
    public String getProperty(String key) {
        return getAccessTokenResponse().getParam(key);
    }

    public void refreshToken() {
        try {
            // buildBodyMessage puts the grant type, client id, client secret and refresh token
            // into the form-encoded request body rather than the query string.
            OAuthClientRequest request = OAuthClientRequest.tokenLocation(_context.getAccessTokenUrl())
                    .setGrantType(GrantType.REFRESH_TOKEN)
                    .setClientId(_context.getClientId())
                    .setClientSecret(_context.getClientSecret())
                    .setRefreshToken(_context.getRefreshToken())
                    .buildBodyMessage();

            _accessTokenResponse = _client.accessToken(request);
        } catch (Exception e) {
            // Any failure while building or sending the request is rethrown unchecked with its
            // cause kept, and because the assignment above did not happen, the previous response
            // stays in place.
            throw new RuntimeException("Unable to refresh Access token", e);
        }
    }

    private OAuthAccessTokenResponse getAccessTokenResponse() {
        if (_accessTokenResponse == null) {
            refreshToken();
        }
        return _accessTokenResponse;
    }
}
