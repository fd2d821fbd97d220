/*
 * Runs ExecuteOperationTest on EchoConnector with object "echo" and input "hello", with a cookie
 * required. It checks that the output joins the operation type, object, cookie and input.
 */
package com.elsatia.connector.testutil.junit;

import static org.junit.Assert.assertEquals;

import com.elsatia.connector.testutil.ConnectorTestContext;
import com.elsatia.connector.testutil.SimpleOperationResult;

import java.nio.charset.StandardCharsets;

public class EchoExecuteOperationTest extends ExecuteOperationTest {

    public EchoExecuteOperationTest() {
        super("echo", "hello");
    }

    @Override
    protected ConnectorTestContext getConnectorTestContext() {
        ConnectorTestContext context = new EchoBrowserTest.EchoTestContext();
        // No cookie connection property is set here, unlike in the create test, so the cookie
        // checked in afterOperation must come from browsing.
        context.setCookieRequired(true);
        return context;
    }

    @Override
    protected void afterOperation(SimpleOperationResult result) {
        // the cookie comes from browsing the EXECUTE profile of "echo"
        assertEquals("EXECUTE echo cookie-echo: hello", new String(result.getPayloads().get(0), StandardCharsets.UTF_8));
    }
}
