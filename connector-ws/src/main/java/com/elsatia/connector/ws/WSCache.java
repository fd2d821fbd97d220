/*
 * Caches, per connection key, a parsed WSDL and the web service operations looked up in it. The
 * WSDL is read once on first use, with HTTP basic authentication when the key asks for it, and
 * kept for the cache's lifetime. Operations are memoized by name and protocol. Public accessors
 * are synchronized, so concurrent callers share one definition and one operation map.
 */
package com.elsatia.connector.ws;

import com.elsatia.connector.api.ConnectorException;
import com.elsatia.connector.util.ConnectorCache;
import com.elsatia.model.connector.common.webservices.WebServiceAuthenticationType;
import com.elsatia.model.connector.common.webservices.WebServiceOperation;
import com.elsatia.model.connector.common.webservices.WebServiceProtocol;
import com.elsatia.util.ObjectUtil;
import com.elsatia.webservices.AuthWSDLLocatorImpl;
import com.elsatia.webservices.ProtocolHandler;
import com.elsatia.webservices.SchemaMap;
import com.elsatia.webservices.SchemaModelException;
import com.elsatia.webservices.WSDLUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.xml.WSDLReader;

public class WSCache extends ConnectorCache<WSCache.Key> {

	private Definition _definition;

	/**
	 * Keyed by operation name plus protocol, so one name can map to different operations for
	 * different protocols.
	 */
	private Map<OpKey, WebServiceOperation> _wsOperations = new HashMap<OpKey, WebServiceOperation>();

	public WSCache(Key key) {
		super(key);
	}

	protected String getWsdlUrl() {
		return getKey().getUrl();
	}

	protected Object getUsername() {
		return getKey().getUsername();
	}

	protected Object getPassword() {
		return getKey().getPassword();
	}

	protected Object getAuthType() {
		return getKey().getAuthType();
	}

	public synchronized Definition getDefinition() {
		// A failed read leaves the field null, so the next call tries to read the WSDL again.
		if (_definition == null) {
			try {
				_definition = readWsdl(WSDLUtil.getReader());
			}
			catch (ConnectorException e) {
				// Rethrown unchanged so it is not wrapped a second time by the catch below.
				throw e;
			}
			catch (Exception e) {
				throw new ConnectorException("Unable to read WSDL from URL: " + getWsdlUrl(), e);
			}
		}
		return _definition;
	}

	public synchronized SchemaMap getSchemaMap() throws SchemaModelException {
		// Schemas are loaded again on every call, not cached.
		return WSDLUtil.loadSchemas(getDefinition());
	}

	protected Definition readWsdl(WSDLReader reader) throws WSDLException, IOException {
		// Any auth type other than BASIC reads the URL with no credentials.
		if (getAuthType() == WebServiceAuthenticationType.BASIC) {
			return readBasicAuthWsdl(reader);
		}
		else {
			return reader.readWSDL(getWsdlUrl());
		}
	}

	protected Definition readBasicAuthWsdl(WSDLReader reader) throws WSDLException, IOException {
		return reader.readWSDL(new AuthWSDLLocatorImpl(getWsdlUrl(), getUsername(), getPassword()));
	}

	public synchronized WebServiceOperation getOperation(String operationName, ProtocolHandler protocolHandler) {
		// Cache operations by name and protocol
		OpKey key = new OpKey(operationName, protocolHandler.getProtocol());
		WebServiceOperation wsOperation = _wsOperations.get(key);
		// A null lookup result is stored but still reads back as null, so that name is looked up
		// again next time.
		if (wsOperation == null) {
			wsOperation = WSDLUtil.getWSOperation(getDefinition(), operationName, protocolHandler);
			_wsOperations.put(key, wsOperation);
		}
		return wsOperation;
	}

	public String getTargetNamespace() {
		return getDefinition().getTargetNamespace();
	}

	/**
	 * Identifies a cache entry. The password is part of equals but not of hashCode, so keys that
	 * differ only in password hash alike but select different caches.
	 */
	public static class Key {
		private final String _url;
		private final Object _username;
		private final Object _password;
		private final Object _authType;

		public Key(String url, Object username) {
			this(url, username, null);
		}

		public Key(String url, Object username, Object password) {
			this(url, username, password, null);
		}

		public Key(String url, Object username, Object password, Object authType) {
			_url = url;
			_username = username;
			_password = password;
			_authType = authType;
		}

		public String getUrl() {
			return _url;
		}

		public Object getUsername() {
			return _username;
		}

		public Object getPassword() {
			return _password;
		}

		public Object getAuthType() {
			return _authType;
		}

		@Override
		public int hashCode() {
			// Only url and username feed the hash. Auth type, like the password, affects equals
			// only.
			return ObjectUtil.hashCode(this.getUrl()) ^ ObjectUtil.hashCode(this.getUsername());
		}

		@Override
		public boolean equals(Object o) {
			return this == o
					|| o != null
						&& this.getClass() == o.getClass()
						&& ObjectUtil.equals(this.getUrl(), ((Key) o).getUrl())
						&& ObjectUtil.equals(this.getUsername(), ((Key) o).getUsername())
						&& ObjectUtil.equals(this.getPassword(), ((Key) o).getPassword())
						&& ObjectUtil.equals(this.getAuthType(), ((Key) o).getAuthType());
		}

		@Override
		public String toString() {
			// The password value is masked and never printed.
			return this.getClass().getSimpleName() + "[" + this.getUrl() + (this.getUsername() != null ? "," + this.getUsername() : "") + (this.getPassword() != null ? ", ********" : "") + (this.getAuthType() != null ? ", (" + this.getAuthType() + ")" : "") + "]";
		}
	}

	private static final class OpKey {

		private final String _name;

		private final WebServiceProtocol _protocol;

		public OpKey(String name, WebServiceProtocol protocol) {
			_name = name;
			_protocol = protocol;
		}

		@Override
		public int hashCode() {
			// Protocol is left out of the hash, so one name's entries share a hash and are told
			// apart by equals.
			return ObjectUtil.hashCode(_name);
		}

		@Override
		public boolean equals(Object o) {
			return this == o
					|| (o != null
							&& (getClass() == o.getClass())
							&& ObjectUtil.equals(_name, ((OpKey) o)._name)
							&& _protocol == ((OpKey) o)._protocol);
		}

		@Override
		public String toString() {
			return _name + ":" + _protocol;
		}
	}
}
