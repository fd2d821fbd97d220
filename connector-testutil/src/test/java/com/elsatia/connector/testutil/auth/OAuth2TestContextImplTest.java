/*
 * Tests OAuth2TestContextImpl against a StubServer token endpoint that is started once for the
 * class and stopped after it. The context gets an access token through the refresh token it was
 * configured with. It returns the same token again unless asked to force a renewal. An unknown
 * refresh token surfaces as a RuntimeException whose cause is the endpoint's
 * OAuthProblemException.
 */
package com.elsatia.connector.testutil.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elsatia.connector.api.OAuth2Token;
import com.elsatia.stubs.StubServer;

import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class OAuth2TestContextImplTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The token URL is built from getBaseUrl(), so the tests do not depend on which port the
        // server gets.
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void tokenIsFetchedThroughTheRefreshTokenAndRenewedOnForce() throws Exception {
        OAuth2TestContextImpl context = context("stub-refresh-token");
        OAuth2Token token = context.getOAuth2Token(false);
        String first = token.getAccessToken();
        assertNotNull(first);
        assertEquals("Bearer", token.getAccessTokenType());
        assertEquals("Bearer " + first, token.createAccessTokenRequestHeaderValue(null));
        // Without force, the second call returns the same access token.
        assertEquals(first, context.getOAuth2Token(false).getAccessToken());
        // Forcing a renewal fetches a different access token.
        assertNotEquals(first, context.getOAuth2Token(true).getAccessToken());
    }

    @Test
    public void unknownRefreshTokenFailsWithTheEndpointsError() throws Exception {
        try {
            context("stale-token").getOAuth2Token(false);
            fail("refresh token is not known");
        } catch (RuntimeException e) {
            // The cast assumes the cause is an OAuthProblemException; any other cause fails the
            // test with ClassCastException.
            OAuthProblemException problem = (OAuthProblemException) e.getCause();
            assertEquals("invalid_grant", problem.getError());
            assertTrue(problem.getDescription(), problem.getDescription().contains("stale-token"));
        }
    }

    private static OAuth2TestContextImpl context(String refreshToken) {
        // Config arguments in order: token endpoint URL, null, client id, client secret and
        // refresh token.
        return new OAuth2TestContextImpl(new OAuth2TestConfig(server.getBaseUrl() + "/oauth/token", null,
                "stub-client", "stub-secret", refreshToken));
    }
}
