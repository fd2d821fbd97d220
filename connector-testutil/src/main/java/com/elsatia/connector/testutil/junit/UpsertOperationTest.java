/*
 * Test base for upsert operations. Every constructor fixes the operation type to UPSERT and passes
 * the stream or string input, plus any optional expectations, on to InputBasedOperationTest.
 */
package com.elsatia.connector.testutil.junit;

import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.testutil.SimpleOperationResult;
import com.elsatia.connector.testutil.SimpleTrackedData;

import java.io.InputStream;
import java.util.List;

public abstract class UpsertOperationTest extends InputBasedOperationTest {
	
	protected UpsertOperationTest(String objectTypeId, InputStream input) {
		super(OperationType.UPSERT, objectTypeId, input);
	}
	
	protected UpsertOperationTest(String objectTypeId, InputStream input, OptionalTestInput optionalTestInput) {
		super(OperationType.UPSERT, objectTypeId, input, optionalTestInput);
	}

	protected UpsertOperationTest(String objectTypeId, String input) {
		super(OperationType.UPSERT, objectTypeId, input);
	}

	/**
	 * Sends the given tracked inputs to the connector tester's upsert call. The returned list is
	 * what OperationTest then checks for count, status and payloads.
	 */
	@Override
	protected List<SimpleOperationResult> executeOperation(List<SimpleTrackedData> inputs) {
		return connectorTester.executeUpsertOperationWithTrackedData(inputs);
	}
}
