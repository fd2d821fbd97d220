/*
 * Tests BaseConnector's dispatch by operation type, BaseUpdateOperation's hand-off of a request to
 * executeUpdate, and ConnectorCache's lookups per key and per context map. Operation contexts are
 * dynamic proxies that answer only the operation type and the connector cache map. TestConnector
 * overrides every create hook except the one for DELETE and records what runs, so the tests check
 * the last recorded entry.
 */
package com.elsatia.connector.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.elsatia.connector.api.BrowseContext;
import com.elsatia.connector.api.ObjectData;
import com.elsatia.connector.api.Operation;
import com.elsatia.connector.api.OperationContext;
import com.elsatia.connector.api.OperationResponse;
import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.api.UpdateRequest;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.junit.Test;

/**
 * BaseConnector's dispatch, BaseUpdateOperation and ConnectorCache.
 */
public class BaseConnectorTest {

    /** Records which create method ran; DELETE is not offered. */
    private static class TestConnector extends BaseConnector {
        /**
         * Records, in order, the name of each create hook that runs and each request that reaches
         * an operation; the tests read the last entry.
         */
        final List<Object> calls = new ArrayList<Object>();

        private Operation made(String name) {
            calls.add(name);
            // Each operation made here records the request it is executed with.
            return (request, response) -> calls.add(request);
        }

        @Override protected Operation createGetOperation(OperationContext c) { return made("GET"); }
        @Override protected Operation createQueryOperation(OperationContext c) { return made("QUERY"); }
        @Override protected Operation createCreateOperation(OperationContext c) { return made("CREATE"); }
        @Override protected Operation createUpdateOperation(OperationContext c) { return made("UPDATE"); }
        @Override protected Operation createUpsertOperation(OperationContext c) { return made("UPSERT"); }

        @Override
        protected Operation createExecuteOperation(OperationContext c) {
            calls.add("EXECUTE");
            // The connection wraps the operation context itself, so BaseUpdateOperation.getContext
            // can cast it back. execute casts the request to UpdateRequest before calling
            // executeUpdate.
            return new BaseUpdateOperation(new BaseConnection<BrowseContext>(c)) {
                @Override
                protected void executeUpdate(UpdateRequest request, OperationResponse response) {
                    calls.add(request);
                }
            };
        }
    }

    @Test
    public void operationTypesGoToTheirCreateMethods() {
        TestConnector connector = new TestConnector();
        // Every operation type except DELETE must reach its own hook, which records the type's
        // name last.
        for (OperationType type : OperationType.values()) {
            if (type == OperationType.DELETE) {
                continue;
            }
            connector.createOperation(context(type, null));
            assertEquals(type.name(), connector.calls.get(connector.calls.size() - 1));
        }
        // A lambda is enough for UpdateRequest here; it yields an empty iterator of ObjectData.
        UpdateRequest request = () -> Collections.<ObjectData>emptyList().iterator();
        // The response is null because executeUpdate here only records the request.
        connector.createOperation(context(OperationType.EXECUTE, null)).execute(request, null);
        // The exact request object must have reached executeUpdate.
        assertSame(request, connector.calls.get(connector.calls.size() - 1));
        try {
            connector.createOperation(context(OperationType.DELETE, null));
            fail("DELETE is not offered");
        } catch (UnsupportedOperationException expected) {
            // refused
        }
    }

    @Test
    public void connectorCacheIsBuiltOncePerKeyAndContextCache() {
        final List<String> built = new ArrayList<String>();
        // The factory records each key it builds, so the test can count how many caches were made.
        ConnectorCacheFactory<String, ConnectorCache<String>, OperationContext> factory = (key, context) -> {
            built.add(key);
            return new ConnectorCache<String>(key);
        };
        OperationContext context = context(OperationType.EXECUTE, new ConcurrentHashMap<Object, Object>());
        ConnectorCache<String> a = ConnectorCache.getCache("a", context, factory);
        // A second lookup with the same key and context returns the stored cache without building
        // again.
        assertSame(a, ConnectorCache.getCache("a", context, factory));
        assertEquals("b", ConnectorCache.getCache("b", context, factory).getKey());
        OperationContext other = context(OperationType.EXECUTE, new ConcurrentHashMap<Object, Object>());
        // Another context with its own map builds a separate cache for the same key.
        assertNotSame(a, ConnectorCache.getCache("a", other, factory));
        // Three builds so far: "a" and "b" in the first map, and "a" in the second.
        assertEquals(3, built.size());
        ConnectorCache.clearCache("a", context);
        // After "a" is cleared, the next lookup builds a new cache, making four builds in all.
        assertNotSame(a, ConnectorCache.getCache("a", context, factory));
        assertEquals(4, built.size());
    }

    /** An operation context that answers only the operation type and the connector cache. */
    private static OperationContext context(OperationType type, ConcurrentMap<Object, Object> cache) {
        // The handler returns the type for getOperationType, the given map for getConnectorCache,
        // and null for every other method.
        return (OperationContext) Proxy.newProxyInstance(BaseConnectorTest.class.getClassLoader(),
            new Class<?>[] {OperationContext.class},
            (proxy, method, args) -> "getOperationType".equals(method.getName()) ? type
                : "getConnectorCache".equals(method.getName()) ? cache : null);
    }
}
