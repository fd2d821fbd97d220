/*
 * Provides ready-made JUnit tests that check how a connector's browser reports one object type.
 * For every operation type it checks whether the type is listed, and for one chosen operation it
 * checks that the profile holds the expected element with matching schemas. Type listings are
 * fetched into a static cache before the tests, and that cache is shared by every subclass until
 * clearBrowseCache empties it. Subclasses supply the expected label, id, element name and
 * operations, and can turn on strict counting by overriding isStrict together with
 * getExpectedObjectCount.
 */
package com.elsatia.connector.testutil.junit;

import com.elsatia.connector.api.ContentType;
import com.elsatia.connector.api.ObjectDefinition;
import com.elsatia.connector.api.ObjectDefinitions;
import com.elsatia.connector.api.ObjectType;
import com.elsatia.connector.api.ObjectTypes;
import com.elsatia.connector.api.OperationType;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public abstract class BrowserTest extends ConnectorTest {

    private final ObjectType expectedType;
    private final EnumSet<OperationType> expectedOperations;
    private final String expectedElementName;

    public BrowserTest(String label, String id, String expectedElementName,
            EnumSet<OperationType> expectedOperations) {
        // Only the id and label are set; testBrowseTypes looks for this object in the browse
        // results with List.contains.
        this.expectedType = new ObjectType().withId(id).withLabel(label);
        this.expectedOperations = expectedOperations;
        this.expectedElementName = expectedElementName;
    }

    private static ConcurrentMap<OperationType, ObjectTypes> cache =
            new ConcurrentHashMap<>();

    @Before
    public final void getObjectTypes() {
        for (OperationType operation : OperationType.values()) {
            if (!cache.containsKey(operation)) {
                cache.put(operation, browseTypes(operation));
            }
        }
    }

    @Test
    public final void testBrowseTypesForGetOperation() {
        testBrowseTypes(OperationType.GET);
    }

    @Test
    public final void testBrowseTypesForQueryOperation() {
        testBrowseTypes(OperationType.QUERY);
    }

    @Test
    public final void testBrowseTypesForUpdateOperation() {
        testBrowseTypes(OperationType.UPDATE);
    }

    @Test
    public final void testBrowseTypesForUpsertOperation() {
        testBrowseTypes(OperationType.UPSERT);
    }

    @Test
    public final void testBrowseTypesForCreateOperation() {
        testBrowseTypes(OperationType.CREATE);
    }

    @Test
    public final void testBrowseTypesForDeleteOperation() {
        testBrowseTypes(OperationType.DELETE);
    }

    @Test
    public final void testBrowseTypesForExecuteOperation() {
        testBrowseTypes(OperationType.EXECUTE);
    }

    @Test
    public final void testBrowseProfile() throws Exception {
        OperationType operationType = getExpectedOperationTypeWithMostSupportedRoles();
        ObjectDefinitions objectDefinitions = getObjectDefinitions(operationType);
        List<ObjectDefinition> definitionList = objectDefinitions.getDefinitions();

        boolean foundElement = false;
        for (ObjectDefinition definition : definitionList) {
            // Only the first definition with the expected element name is checked.
            if (expectedElementName.equals(definition.getElementName())) {
                testDefinitionHasSchema(definition);
                foundElement = true;
                break;
            }
        }
        Assert.assertTrue("element not found: " + expectedElementName, foundElement);
        afterTestBrowseProfile(objectDefinitions);
    }

    protected static void clearBrowseCache() {
        cache.clear();
    }

    /**
     * Hook that runs after a passing profile check, with the same definitions, for extra
     * assertions; it does nothing by default.
     */
    protected void afterTestBrowseProfile(ObjectDefinitions objectDefinitions) throws Exception {
    }

    protected ObjectDefinitions getObjectDefinitions(OperationType operationType) {
        return browseProfile(expectedType.getId(), operationType);
    }

    protected boolean isStrict() {
        return false;
    }

    /**
     * Called only when isStrict returns true; the default throws, so strict mode without an
     * overridden count fails the test.
     */
    protected int getExpectedObjectCount(OperationType operationType) {
        throw new UnsupportedOperationException(
                "getExpectedObjectCount and isStrict must be overridden together");
    }

    private OperationType getExpectedOperationTypeWithMostSupportedRoles() {
        OperationType operationType = OperationType.GET;
        for (OperationType type : expectedOperations) {
            // The >= comparison lets ties go to the later type in EnumSet order; an empty expected
            // set leaves GET, and if QUERY is expected with as many roles as GET, QUERY is chosen.
            if (type.getSupportedDefinitionRoles().size() >= operationType.getSupportedDefinitionRoles().size()) {
                operationType = type;
            }
        }
        return operationType;
    }

    private void testBrowseTypes(OperationType operationType) {
        List<ObjectType> actual = cache.get(operationType).getTypes();
        // The type must be listed exactly when the operation is among the expected operations, and
        // must be absent otherwise.
        Assert.assertEquals("expect type found: " + expectedType,
                expectedOperations.contains(operationType),
                actual.contains(expectedType));
        if (isStrict()) {
            Assert.assertEquals("object count", getExpectedObjectCount(operationType), actual.size());
        }
    }

    private static void testDefinitionHasSchema(ObjectDefinition definition) {
        // An XML schema must be present exactly when the input or output is XML, and a JSON schema
        // exactly when either is JSON; a definition with XML input and JSON output needs both.
        if (definition.getInputType() == ContentType.XML || definition.getOutputType() == ContentType.XML) {
            Assert.assertNotNull(definition.getSchema());
        } else {
            Assert.assertNull(definition.getSchema());
        }

        if (definition.getInputType() == ContentType.JSON || definition.getOutputType() == ContentType.JSON) {
            Assert.assertNotNull(definition.getJsonSchema());
        } else {
            Assert.assertNull(definition.getJsonSchema());
        }
    }
}
