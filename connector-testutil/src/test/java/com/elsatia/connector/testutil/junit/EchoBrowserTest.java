/*
 * Runs the shared BrowserTest checks against EchoConnector for every operation type except
 * EXECUTE. Strict mode is on, and exactly one object is expected per operation type.
 */
package com.elsatia.connector.testutil.junit;

import com.elsatia.connector.api.Connector;
import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.testutil.ConnectorTestContext;
import com.elsatia.connector.testutil.EchoConnector;

import java.util.EnumSet;

public class EchoBrowserTest extends BrowserTest {

    public EchoBrowserTest() {
        // complementOf excludes EXECUTE from the operation types that are browsed.
        super("Label item", "item", "item", EnumSet.complementOf(EnumSet.of(OperationType.EXECUTE)));
    }

    @Override
    protected ConnectorTestContext getConnectorTestContext() {
        return new EchoTestContext();
    }

    @Override
    protected boolean isStrict() {
        return true;
    }

    @Override
    protected int getExpectedObjectCount(OperationType operationType) {
        return 1;
    }

    /**
     * Context bound to EchoConnector, also reused by the echo operation tests.
     */
    static class EchoTestContext extends ConnectorTestContext {
        @Override
        protected Class<? extends Connector> getConnectorClass() {
            return EchoConnector.class;
        }
    }
}
