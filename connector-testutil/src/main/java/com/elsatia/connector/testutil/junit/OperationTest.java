/*
 * Runs one connector operation as a JUnit test. The constructor fixes the operation type, object
 * type id and expected outcome, and prepareForOperation loads the type and id into the shared test
 * context before each test. testOperation then runs the subclass's executeOperation and checks the
 * results. When the context needs cookies, they are fetched once per object type and operation
 * type by browsing the profile, and kept in a static map for later tests. Subclasses may override
 * afterOperation to add their own checks.
 */
package com.elsatia.connector.testutil.junit;

import com.elsatia.connector.api.ObjectDefinitionRole;
import com.elsatia.connector.api.OperationStatus;
import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.testutil.SimpleOperationResult;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public abstract class OperationTest extends ConnectorTest {
	
	/**
	 * Static, so cookies are shared by all subclasses in the JVM. The key is the object type id
	 * followed by the operation type, as for the browsed profiles.
	 */
	private static ConcurrentMap<String,String> cookieJar = new ConcurrentHashMap<String,String>();

	/**
	 * testOperation requires every operation to return exactly this many results.
	 */
	protected static final int EXPECTED_RESULT_COUNT = 1;
	
	private final OperationType operationType;
	private final String objectTypeId;
	private final OperationStatus expectedOperationStatus;
	private final boolean expectedEmptyPayloads;
	
	protected OperationTest(OperationType operationType, String objectTypeId) {
		this(operationType, objectTypeId, new OptionalTestInput());
	}
	
	/**
	 * OptionalTestInput defaults to expecting a SUCCESS status and non-empty payloads.
	 */
	protected OperationTest(OperationType operationType, String objectTypeId, OptionalTestInput optionalTestInput) {
		this.operationType = operationType;
		this.objectTypeId = objectTypeId;
		this.expectedOperationStatus = optionalTestInput.getOperationStatus();
		this.expectedEmptyPayloads = optionalTestInput.isEmptyPayloadsExpected();
	}
	
	@Before
	public final void prepareForOperation() {
		testContext.setOperationType(operationType);
		testContext.setObjectTypeId(objectTypeId);
		// Both roles get the same cookie, taken from the first definition of the browsed profile.
		if (testContext.isCookieRequired()) {
			addCookieToContext(objectTypeId, ObjectDefinitionRole.INPUT);
			addCookieToContext(objectTypeId, ObjectDefinitionRole.OUTPUT);
		}
	}
	
	@Test
	public final void testOperation() throws Exception {
		List<SimpleOperationResult> results = executeOperation();
		Assert.assertNotNull("null results", results);
		Assert.assertEquals("result count", EXPECTED_RESULT_COUNT, results.size());
		for (SimpleOperationResult result : results) {
			Assert.assertEquals(expectedOperationStatus, result.getStatus());
			// Payload emptiness must match the expectation exactly, so with the defaults a result
			// that has no payloads fails.
			Assert.assertEquals("empty payloads", Boolean.valueOf(expectedEmptyPayloads), Boolean.valueOf(result.getPayloads().isEmpty()));
			for (byte[] bytes : result.getPayloads()) {
				Assert.assertNotNull("null payload", bytes);
			}		
		}
		afterOperation(results);
	}

	/**
	 * testOperation calls this only after asserting a single result, so the first element exists.
	 */
	protected void afterOperation(List<SimpleOperationResult> results) throws Exception {
		// By default just check the first result.
		afterOperation(results.get(0));
	}
	
	protected void afterOperation(SimpleOperationResult result) throws Exception {
		// By default do nothing.
	}
	
	private void addCookieToContext(String objectTypeId, ObjectDefinitionRole role) {
		// A cookie already in the context for this role is kept. Otherwise the jar is consulted,
		// keyed by the object type id joined to the operation type, and the profile is browsed
		// only on a miss.
		if( ! testContext.hasCookie(role)) { 
			String cookie = cookieJar.get(objectTypeId + testContext.getOperationType());
			if (cookie == null) { 
				cookie = browseProfile(objectTypeId, testContext.getOperationType()).getDefinitions().get(0).getCookie();
				cookieJar.put(objectTypeId + testContext.getOperationType(), cookie);
			}
			testContext.addCookie(role, cookie);
		}
	}

	protected abstract List<SimpleOperationResult> executeOperation();
}
