package com.elsatia.connector.testutil;

import com.elsatia.connector.api.BrowseContext;
import com.elsatia.connector.api.Connector;
import com.elsatia.connector.api.ObjectDefinitionRole;
import com.elsatia.connector.api.OperationContext;
import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.api.PayloadMetadata;
import com.elsatia.connector.api.PrivateKeyStore;
import com.elsatia.connector.api.PropertyMap;
import com.elsatia.connector.api.PublicKeyStore;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.net.ssl.SSLContext;

/**
 * Extensible test context that auto-creates the connector and provides a {@link BrowseContext}.
 * Additional connection and operation properties can be added to each context.
 * 
 * @see ConnectorTester
 */
public abstract class ConnectorTestContext extends SimpleAtomContext implements OperationContext {
	/**
	 * Created once per context in the constructor, so every browse and operation on this context
	 * shares one connector instance.
	 */
	private final Connector connector;
	/**
	 * Holds at most one cookie per role; a second addCookie for the same role replaces the first.
	 */
	private final Map<ObjectDefinitionRole, String> cookies =
	        new EnumMap<ObjectDefinitionRole, String>(ObjectDefinitionRole.class);
	private final List<String> selectedFields;
	private final ConcurrentMap<Object, Object> connectorCache;
	private final PropertyMap connectionProperties;
	private final PropertyMap operationProperties;
	private final BrowseContext browseContext;
	private boolean cookieRequired;
	private OperationType operationType;
	private String customOperationType;
	private String objectTypeId;

	/**
	 * Creates a new {@code ConnectorTestContext}
	 */
	public ConnectorTestContext() {
		// Each test context gets its own default configuration; the wrapped browse context below
		// reuses this same config object.
		super(new SimpleAtomConfig());

		selectedFields = new ArrayList<String>();
		connectorCache = new ConcurrentHashMap<Object, Object>();
		connectionProperties = new MutablePropertyMap();
		operationProperties = new MutablePropertyMap();

		// getConnectorClass() is called from this constructor, before any subclass field
		// initializers have run, so an override must not rely on subclass instance fields.
		try{
			// Needs an accessible no-argument constructor; any failure, including checked
			// reflection exceptions, surfaces as an unchecked RuntimeException.
			connector = getConnectorClass().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Built last, once the connector and property maps are assigned, because the wrapper reads
		// them back through this context.
		browseContext = new WrappedContext(this);
	}

	/**
	 * Returns the current version of the API
	 * 
	 * @return the current version of the API
	 */
	public APIVersion getAPIVersion(){
		// Fixed value, independent of any version handed to ConnectorTester.
		return APIVersion.V_1_1_14;
	}
	
	/**
	 * Returns the connector to get tested. The connector was auto-created at
	 * construction and is of the same class as returned by {@link #getConnectorClass()}.
	 * 
	 * @return the connector to get tested.
	 */
	public Connector getConnector() {
		return connector;
	}

    /**
     * Live map, not a copy: entries added through addToCache are visible here and through the
     * browse context.
     */
    public ConcurrentMap<Object, Object> getConnectorCache() {
		return connectorCache;
	}

	@Override
    public OperationType getOperationType() {
		return operationType;
	}

	/**
	 * Returns the type of operation that the connector should be testing
	 * for.
	 * @return the type of operation that the connector should be testing for.
	 */
	public String getCustomOperationType() {
		return customOperationType;
	}

    public PropertyMap getConnectionProperties() {
		return connectionProperties;
	}

    public PropertyMap getOperationProperties() {
		return operationProperties;
	}

	/**
	 * Returns the ID of the object which should be tested. This ID should be within the connector.
	 * @return the ID of the object which should be tested.
	 */
	public String getObjectTypeId() {
		return objectTypeId;
	}

    /**
     * Returns null both when no cookie was added for the role and when null was added; use
     * hasCookie to tell these apart.
     */
    public String getObjectDefinitionCookie(ObjectDefinitionRole role) {
		return cookies.get(role);
	}

	/**
	 * Returns the fields that are selected.
	 * @return the fields that are selected.
	 */
	public List<String> getSelectedFields() {
		// Live list: fields added later with addSelectableField show up in a list obtained
		// earlier.
		return selectedFields;
	}

    public PayloadMetadata createMetadata() {
		return new SimplePayloadMetadata();
	}

    public SSLContext getSSLContext(PublicKeyStore publicKeyStore, PrivateKeyStore privateKeyStore)
			throws GeneralSecurityException {
		// Delegates to the wrapped browse context, so SSL setup uses the shared atom config.
		return browseContext.getSSLContext(publicKeyStore, privateKeyStore);
	}

	/**
	 * Returns the context to use when browsing.
	 * @return the context to use when browsing.
	 */
	public BrowseContext getBrowseContext() {
		return browseContext;
	}

	/**
	 * Sets the type of operation that the connector should be testing for.
	 * @param operationType The type of operation that the connector should be testing for.
	 */
	public void setOperationType(OperationType operationType) {
		this.operationType = operationType;
	}

	/**
	 * Sets the type of operation that the connector should be testing for.
	 * @param customOperationType The type of operation that the connector should be testing for.
	 */
	public void setOperationCustomType(String customOperationType) {
		// Stored separately from operationType; setting one does not change the other.
		this.customOperationType = customOperationType;
	}

	/**
	 * Sets the ID of the object which should be tested. This ID should be within the connector.
	 * @param objectTypeId The ID of the object which should be tested.
	 */
	public void setObjectTypeId(String objectTypeId) {
		this.objectTypeId = objectTypeId;
	}

	/**
	 * Returns whether the object definition cookie is available.
	 * @param role The object definition role for which the cookie is being used.
	 * @return Whether the object definition cookie is available.
	 */
	public boolean hasCookie(ObjectDefinitionRole role) {
		return cookies.containsKey(role);
	}

	/**
	 * Adds the object definition cookie key-value pair.
	 * @param role The object definition role for which the cookie is used.
	 * @param cookie The object definition cookie value to use <code>cookie</code>.
	 */
	public void addCookie(ObjectDefinitionRole role, String cookie) {
		cookies.put(role, cookie);
	}

	/**
	 * Adds to cache.
	 * @param key The cache's key
	 * @param value The cache's value.
	 */
	public void addToCache(Object key, Object value) {
		// ConcurrentHashMap rejects null keys and null values with a NullPointerException.
		connectorCache.put(key, value);
	}

	/**
	 * Adds the connection property key-value pair.
	 * @param key The property's ID.
	 * @param value The property's value.
	 */
	public void addConnectionProperty(String key, Object value) {
		connectionProperties.put(key, value);
	}

	/**
	 * Adds the operation property key-value pair.
	 * @param key The property's ID.
	 * @param value The property's value.
	 */
	public void addOperationProperty(String key, Object value) {
		operationProperties.put(key, value);
	}

	/**
	 * Adds the field specified.
	 * @param field The field to add.
	 */
	public void addSelectableField(String field) {
		selectedFields.add(field);
	}

	/**
	 * Returns whether the cookie is required for the test case
	 * @return whether the cookie is required for the test case
	 */
	public boolean isCookieRequired() {
		return cookieRequired;
	}

	/**
	 * Sets whether the cookie is required for the test case
	 * @param cookieRequired Indicates whether the cookie is required for the test case
	 */
	public void setCookieRequired(boolean cookieRequired) {
		this.cookieRequired = cookieRequired;
	}

	/**
	 * Returns the class that the {@link #connector} will be created from.
	 * 
	 * @return the class to create the connector.
	 */
	protected abstract Class<? extends Connector> getConnectorClass();

	/**
	 * BrowseContext view over the outer context that reads every value live on each call, so
	 * changes made after construction are seen when browsing.
	 */
	private class WrappedContext extends SimpleAtomContext implements BrowseContext {
		private final ConnectorTestContext context;

		public WrappedContext(ConnectorTestContext context) {
			// Shares the outer config object instead of building a new one, so both contexts see
			// the same settings.
			super(context.getConfig());
			this.context = context;
		}

		public Connector getConnector() {
			return context.getConnector();
		}

		public ConcurrentMap<Object, Object> getConnectorCache() {
			return context.getConnectorCache();
		}

		@Override
		public OperationType getOperationType() {
			return context.getOperationType();
		}

		public String getCustomOperationType() {
			return context.getCustomOperationType();
		}

		public PropertyMap getConnectionProperties() {
			return context.getConnectionProperties();
		}

		public PropertyMap getOperationProperties() {
			return context.getOperationProperties();
		}

		@Override
		public SSLContext getSSLContext(PublicKeyStore publicKeyStore, PrivateKeyStore privateKeyStore)
				throws GeneralSecurityException {
			// Built from this wrapper's config, which is the outer context's config.
			return createSSLContext(publicKeyStore, privateKeyStore);
		}
	}
}
