package com.elsatia.connector.testutil.junit;

import static org.junit.Assert.assertEquals;

import com.elsatia.connector.testutil.ConnectorTestContext;
import com.elsatia.connector.testutil.SimpleOperationResult;

import java.nio.charset.StandardCharsets;

/**
 * Runs on the same object type as {@link EchoExecuteOperationTest}, with another cookie: each
 * operation type must get the cookie of its own profile, whichever test runs first.
 */
public class EchoCreateOperationTest extends CreateOperationTest {

    public EchoCreateOperationTest() {
        super("echo", "hello");
    }

    @Override
    protected ConnectorTestContext getConnectorTestContext() {
        ConnectorTestContext context = new EchoBrowserTest.EchoTestContext();
        context.setCookieRequired(true);
        context.addConnectionProperty("cookie", "create-cookie");
        return context;
    }

    @Override
    protected void afterOperation(SimpleOperationResult result) {
        assertEquals("CREATE echo create-cookie: hello", new String(result.getPayloads().get(0), StandardCharsets.UTF_8));
    }
}
