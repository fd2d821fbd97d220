/*
 * Sets up a ConnectorTester for each test from the subclass's ConnectorTestContext and offers
 * browse helpers that turn the tester's XML responses into ObjectTypes or ObjectDefinitions with
 * JAXB. The context object also serves as the tester's operation context, so the helpers set the
 * operation type and object type id on it before browsing. Profile results are cached in a static
 * map keyed by object type id and operation, and that map is emptied before each test class.
 */
package com.elsatia.connector.testutil.junit;

import com.elsatia.connector.api.BrowseContext;
import com.elsatia.connector.api.ObjectDefinitions;
import com.elsatia.connector.api.ObjectTypes;
import com.elsatia.connector.api.OperationContext;
import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.testutil.ConnectorTestContext;
import com.elsatia.connector.testutil.ConnectorTester;

import java.io.StringReader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;

public abstract class ConnectorTest {

    private final static JAXBContext JAXB_CONTEXT;
    static {
        try {
            // Built once for both response types and reused; a failure is rethrown unchecked,
            // which stops the class from initializing.
            JAXB_CONTEXT = JAXBContext.newInstance(ObjectTypes.class, ObjectDefinitions.class);
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    private static ConcurrentMap<String, ObjectDefinitions> definitionCache =
            new ConcurrentHashMap<>();

    protected ConnectorTester connectorTester;
    protected ConnectorTestContext testContext;

    @BeforeClass
    public static void clearObjectDefinitionCache() {
        definitionCache.clear();
    }

    @Before
    public final void setupConnectorTester() {
        // Each test gets a fresh context and tester, and testContext itself is handed to the
        // tester as its operation context before the connector is initialized.
        testContext = getConnectorTestContext();
        connectorTester = new ConnectorTester(testContext.getConnector(), testContext.getAPIVersion());
        connectorTester.setBrowseContext(testContext.getBrowseContext());
        connectorTester.setOperationContext(testContext);
        connectorTester.initializeConnector();
    }

    protected final ObjectTypes browseTypes(OperationType operationType) {
        testContext.setOperationType(operationType);
        return (ObjectTypes) unmarshall(connectorTester.browseTypes());
    }

    protected final ObjectDefinitions browseProfile(String objectTypeId, OperationType operationType) {
        // The key is the id followed by the operation's string form; on a cache hit the context is
        // left unchanged and no browse call is made.
        String key = objectTypeId + operationType;
        ObjectDefinitions objectDefinitions = definitionCache.get(key);
        if (objectDefinitions == null) {
            testContext.setOperationType(operationType);
            testContext.setObjectTypeId(objectTypeId);
            objectDefinitions = (ObjectDefinitions) unmarshall(connectorTester.browseProfiles(objectTypeId));
            definitionCache.put(key, objectDefinitions);
        }
        return objectDefinitions;
    }

    protected final OperationContext getOperationContext() {
        return testContext;
    }

    protected final BrowseContext getBrowseContext() {
        return testContext.getBrowseContext();
    }

    protected abstract ConnectorTestContext getConnectorTestContext();

    private Object unmarshall(String response) {
        Assert.assertNotNull(response);
        try {
            // A new Unmarshaller is made per call because JAXB unmarshallers are not thread-safe,
            // while the shared JAXBContext is; the returned type follows the root element of the
            // response.
            return JAXB_CONTEXT.createUnmarshaller().unmarshal(new StringReader(response));
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }
}
