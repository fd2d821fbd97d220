package com.elsatia.connector.testutil.junit;

import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.api.QueryFilter;
import com.elsatia.connector.testutil.SimpleOperationResult;

import java.util.List;

/**
 * The base class for JUnit tests that test query operations. A subclass must provide an object type id and the
 * query filter that the query operation will use.
 */
public abstract class QueryOperationTest extends OperationTest {
	
	private final QueryFilter queryFilter;
	
	/**
	 * Uses a default OptionalTestInput, so SUCCESS and non-empty payloads are expected.
	 */
	protected QueryOperationTest(String objectTypeId, QueryFilter queryFilter) {
		super(OperationType.QUERY, objectTypeId);
		this.queryFilter = queryFilter;
	}

	protected QueryOperationTest(String objectTypeId, QueryFilter queryFilter, OptionalTestInput optionalTestInput) {
		super(OperationType.QUERY, objectTypeId, optionalTestInput);
		this.queryFilter = queryFilter;
	}
	
	@Override
	protected List<SimpleOperationResult> executeOperation() {
		// The same filter is used on every run. OperationTest still requires exactly one result.
		return connectorTester.executeQueryOperation(queryFilter);
	}
}
