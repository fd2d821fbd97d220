/*
 * Collects the optional expectations for an operation test. Each with method sets one value and
 * returns the same instance for chaining. Values left unset stay at a SUCCESS status with
 * non-empty payloads expected.
 */
package com.elsatia.connector.testutil.junit;

import com.elsatia.connector.api.OperationStatus;

public class OptionalTestInput {
	
	private OperationStatus _operationStatus = OperationStatus.SUCCESS;
	private boolean _emptyPayloadsExpected = false;
	
	public OptionalTestInput withOperationStatus(OperationStatus operationStatus) {
		_operationStatus = operationStatus;
		return this;
	}
	
	public OptionalTestInput withEmptyPayloadsExpected(boolean emptyPayloadsExpected) {
		_emptyPayloadsExpected = emptyPayloadsExpected;
		return this;
	}

	public OperationStatus getOperationStatus() {
		return _operationStatus;
	}

	public boolean isEmptyPayloadsExpected() {
		return _emptyPayloadsExpected;
	}
}
