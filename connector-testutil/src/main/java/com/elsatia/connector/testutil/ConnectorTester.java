package com.elsatia.connector.testutil;

import com.elsatia.connector.api.AtomConfig;
import com.elsatia.connector.api.AtomProxyConfig;
import com.elsatia.connector.api.BrowseContext;
import com.elsatia.connector.api.Connector;
import com.elsatia.connector.api.DeleteRequest;
import com.elsatia.connector.api.FilterData;
import com.elsatia.connector.api.GetRequest;
import com.elsatia.connector.api.ObjectData;
import com.elsatia.connector.api.ObjectDefinition;
import com.elsatia.connector.api.ObjectDefinitionRole;
import com.elsatia.connector.api.ObjectDefinitions;
import com.elsatia.connector.api.ObjectIdData;
import com.elsatia.connector.api.ObjectTypes;
import com.elsatia.connector.api.OperationContext;
import com.elsatia.connector.api.OperationRequest;
import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.api.QueryFilter;
import com.elsatia.connector.api.QueryRequest;
import com.elsatia.connector.api.UpdateRequest;
import com.elsatia.restlet.jaxb.JAXBUtil;
import com.elsatia.util.ClassUtil;
import com.elsatia.util.CollectionUtil;
import com.elsatia.util.ObjectUtil;
import com.elsatia.util.StringUtil;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Simple class to run a connector.  Facilitates the creating of context objects, assuming a 
 * constant configuration among contexts, and provides methods to run the main requests, 
 * {@link Operation#execute(OperationRequest, OperationResponse)}, 
 * {@link Browser#getObjectTypes()}, and 
 * {@link Browser#getObjectDefinitions(String, Set)}.
 */
public class ConnectorTester {

	/**
	 * Loaded once per class; every marshalled browse result is validated against this schema.
	 */
	private static final URL BROWSER_SCHEMA = ClassUtil.getResource("com/elsatia/connector/api/browser.xsd");

	private Connector _connector;
	private AtomConfig _config;
	private BrowseContext _browseContext;
	private OperationContext _operationContext;
	private APIVersion _apiVersion;

	public ConnectorTester() {
		// Starts without a connector; set one before any call that requires it, or those calls
		// throw IllegalStateException.
		this(null);
	}
	
	public ConnectorTester(Connector connector) {
		// Defaults to the oldest version, so browsing DELETE profiles fails until setAPIVersion
		// raises it to V_1_0_15 or later.
		this(connector,APIVersion.V_1_0_0);
	}
	
	public ConnectorTester(Connector connector, APIVersion apiVersion) {
		_connector = connector;
		// A config is always present by default, so getRequiredConfig fails only after
		// setConfig(null).
		_config = new SimpleAtomConfig();
		_apiVersion = apiVersion;
	}

	/**
	 * Gets the current value of the atom configuration.
	 * @return the value of the atom configuration.
	 */
    public AtomConfig getConfig() {
		return _config;
	}

    /**
	 * Simple method for setting the maximum number of object types in a profile,
	 * maximum cookie length, and the maximum number of objects per page. Uses {@link SimpleAtomConfig} under
	 * the covers.
	 * @param maxPageSize the maximum size in bytes of the <code>Iterable</code>. Set to zero to disable.
     * @param maxNumObjects the maximum number of objects in an <code>Iterable</code>.
     * @param maxCookieLength the maximum length characters for {@link ObjectDefinition#getCookie()}.
	 * 
	 * @see QueryRequest#getMaxPageSize()
	 * 
	 * @see ObjectDefinition#getCookie()
	 */
	public void setConfig(
			int maxPageSize, 
			int maxNumObjects,
			int maxCookieLength) {
		// Replaces the config object, so a proxy config set earlier is dropped, and contexts
		// already built keep the old config.
		_config = new SimpleAtomConfig(maxPageSize, maxNumObjects,maxCookieLength);
	}

	/**
	 * Simple method for directly setting the atom configuration. Facilitates alternative implementations of 
	 * {@link AtomConfig} for more complex testing. This configuration should not be used for 
	 * {@link BrowseContext#getConfig()} or {@link OperationContext#getConfig()}. Instead those configurations should be
	 * set by {@link #setBrowseContext(BrowseContext)} and {@link #setOperationContext(OperationContext)} respectively.
	 * 
	 * @param newConfig the new configuration for {@link #getConfig()}.
	 */
    public void setConfig(AtomConfig newConfig) {
		_config = newConfig;
	}

	/**
	 * Special method to set the proxy config if it is needed.  Modifies the value of {@link SimpleAtomConfig#getProxyConfig()}.
	 * @param newProxyConfig the value to use for {@link SimpleAtomConfig#setProxyConfig(AtomProxyConfig)}.
	 * @thows IllegalStateException when current configuration is not an instance of <code>SimpleAtomConfig</code>.
	 */
	public void setProxyConfig(AtomProxyConfig newProxyConfig) {
		// Only SimpleAtomConfig supports setting a proxy; any other config, including null, is
		// rejected.
		if (!(_config instanceof SimpleAtomConfig)) {
			throw new IllegalStateException("Can only use setProxyConfig method for SimpleAtomConfig instances.");
		}
		((SimpleAtomConfig) _config).setProxyConfig(newProxyConfig);
	}

	/**
	 * Gets the current value for the browse context.
	 * @return  the value of the browse context.
	 */
	public BrowseContext getBrowseContext() {
		return _browseContext;
	}

	/**
	 * Simple method to create a browse context that uses the properties passed in.  Uses {@link SimpleBrowseContext}.
	 * If the configuration has not been set, throws an <code>IllegalStateException</code>.
	 * 
	 * @param opType the operation type this context is created for, may be <code>null</code>.
     * @param connProps connection properties, may be empty but not <code>null</code>.
     * @param opProps operation properties, may be empty but not <code>null</code>.
	 */
	public void setBrowseContext(final OperationType opType, final Map<String, Object> connProps,
			final Map<String, Object> opProps) {

		// Config and connector are captured now; later setConfig or setConnector calls do not
		// reach this context. The connector may still be null here.
		setBrowseContext(new SimpleBrowseContext(getRequiredConfig(), getConnector(), opType, connProps, opProps));
	}

	/**
	 * Simple method for directly setting the browse context. Facilitates alternative implementations of 
	 * {@link BrowseContext} for more complex testing. 
	 * 
	 * @param newBrowseContext the new context to use.
	 */
	public void setBrowseContext(BrowseContext newBrowseContext) {
		_browseContext = newBrowseContext;
	}

	/**
	 * Gets the current value for the operation context.
	 * @return the value of the operation context.
	 */
	public OperationContext getOperationContext() {
		return _operationContext;
	}

	/**
	 * Simple method to create a operation context that uses the properties passed in.  Uses {@link SimpleOperationContext}.
	 * If the configuration has not been set, throws an <code>IllegalStateException</code>.
	 * 
	 * @param opType the operation type this context is created for.
     * @param connProps connection properties, may be empty but not <code>null</code>.
     * @param opProps operation properties, may be empty but not <code>null</code>.
     * @param objectTypeId the {@link ObjectType#getId()} identifying the object context; never <code>null</code>.
     * @param cookies the {@link ObjectDefinition#getCookie()} by object definition role, never <code>null</code>.
	 */
	public void setOperationContext(final OperationType opType, final Map<String, Object> connProps,
			final Map<String, Object> opProps, final String objectTypeId, final Map<ObjectDefinitionRole, String> cookies) {

		// Same as the browse context: config and connector are captured at creation, and the
		// connector is not checked for null.
		setOperationContext(new SimpleOperationContext(getRequiredConfig(), getConnector(), opType, connProps, opProps,
				objectTypeId, cookies));
	}

	/**
	 * Simple method for directly setting the operation context. Facilitates alternative implementations of 
	 * {@link OperationContext} for more complex testing. 
	 * 
	 * @param newOperationContext the new context to use.
	 */
	public void setOperationContext(OperationContext newOperationContext) {
		_operationContext = newOperationContext;
	}

	/**
	 * Gets the current value for the connector.
	 * @return the value of the connector.
	 */
	public Connector getConnector() {
		return _connector;
	}

	/**
	 * Simple method to set the connector for testing.
	 * 
	 * @param newConnector the new connector to use.
	 */
	public void setConnector(Connector newConnector) {
		_connector = newConnector;
	}
	
	/**
	 * Sets the current version of the API
	 * @param apiVersion the version of the API to use
	 */	
	public void setAPIVersion(APIVersion apiVersion){
		_apiVersion = apiVersion;
	}

	private AtomConfig getRequiredConfig() {
		return getRequiredValue(getConfig(), "atom config");
	}

	private Connector getRequiredConnector() {
		return getRequiredValue(getConnector(), "connector");
	}

	private BrowseContext getRequiredBrowseContext() {
		return getRequiredValue(getBrowseContext(), "browse context");
	}

	private OperationContext getRequiredOperationContext() {
		return getRequiredValue(getOperationContext(), "operation context");
	}

	/**
	 * Shared guard for every required piece; the message names the piece that was missing.
	 */
	private <T> T getRequiredValue(T value, String name) {
		if (value == null) {
			throw new IllegalStateException("must have " + name);
		}
		return value;
	}

    /**
	 * Runs {@link Connector#initialize(AtomContext)} with the current connector and configuration.
	 */
    public void initializeConnector() {
		AtomConfig config = getRequiredConfig();
		// The connector is initialized with a fresh atom context over the current config, not with
		// either stored context.
		getRequiredConnector().initialize(new SimpleAtomContext(config));
	}

	/**
	 * Runs {@link Browser#getObjectTypes()} with the connector and browse context.  Throws an <code>AssertionError</code>
	 * when the result does not match the passed in value.
	 * @param expectedTypeDoc the marshalled version of the {@link ObjectTypes} to test against.
	 */
	public void testBrowseTypes(String expectedTypeDoc) {
		checkResults(expectedTypeDoc, browseTypes());
	}

	/**
	 * Runs {@link Browser#getObjectTypes()} with the connector and browse context. Marshals the <code>ObjectTypes</code>
	 * {@link JAXBUtil} and the 'browser.xsd' schema used to validate the results.
	 * @return  the value of {@link Browser#getObjectTypes()}.
	 */
	public String browseTypes() {
		// Both the browse context and the connector must be set, otherwise an
		// IllegalStateException is thrown before browsing.
		BrowseContext context = getRequiredBrowseContext();
		ObjectTypes types = getRequiredConnector().createBrowser(context).getObjectTypes();
		try {
			StringWriter writer = new StringWriter();
			JAXBUtil.marshal(types, writer, BROWSER_SCHEMA);
			return writer.toString();
		} catch (Exception e) {
			// Marshalling and schema validation errors turn into AssertionError so the test fails
			// instead of erroring.
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs {@link Browser#getObjectDefinitions(String, Set)} with the connector and browse context.  Throws an <code>AssertionError</code>
	 * when the result does not match the passed in value.
	 * @param objTypeId the {@link ObjectType#getId()} for which to retrieve profiles.
	 * @param expectedDefDoc the marshalled version of the {@link ObjectDefinitions} to test against.
	 */
	public void testBrowseProfiles(String objTypeId, String expectedDefDoc) {
		checkResults(expectedDefDoc, browseProfiles(objTypeId));
	}

	/**
	 * Runs {@link Browser#getObjectDefinitions(String, Set)} with the connector and browse context. Marshalls the 
	 * returned value with {@link JAXBUtil}.<p />
	 * 
	 * Throws an <code>AssertionError</code> if the number of roles returned does not match 
	 * {@link OperationType#getSupportedDefinitionRoles()}.
     * Also validates the object cookie used is less than or equal to maximum allowed.
	 * @param objTypeId the {@link ObjectType#getId()} for which to retrieve profiles.
	 * @return the marshalled result of {@link Browser#getObjectDefinitions(String, Set)}.
	 */
	public String browseProfiles(String objTypeId) {
		AtomConfig config = getRequiredConfig();
		BrowseContext context = getRequiredBrowseContext();
		// The browse context must carry an operation type; a null type fails at the role lookups
		// below.
		OperationType opType = context.getOperationType();
		ObjectDefinitions defs = null;
		// DELETE goes through its own path, which checks the API version and rebuilds the
		// definitions.
		if (opType == OperationType.DELETE) {
			defs = getDeleteObjectDefinitions(context, objTypeId, opType.getSupportedDefinitionRoles());
		} else {
			defs =
			        getRequiredConnector().createBrowser(context)
			                .getObjectDefinitions(objTypeId, opType.getSupportedDefinitionRoles());
		}
		// The definition count must lie between the required and supported role counts, inclusive;
		// with 1 required and 2 supported roles, 1 or 2 definitions pass.
		int numDefs = CollectionUtil.size(defs.getDefinitions());
		if (numDefs < opType.getRequiredDefinitionRoles().size() ||
				numDefs > opType.getSupportedDefinitionRoles().size()) {
			throw new AssertionError("Wrong number of profiles " + numDefs + " for given number of roles (minimun "
					+ opType.getRequiredDefinitionRoles().size() + ", maximum "
					+ opType.getSupportedDefinitionRoles().size());
		}
		for (ObjectDefinition def : defs.getDefinitions()) {
			String cookie = def.getCookie();
			// Checked on the cookies as returned, before addEmptyCookies fills in empty ones; with
			// a maximum of 10, an 11-character cookie fails.
			if (StringUtil.length(cookie) > config.getMaxObjectTypeCookieLength()) {
				throw new AssertionError("ObjectDefinition cookie with length " + StringUtil.length(cookie) +
						" is greater than allowed length " + config.getMaxObjectTypeCookieLength());
			}
		}
		try {
			StringWriter writer = new StringWriter();
			// addEmptyCookies changes defs in place before marshalling, so the string differs from
			// what the browser returned.
			JAXBUtil.marshal(addEmptyCookies(defs), writer, BROWSER_SCHEMA);
			return writer.toString();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs {@link GetOperation#execute(GetRequest, OperationResponse)} with the connector and operation context. 
     * Throws an <code>AssertionError</code> when the result does not match passed in values.  See 
     * {@link #testExecuteOperation(OperationRequest, SimpleOperationResponse, OperationType, List)}.
     * <p/>
	 * Note the <code>ObjectData</code> will be tracked ID 0.
	 * @param objectId name or ID of the document to retrieve.
	 * @param expectedResults the expected results from executing the method.
	 * 
	 * @see #testExecuteQueryOperation(QueryFilter, List)
	 */
	public void testExecuteGetOperation(String objectId, List<SimpleOperationResult> expectedResults) {
		checkResults(expectedResults, executeGetOperation(objectId));
	}

	/**
	 * Runs {@link GetOperation#execute(GetRequest, OperationResponse)} with the connector and operation context. 
     * Throws an <code>AssertionError</code> when the result does not match passed in values.  See 
     * {@link #testExecuteGetOperationWithTrackedData(SimpleTrackedData, List)}.
	 * @param input the tracked data to set on the get request.
	 * @param expectedResults the expected results from executing the method.
	 */
	public void testExecuteGetOperationWithTrackedData(SimpleTrackedData input,
			List<SimpleOperationResult> expectedResults) {
		checkResults(expectedResults, executeGetOperationWithTrackedData(input));		
	}

	/**
	 * Runs {@link GetOperation#execute(GetRequest, OperationResponse)} with the connector and operation context. 
     * Creates an {@link SimpleOperationResponse} and returns it {@link OperationResponse#finishPartial()} results.
	 * <p/>
	 * Note the <code>ObjectData</code> will be tracked ID 0.
	 * @param objectId name or ID of the document to retrieve.
	 * @return the result of the get operation.
	 */
	public List<SimpleOperationResult> executeGetOperation(String objectId) {
		// The single input always gets tracked ID 0.
		return executeGetOperationWithTrackedData(new SimpleTrackedData(0, objectId));
	}

	/**
	 * Runs {@link GetOperation#execute(GetRequest, OperationResponse)} with the connector and operation context. 
     * Creates an {@link SimpleOperationResponse} and returns it {@link OperationResponse#finishPartial()} results.
	 * @param input the tracked data to set on the get request.
	 * @return the result of the get operation.
	 */
	public List<SimpleOperationResult> executeGetOperationWithTrackedData(SimpleTrackedData input) {
		SimpleOperationResponse response = new SimpleOperationResponse();
		// Registered with the response before execute, so the response can record a result for
		// this input.
		response.addTrackedData(input);
		GetRequest request = new GetRequest() {

			public ObjectIdData getObjectId() {
				// The same input object is returned on every call.
				return input;
			}
		};
		return executeOperation(request, response, OperationType.GET);		
	}

	/**
	 * Runs {@link QueryOperation#execute(QueryRequest, OperationResponse)}  with the connector and operation context. 
     * Throws an <code>AssertionError</code> when the result does not match passed in values.  See 
     * {@link #testExecuteOperation(OperationRequest, SimpleOperationResponse, OperationType, List)}.
     * <p/>
     * Note the <code>ObjectData</code> will be tracked ID 0.
	 * @param filter the query filter to get executed.
	 * @param expectedResults the expected results from executing the method.
	 * 
	 * @see #testExecuteGetOperation(String, List)
	 */
	public void testExecuteQueryOperation(QueryFilter filter, List<SimpleOperationResult> expectedResults) {
		checkResults(expectedResults, executeQueryOperation(filter));
	}	

	/**
	 * Runs {@link QueryOperation#execute(QueryRequest, OperationResponse)}  with the connector and operation context. 
     * Throws an <code>AssertionError</code> when the result does not match passed in values.  See 
     * {@link #testExecuteOperation(OperationRequest, SimpleOperationResponse, OperationType, List)}.
     * @param input the tracked data furnishing the filter to use.
	 * @param expectedResults the expected results from executing the method.
	 * 
	 * @see #testExecuteGetOperation(String, List)
	 */
	public void testExecuteQueryOperationWithTrackedData(SimpleTrackedData input,
			List<SimpleOperationResult> expectedResults) {
		checkResults(expectedResults, executeQueryOperationWithTrackedData(input));
	}

	/**
	 * Runs {@link QueryOperation#execute(QueryRequest, OperationResponse)}  with the connector and operation context. 
     * Creates an {@link SimpleOperationResponse} and returns it {@link OperationResponse#finishPartial()} results.
     * <p/>
	 * Note the <code>ObjectData</code> will be tracked ID 0.
	 * @param filter the query filter to get executed.
	 * @return result of the query operation.
	 */
	public List<SimpleOperationResult> executeQueryOperation(QueryFilter filter) {
		return executeQueryOperationWithTrackedData(new SimpleTrackedData(0, filter));
	}

	/**
	 * Runs {@link QueryOperation#execute(QueryRequest, OperationResponse)} with the connector and operation context. 
     * Creates an {@link SimpleOperationResponse} and returns it {@link OperationResponse#finishPartial()} results.
	 * @param input the tracked data with the query filter to use.
	 * @return result of the query operation.
	 */
	public List<SimpleOperationResult> executeQueryOperationWithTrackedData(SimpleTrackedData input) {
		SimpleOperationResponse response = new SimpleOperationResponse();
		// Registered before execute, as with get.
		response.addTrackedData(input);
		QueryRequest request = new QueryRequest() {

			public FilterData getFilter() {
				return input;
			}
		};
		return executeOperation(request, response, OperationType.QUERY);
	}

	/**
	 * Runs {@link DeleteOperation#execute(DeleteRequest, OperationResponse)} with the connector and operation context. 
     * Throws an <code>AssertionError</code> when the result does not match passed in values.  See 
     * {@link #testExecuteOperation(OperationRequest, SimpleOperationResponse, OperationType, List)}.
     * <p/>
	 * Note the <code>ObjectData</code> will be tracked ID 0..n where n is the number of elements <code>objectIds</code>.
	 * @param objectIds the names or IDs of documents to delete.
	 * @param expectedResults the expected results from executing the method.
	 */
	public void testExecuteDeleteOperation(List<String> objectIds, List<SimpleOperationResult> expectedResults) {
		checkResults(expectedResults, executeDeleteOperation(objectIds));
	}

	/**
	 * Runs {@link DeleteOperation#execute(DeleteRequest, OperationResponse)} with the connector and operation context. 
     * Throws an <code>AssertionError</code> when the result does not match passed in values.  See 
     * {@link #testExecuteOperation(OperationRequest, SimpleOperationResponse, OperationType, List)}.
	 * @param inputs the tracked data requests to pass to the delete request.
	 * @param expectedResults the expected results from executing the method.
	 */
	public void testExecuteDeleteOperationWithTrackedData(List<SimpleTrackedData> inputs,
			List<SimpleOperationResult> expectedResults) {
		checkResults(expectedResults, executeDeleteOperationWithTrackedData(inputs));		
	}

	/**
	 * Runs {@link DeleteOperation#execute(DeleteRequest, OperationResponse)} with the connector and operation context. 
     * Creates an {@link SimpleOperationResponse} and returns it {@link OperationResponse#finishPartial()} results.
     * <p/>
	 * Note the <code>ObjectData</code> will be tracked ID 0..n where n is the number of elements <code>objectIds</code>.
	 * @param objectIds the names or IDs of documents to delete.
	 * @return result of the delete operation.
	 */
	public List<SimpleOperationResult> executeDeleteOperation(final List<String> objectIds) {
		return executeDeleteOperationWithTrackedData(getData(objectIds));
	}

	/**
	 * Runs {@link DeleteOperation#execute(DeleteRequest, OperationResponse)} with the connector and operation context. 
     * Creates an {@link SimpleOperationResponse} and returns it {@link OperationResponse#finishPartial()} results.
	 * @param inputs the tracked data requests to pass to the delete request.
	 * @return the result of the delete operation.
	 */
	public List<SimpleOperationResult> executeDeleteOperationWithTrackedData(final List<SimpleTrackedData> inputs) {
		SimpleOperationResponse response = new SimpleOperationResponse();
		// Unchecked cast: elements are assumed usable as ObjectIdData and are only checked when
		// the operation reads them.
		final Iterable<ObjectIdData> iter = (Iterable<ObjectIdData>) getTrackedDataIter(response, inputs);
		DeleteRequest request = new DeleteRequest() {

			public Iterator<ObjectIdData> iterator() {
				// Each call walks the same list again, so repeated iteration by the operation sees
				// every input each time.
				return iter.iterator();
			}
		};
		return executeOperation(request, response, OperationType.DELETE);
	}
	
	/**
	 * Runs {@link UpdateOperation#execute(UpdateRequest, OperationResponse)} with the connector and operation context. 
     * Throws an <code>AssertionError</code> when the result does not match passed in values.  See 
     * {@link #testExecuteOperation(OperationRequest, SimpleOperationResponse, OperationType, List)}.
     * <p/>
	 * Note the <code>ObjectData</code> will be tracked ID 0..n where n is the number of elements <code>inputs</code>.
	 * @param inputs the input streams for the update request
	 * @param expectedResults the expected results from executing the method.
	 */
	public void testExecuteUpdateOperation(List<InputStream> inputs,
			List<SimpleOperationResult> expectedResults) {
		checkResults(expectedResults, executeUpdateOperation(inputs, OperationType.UPDATE));
	}

	/**
	 * Runs {@link UpdateOperation#execute(UpdateRequest, OperationResponse)} with the connector and operation context. 
     * Throws an <code>AssertionError</code> when the result does not match passed in values.  See 
     * {@link #testExecuteUpdateOperationWithTrackedData(List, List)}.
	 * @param inputs the tracked data requests to pass to the update request
	 * @param expectedResults the expected results from executing the method.
	 */
	public void testExecuteUpdateOperationWithTrackedData(List<SimpleTrackedData> inputs,
			List<SimpleOperationResult> expectedResults) {
		checkResults(expectedResults, executeUpdateOperationWithTrackedData(inputs,OperationType.UPDATE));
	}
	
	/**
	 * Runs {@link UpdateOperation#execute(UpdateRequest, OperationResponse)} with the connector and operation context. 
     * Creates an {@link SimpleOperationResponse} and returns it {@link OperationResponse#finishPartial()} results.
     * <p/>
	 * Note the <code>ObjectData</code> will be tracked ID 0..n where n is the number of elements <code>inputs</code>.
	 * @param inputs the input streams for the update request
	 * @return result of the update operation.
	 */
	public List<SimpleOperationResult> executeUpdateOperation(List<InputStream> inputs) {
		return executeUpdateOperation(inputs, OperationType.UPDATE);
	}

	/**
	 * Runs {@link UpdateOperation#execute(UpdateRequest, OperationResponse)} with the connector and operation context. 
     * Creates an {@link SimpleOperationResponse} and returns it {@link OperationResponse#finishPartial()} results.
	 * @param inputs the tracked data requests to pass to the update request
	 * @return result of the update operation.
	 */
	public List<SimpleOperationResult> executeUpdateOperationWithTrackedData(final List<SimpleTrackedData> inputs) {
		return executeUpdateOperationWithTrackedData(inputs,OperationType.UPDATE);
	}
	

	/**
	 * Runs {@link UpdateOperation#execute(UpdateRequest, OperationResponse)} with the connector and operation context. 
     * Throws an <code>AssertionError</code> when the result does not match passed in values.  See 
     * {@link #testExecuteOperation(OperationRequest, SimpleOperationResponse, OperationType, List)}.
     * <p/>
	 * Note the <code>ObjectData</code> will be tracked ID 0..n where n is the number of elements <code>inputs</code>.
	 * @param inputs the input streams for the create request
	 * @param expectedResults the expected results from executing the method.
	 */
	public void testExecuteCreateOperation(List<InputStream> inputs,
			List<SimpleOperationResult> expectedResults) {
		checkResults(expectedResults, executeUpdateOperation(inputs, OperationType.CREATE));
	}

	/**
	 * Runs {@link UpdateOperation#execute(UpdateRequest, OperationResponse)} with the connector and operation context. 
     * Throws an <code>AssertionError</code> when the result does not match passed in values.  See 
     * {@link #testExecuteCreateOperationWithTrackedData(List, List)}.
	 * @param inputs the tracked data requests to pass to the create request
	 * @param expectedResults the expected results from executing the method.
	 */
	public void testExecuteCreateOperationWithTrackedData(List<SimpleTrackedData> inputs,
			List<SimpleOperationResult> expectedResults) {
		checkResults(expectedResults, executeUpdateOperationWithTrackedData(inputs,OperationType.CREATE));
	}

	/**
	 * Runs  {@link UpdateOperation#execute(UpdateRequest, OperationResponse)} with the connector and operation context. 
     * Creates an {@link SimpleOperationResponse} and returns it {@link OperationResponse#finishPartial()} results.
     * <p/>
	 * Note the <code>ObjectData</code> will be tracked ID 0..n where n is the number of elements <code>inputs</code>.
	 * @param inputs the input streams for the create request
	 * @return result of the create operation.
	 */
	public List<SimpleOperationResult> executeCreateOperation(List<InputStream> inputs) {
		return executeUpdateOperation(inputs, OperationType.CREATE);
	}

	/**
	 * Runs  {@link UpdateOperation#execute(UpdateRequest, OperationResponse)} with the connector and operation context. 
     * Creates an {@link SimpleOperationResponse} and returns it {@link OperationResponse#finishPartial()} results.
	 * @param inputs the tracked data requests to pass to the create request
	 * @return result of the create operation.
	 */
	public List<SimpleOperationResult> executeCreateOperationWithTrackedData(final List<SimpleTrackedData> inputs) {
		return executeUpdateOperationWithTrackedData(inputs,OperationType.CREATE);
	}
	
	/**
	 * Runs {@link UpdateOperation#execute(UpdateRequest, OperationResponse)} with the connector and operation context. 
     * Throws an <code>AssertionError</code> when the result does not match passed in values.  See 
     * {@link #testExecuteOperation(OperationRequest, SimpleOperationResponse, OperationType, List)}.
     * <p/>
	 * Note the <code>ObjectData</code> will be tracked ID 0..n where n is the number of elements <code>inputs</code>.
	 * @param inputs the input streams for the upsert request
	 * @param expectedResults the expected results from executing the method.
	 */
	public void testExecuteUpsertOperation(List<InputStream> inputs,
			List<SimpleOperationResult> expectedResults) {
		checkResults(expectedResults, executeUpdateOperation(inputs, OperationType.UPSERT));
	}

	/**
	 * Runs {@link UpdateOperation#execute(UpdateRequest, OperationResponse)} with the connector and operation context. 
     * Throws an <code>AssertionError</code> when the result does not match passed in values.  See 
     * {@link #testExecuteUpsertOperationWithTrackedData(List, List)}.
	 * @param inputs the tracked data requests to pass to the upsert request
	 * @param expectedResults the expected results from executing the method.
	 */
	public void testExecuteUpsertOperationWithTrackedData(List<SimpleTrackedData> inputs,
			List<SimpleOperationResult> expectedResults) {
		checkResults(expectedResults, executeUpdateOperationWithTrackedData(inputs,OperationType.UPSERT));
	}

	/**
	 * Runs {@link UpdateOperation#execute(UpdateRequest, OperationResponse)} with the connector and operation context. 
     * Creates an {@link SimpleOperationResponse} and returns it {@link OperationResponse#finishPartial()} results.
     * <p/>
	 * Note the <code>ObjectData</code> will be tracked ID 0..n where n is the number of elements <code>inputs</code>.
	 * @param inputs the input streams for the upsert request
	 * @return result of the upsert operation
	 */
	public List<SimpleOperationResult> executeUpsertOperation(List<InputStream> inputs) {
		return executeUpdateOperation(inputs, OperationType.UPSERT);
	}

	/**
	 * Runs {@link UpdateOperation#execute(UpdateRequest, OperationResponse)} with the connector and operation context. 
     * Creates an {@link SimpleOperationResponse} and returns it {@link OperationResponse#finishPartial()} results.
	 * @param inputs the tracked data requests to pass to the upsert request
	 * @return result of the upsert operation.
	 */
	public List<SimpleOperationResult> executeUpsertOperationWithTrackedData(final List<SimpleTrackedData> inputs) {
		return executeUpdateOperationWithTrackedData(inputs,OperationType.UPSERT);
	}
	
	/**
	 * Runs {@link UpdateOperation#execute(UpdateRequest, OperationResponse)} with the connector and operation context. 
     * Throws an <code>AssertionError</code> when the result does not match passed in values.  See 
     * {@link #testExecuteUpdateOperation(List, List)}.
	 * @param inputs the input streams for the execute request
	 * @param expectedResults the expected results from executing the method.
	 */
	public void testExecuteExecuteOperation(List<InputStream> inputs,
			List<SimpleOperationResult> expectedResults) {
		checkResults(expectedResults, executeUpdateOperation(inputs,OperationType.EXECUTE));
	}
	
	/**
	 * Runs {@link UpdateOperation#execute(UpdateRequest, OperationResponse)} with the connector and operation context. 
     * Creates an {@link SimpleOperationResponse} and returns it {@link OperationResponse#finishPartial()} results.
     * @param inputs the input streams for the execute request
	 * @return result of the execute operation.
	 */
	public List<SimpleOperationResult> executeExecuteOperation(List<InputStream> inputs) {
		return executeUpdateOperation(inputs, OperationType.EXECUTE);
	}

	/**
	 * Runs {@link UpdateOperation#execute(UpdateRequest, OperationResponse)} with the connector and operation context. 
     * Creates an {@link SimpleOperationResponse} and returns it {@link OperationResponse#finishPartial()} results.
	 * @param inputs the tracked data requests to pass to the execute request
	 * @return result of the execute operation.
	 */
	public List<SimpleOperationResult> executeExecuteOperationWithTrackedData(List<SimpleTrackedData> inputs) {
		return executeUpdateOperationWithTrackedData(inputs,OperationType.EXECUTE);
	}
	
	/**
	 * Runs {@link Operation#execute(OperationRequest, OperationResponse)} from <code>connector</code> with the passed in 
	 * arguments, and then compares the expected results to the result from <code>executeOperation</code> 
	 * {@link SimpleOperationResponse#getResults()}. <p />
	 * 
	 * Throws an <code>AssertionError</code> when the actual results from 
	 * {@link SimpleOperationResponse#getResults()} does not match the expected results.<p /> 
	 * 
	 * Calls {@link #executeOperation(OperationRequest, SimpleOperationResponse, OperationType)} to run test.
	 *  
	 * @param request the <code>OperationRequest</code> passed into <code>execute</code>.
	 * @param response the <code>OperationResponse</code> passed into <code>execute</code>.
	 * @param expectedType expected result of the operation type.
	 * @param expectedResults the expected results from executing the method.
	 */
	public void testExecuteOperation(OperationRequest request, SimpleOperationResponse response,
			OperationType expectedType, List<SimpleOperationResult> expectedResults) {
		checkResults(expectedResults, executeOperation(request, response,expectedType));
	}

	/**
	 * Runs {@link Operation#execute(OperationRequest, OperationResponse)} from <code>connector</code> with the passed in 
	 * arguments, and returns the results from {@link SimpleOperationResponse#getResults()}. <p />
	 * 
	 * Passes any <code>Throwable</code> raised by the execution 
	 * to {@link SimpleOperationResponse#close(Throwable)}. Compares <code>expectedType</code> with
	 * {@link OperationContext#getOperationType()} and throws an <code>IllegalArgumentException</code>
	 * if the values do not match.
	 *  
	 * @param request the <code>OperationRequest</code> passed into <code>execute</code>.
	 * @param response the <code>OperationResponse</code> passed into <code>execute</code>.
	 * @param expectedType expected result of the operation type.
	 * @return the list of results from executing the operation.
	 */
	public List<SimpleOperationResult> executeOperation(OperationRequest request, SimpleOperationResponse response,
			OperationType expectedType) {
		OperationContext context = getRequiredOperationContext();
		// The context type must equal the type this request is built for; a mismatch throws before
		// the connector is touched.
		if (expectedType != context.getOperationType()) {
			throw new IllegalArgumentException(context.getOperationType() 
					+ " wrong operation type for execution, expected " + expectedType);
		}
		Connector connector = getRequiredConnector();
		// Stays null on success, so close receives null unless execute threw.
		Throwable failure = null;
		try {
			connector.createOperation(context).execute(request, response);
		} catch (Throwable t) {
			// Recorded before rethrowing so the finally block can hand it to close; the original
			// throwable propagates unchanged.
			failure = t;
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			} else {
				throw (Error) t;
			}
		} finally {
			// Runs on both success and failure, so the response is always closed before results
			// are read or the error escapes.
			response.close(failure);
		}
		// Read after close, so the results reflect the closed response.
		return response.getResults();
	}

	private List<SimpleOperationResult> executeUpdateOperation(List<InputStream> inputs, OperationType expectedType) {
		// Inputs get tracked IDs 0..n-1 in list order before the shared update path runs.
		return executeUpdateOperationWithTrackedData(getData(inputs),expectedType);
	}
	
	private List<SimpleOperationResult> executeUpdateOperationWithTrackedData(final List<SimpleTrackedData> inputs,OperationType expectedType) {
		SimpleOperationResponse response = new SimpleOperationResponse();
		// Unchecked cast, as in delete: elements are only checked as ObjectData when read.
		final Iterable<ObjectData> iter = (Iterable<ObjectData>) getTrackedDataIter(response, inputs);
		UpdateRequest request = new UpdateRequest() {

			public Iterator<ObjectData> iterator() {
				return iter.iterator();
			}
		};
		return executeOperation(request, response,expectedType);
	}

	private ObjectDefinitions getDeleteObjectDefinitions(BrowseContext context, String objTypeId,
			Collection<ObjectDefinitionRole> roles) {
		// Relies on enum declaration order: V_1_0_14 and earlier throw, V_1_0_15 and later browse.
		if(_apiVersion.ordinal() < APIVersion.V_1_0_15.ordinal()){
			throw new IllegalArgumentException("delete profiles are handled internally by the atom");
		}
		ObjectDefinitions defs =
		        getRequiredConnector().createBrowser(context).getObjectDefinitions(objTypeId, roles);
		// Changed in place below, so the browser must return a modifiable list.
		List<ObjectDefinition> defList = defs.getDefinitions();
		// Position 0 is taken as the input definition and position 1 as the output definition;
		// anything after them is discarded.
		ObjectDefinition inputDef = CollectionUtil.get(defList, 0);
		ObjectDefinition outputDef = CollectionUtil.get(defList, 1);
		// Only the cookie of the browsed input definition is kept; its schemas are dropped. A null
		// input definition still yields an empty input definition.
		ObjectDefinition realInputDef = new ObjectDefinition();
		if (inputDef != null) {
			realInputDef.setCookie(inputDef.getCookie());
		}
		defList.clear();
		defList.add(realInputDef);
		if (outputDef != null) {
			defList.add(outputDef);
		}
		return defs;
	}

	private static void checkResults(Object expectedResults, Object foundResults) {
		// Exact equals comparison; for marshalled documents, whitespace and attribute order must
		// match too.
		if (!ObjectUtil.equals(expectedResults, foundResults)) {
			throw new AssertionError(createMessage(expectedResults, foundResults));
		}
	}

	private static List<SimpleTrackedData> getData(List<?> inputs) {
		List<SimpleTrackedData> data = new ArrayList<SimpleTrackedData>();
		// IDs follow list order: three inputs become IDs 0, 1 and 2. An empty list yields no
		// tracked data.
		int index = 0;
		for (Object input : inputs) {
			data.add(new SimpleTrackedData(index++, input));
		}
		return data;
	}

	private static Iterable<?> getTrackedDataIter(SimpleOperationResponse response, List<SimpleTrackedData> inputs) {
		// Every input is registered before the operation runs, so results can be matched to
		// tracked IDs.
		for (SimpleTrackedData input : inputs) {
			response.addTrackedData(input);
		}
		// Returned with a wildcard so callers can cast it to the element type they need.
		return inputs;
	}

	private static String createMessage(Object expected, Object found) {
		try (Formatter fmt = new Formatter()) {
			// %n puts each value on its own lines, which makes multi-line documents easier to
			// compare.
			fmt.format("Expected '%n%s%n' but was '%n%s%n'", expected, found);
			return fmt.toString();
		}
	}

    /**
     * Method will examine each {@link ObjectDefinition} in <code>defs</code> and add
     * an empty cookie if the schema information and the cookie are missing. <p /> 
     * 
     * Changes the passed in value (side-effect).
     * 
     * @param defs the definitions to modify.
     * @return modified value of <code>defs</code>.
     */
	private static ObjectDefinitions addEmptyCookies(ObjectDefinitions defs) {
		// Null defs or a null definition list are passed through unchanged.
		if (defs == null || defs.getDefinitions() == null) {
			return defs;
		}
		for (ObjectDefinition def : defs.getDefinitions()) {
			// Only definitions with no schema of any kind and no cookie get an empty cookie.
			// getExtraSchemaList() must not return null here.
			if ((def.getSchema() == null) && def.getCookie() == null && def.getExtraSchemas() == null &&
					def.getExtraSchemaList().isEmpty() && def.getJsonSchema() == null) {
				def.setCookie("");
			}
		}
		return defs;
	}
}
