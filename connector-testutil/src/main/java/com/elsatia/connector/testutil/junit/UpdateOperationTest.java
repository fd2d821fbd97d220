/*
 * Test base for update operations. Every constructor fixes the operation type to UPDATE and passes
 * the stream or string input, plus any optional expectations, on to InputBasedOperationTest.
 */
package com.elsatia.connector.testutil.junit;

import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.testutil.SimpleOperationResult;
import com.elsatia.connector.testutil.SimpleTrackedData;

import java.io.InputStream;
import java.util.List;

public abstract class UpdateOperationTest extends InputBasedOperationTest {
	
	protected UpdateOperationTest(String objectTypeId, InputStream input) {
		super(OperationType.UPDATE, objectTypeId, input);
	}
	
	protected UpdateOperationTest(String objectTypeId, InputStream input, OptionalTestInput optionalTestInput) {
		super(OperationType.UPDATE, objectTypeId, input, optionalTestInput);
	}

	protected UpdateOperationTest(String objectTypeId, String input) {
		super(OperationType.UPDATE, objectTypeId, input);
	}

	/**
	 * Sends the given tracked inputs to the connector tester's update call. The returned list is
	 * what OperationTest then checks for count, status and payloads.
	 */
	@Override
	protected List<SimpleOperationResult> executeOperation(List<SimpleTrackedData> inputs) {
		return connectorTester.executeUpdateOperationWithTrackedData(inputs);
	}
}
