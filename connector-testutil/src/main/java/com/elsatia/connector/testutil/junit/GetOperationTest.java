/*
 * Runs a GET for a valid object id and adds a test that a GET for an invalid id, "-1" unless
 * another is given, succeeds with no payloads.
 */
package com.elsatia.connector.testutil.junit;

import com.elsatia.connector.api.OperationStatus;
import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.testutil.SimpleOperationResult;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public abstract class GetOperationTest extends OperationTest {

    private static final String DEFAULT_INVALID_OBJECT_ID = "-1";

    private final String validObjectId;
    private final String invalidObjectId;

    public GetOperationTest(String objectTypeId, String validObjectId) {
        this(objectTypeId, validObjectId, DEFAULT_INVALID_OBJECT_ID);
    }

    public GetOperationTest(String objectTypeId, String validObjectId, String invalidObjectId) {
        super(OperationType.GET, objectTypeId);
        this.validObjectId = validObjectId;
        this.invalidObjectId = invalidObjectId;
    }

    @Test
    public void testGetInvalidId() {
        // A missing object must not count as an error: the result count must equal
        // EXPECTED_RESULT_COUNT, and the first result must report SUCCESS with an empty payload
        // list.
        List<SimpleOperationResult> results = connectorTester.executeGetOperation(invalidObjectId);
        Assert.assertNotNull("null results", results);
        Assert.assertEquals("result count", EXPECTED_RESULT_COUNT, results.size());

        SimpleOperationResult result = results.get(0);
        Assert.assertEquals(OperationStatus.SUCCESS, result.getStatus());
        Assert.assertTrue("unempty payloads", result.getPayloads().isEmpty());
    }

    @Override
    protected List<SimpleOperationResult> executeOperation() {
        return connectorTester.executeGetOperation(validObjectId);
    }
}
