/*
 * Specializes the input-based operation test for EXECUTE, passing the wrapped input document to
 * the tester's execute call that takes tracked data.
 */
package com.elsatia.connector.testutil.junit;

import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.testutil.SimpleOperationResult;
import com.elsatia.connector.testutil.SimpleTrackedData;

import java.io.InputStream;
import java.util.List;

public abstract class ExecuteOperationTest extends InputBasedOperationTest {

    protected ExecuteOperationTest(String objectTypeId, InputStream input) {
        super(OperationType.EXECUTE, objectTypeId, input);
    }

    protected ExecuteOperationTest(String objectTypeId, InputStream input, OptionalTestInput optionalTestInput) {
        super(OperationType.EXECUTE, objectTypeId, input, optionalTestInput);
    }

    protected ExecuteOperationTest(String objectTypeId, String input) {
        super(OperationType.EXECUTE, objectTypeId, input);
    }

    /**
     * Receives the single tracked input built by InputBasedOperationTest, carrying any
     * user-defined and dynamic properties the subclass added.
     */
    @Override
    protected List<SimpleOperationResult> executeOperation(List<SimpleTrackedData> inputs) {
        return connectorTester.executeExecuteOperationWithTrackedData(inputs);
    }
}
