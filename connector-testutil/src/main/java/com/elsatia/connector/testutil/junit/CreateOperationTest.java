/*
 * Specializes the input-based operation test for CREATE, passing the wrapped input document to the
 * tester's create call that takes tracked data.
 */
package com.elsatia.connector.testutil.junit;

import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.testutil.SimpleOperationResult;
import com.elsatia.connector.testutil.SimpleTrackedData;

import java.io.InputStream;
import java.util.List;

public abstract class CreateOperationTest extends InputBasedOperationTest {

    protected CreateOperationTest(String objectTypeId, InputStream input) {
        super(OperationType.CREATE, objectTypeId, input);
    }

    protected CreateOperationTest(String objectTypeId, InputStream input,
            OptionalTestInput optionalTestInput) {
        super(OperationType.CREATE, objectTypeId, input, optionalTestInput);
    }

    protected CreateOperationTest(String objectTypeId, String input) {
        super(OperationType.CREATE, objectTypeId, input);
    }

    /**
     * Receives the single tracked input built by InputBasedOperationTest, so user-defined and
     * dynamic properties added by the subclass go with it.
     */
    @Override
    protected List<SimpleOperationResult> executeOperation(List<SimpleTrackedData> inputs) {
        return connectorTester.executeCreateOperationWithTrackedData(inputs);
    }
}
