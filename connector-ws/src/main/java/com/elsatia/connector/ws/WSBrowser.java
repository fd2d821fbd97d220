/*
 * Builds the object types and object definitions that describe a web service for the connector's
 * execute operation; any other operation type raises UnsupportedOperationException. Each WSDL
 * operation becomes one object type, and the WSDL and its schemas come from the connection's
 * cache. For a chosen operation, getObjectDefinitions(op, roles, map) first names the request and
 * response root elements, using a SOAP envelope, an RPC wrapper element or the message's body
 * part. That naming may change the root schema or add elements to the schema map. The resulting
 * schemas, plus a serialized copy of the operation as a cookie, go into input and output
 * definitions. Response schema changes go through SchemaMapHolder, which clones the map before
 * changing its root, so the request map keeps its own root.
 */
package com.elsatia.connector.ws;

import com.elsatia.connector.api.ConnectorException;
import com.elsatia.connector.api.ExtraSchema;
import com.elsatia.connector.api.ObjectDefinition;
import com.elsatia.connector.api.ObjectDefinitionRole;
import com.elsatia.connector.api.ObjectDefinitions;
import com.elsatia.connector.api.ObjectType;
import com.elsatia.connector.api.ObjectTypes;
import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.util.BaseBrowser;
import com.elsatia.model.connector.common.webservices.WebServiceBindingOperation;
import com.elsatia.model.connector.common.webservices.WebServiceBindingStyle;
import com.elsatia.model.connector.common.webservices.WebServiceOperation;
import com.elsatia.model.connector.common.webservices.WebServiceParameter;
import com.elsatia.model.connector.common.webservices.WebServiceParameterList;
import com.elsatia.model.connector.common.webservices.WebServiceProtocol;
import com.elsatia.restlet.jaxb.JAXBUtil;
import com.elsatia.util.CollectionUtil;
import com.elsatia.util.DOMUtil;
import com.elsatia.util.ObjectUtil;
import com.elsatia.util.StringUtil;
import com.elsatia.webservices.ProtocolHandler;
import com.elsatia.webservices.SchemaMap;
import com.elsatia.webservices.SchemaModelException;
import com.elsatia.webservices.SchemaModelUtil;
import com.elsatia.webservices.WSDLUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import org.jdom.Document;
import org.w3c.dom.Element;

public class WSBrowser extends BaseBrowser {

	/**
	 * Set on each getObjectDefinitions call and kept afterwards for subclasses to read.
	 */
	private String _objectTypeId;
	/**
	 * Resolved once from the first WSDL passed in, then reused for every later call.
	 */
	private ProtocolHandler _protocolHandler;

	public WSBrowser(WSConnection conn) {
		super(conn);
	}

	protected ProtocolHandler getProtocolHandler(Definition wsdl) {
		// Once set, later calls return the stored handler and ignore their wsdl argument.
		if (_protocolHandler == null) {
			setProtocolHandler(WSDLUtil.getProtocolHandler(wsdl));
		}
		return _protocolHandler;
	}

	protected void setProtocolHandler(ProtocolHandler protocolHandler) {
		_protocolHandler = protocolHandler;
	}

	@Override
	public WSConnection getConnection() {
		return (WSConnection) super.getConnection();
	}

	protected String getObjectTypeId() {
		return _objectTypeId;
	}

	protected void setObjectTypeId(String newObjectTypeId) {
		_objectTypeId = newObjectTypeId;
	}

	@Override
	public ObjectTypes getObjectTypes() {
		if (getContext().getOperationType() == OperationType.EXECUTE) {
			return getExecuteObjectTypes();
		}
		return getOtherObjectTypes();
	}

	protected ObjectTypes getExecuteObjectTypes() {
		ObjectTypes types = new ObjectTypes();
		// Names come back already sorted, so the types are listed alphabetically.
		for (String operation : getOperations()) {
			ObjectType type = new ObjectType();
			type.setId(operation);
			type.setLabel(getOperationLabel(operation));
			types.getTypes().add(type);
		}
		return types;
	}

	protected ObjectTypes getOtherObjectTypes() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ObjectDefinitions getObjectDefinitions(String objectTypeId, Collection<ObjectDefinitionRole> roles) {
		// Stored before branching, so the id is recorded even when the branch then throws.
		setObjectTypeId(objectTypeId);
		if (getContext().getOperationType() == OperationType.EXECUTE) {
			return getExecuteObjectDefinitions(objectTypeId, roles);
		}
		return getOtherObjectDefinitions(objectTypeId, roles);
	}

	protected ObjectDefinitions getExecuteObjectDefinitions(String objectTypeId, Collection<ObjectDefinitionRole> roles) {
		try {
			Definition wsdl = getConnection().getCache().getDefinition();
			ProtocolHandler protocolHandler = getProtocolHandler(wsdl);
			// Calls WSDLUtil.loadSchemas for this request; the request and response steps below
			// then change this map.
			SchemaMap schemaDocMap = WSDLUtil.loadSchemas(wsdl);
			WebServiceOperation op = getExecuteWebServiceOperation(wsdl, objectTypeId, schemaDocMap, protocolHandler);
			if (op == null) {
				// A null from the lookup means no operation by that name exists for this protocol.
				throw new ConnectorException("Could not find wsdl operation for " + objectTypeId);
			}
			return getObjectDefinitions(op, roles, schemaDocMap);
		}
		catch (SchemaModelException e) {
			throw new ConnectorException("Could not create object definitions", e);
		}
	}

	protected ObjectDefinitions getOtherObjectDefinitions(String objectTypeId, Collection<ObjectDefinitionRole> roles) {
		throw new UnsupportedOperationException();
	}

	protected ObjectDefinitions getObjectDefinitions(WebServiceOperation op, Collection<ObjectDefinitionRole> roles, SchemaMap schemaDocMap) throws SchemaModelException {
		WebServiceBindingOperation bindingOp = WSDLUtil.getFirstBindingOperation(op);
		String reqElementName = null;
		String respElementName = null;
		String origRootNsUri = null;
		// Starts out sharing the request map; only a root change made through the holder swaps in
		// a clone.
		SchemaMapHolder respSchemaDocMapH = new SchemaMapHolder(schemaDocMap);

		WSDLUtil.setRpcOptionalParameters(bindingOp, useRpcOptionalParameters(op));

		if (useEnvelopeForOperation(op)) {
			// Captured before the request envelope is added, so the response can be rooted back at
			// the schema's original namespace.
			origRootNsUri = schemaDocMap.getRootNamespaceURI();
			WebServiceProtocol soapProtocol = op.getWebServiceMetaData().getWebServiceDescription().getBindingProtocol();
			reqElementName = getEnvelopeOperationRequestElementName(bindingOp, soapProtocol, schemaDocMap);
			if (WSDLUtil.hasOutputParameters(bindingOp)) {
				// Clones the shared map if its root namespace no longer matches, so the response
				// work does not move the request's root.
				respSchemaDocMapH.setRootSchema(origRootNsUri);
				if (useResponseEnvelopeForOperation(op)) {
					respElementName = getEnvelopeOperationResponseElementName(bindingOp, soapProtocol, respSchemaDocMapH);
				}
				else if (!doWrapRpcOperation(op)) {
					respElementName = getOperationResponseElementName(bindingOp, respSchemaDocMapH);
				}
				else {
					respElementName = getRpcOperationResponseElementName(bindingOp, respSchemaDocMapH);
				}
			}
		}
		else {
			if (doWrapRpcOperation(op)) {
				reqElementName = getRpcOperationRequestElementName(bindingOp, schemaDocMap);
				if (WSDLUtil.hasOutputParameters(bindingOp)) {
					respElementName = getRpcOperationResponseElementName(bindingOp, respSchemaDocMapH);
				}
			}
			else {
				reqElementName = getOperationRequestElementName(bindingOp, schemaDocMap);
				if (WSDLUtil.hasOutputParameters(bindingOp)) {
					respElementName = getOperationResponseElementName(bindingOp, respSchemaDocMapH);
				}
			}
		}

		// If the holder still points at the request map, no separate response schemas were made,
		// and null marks that.
		SchemaMap respSchemaDocMap = respSchemaDocMapH.schemaDocMap;
		if (respSchemaDocMap == schemaDocMap) {
			respSchemaDocMap = null;
		}

		if (doEnhanceSoapArrayTypes(op)) {
			// One map is shared by the request and response passes, so the properties added to op
			// cover array types found in both.
			Map<String,String> arrayTypeNsMap = new HashMap<>();
			WSDLUtil.enhanceSoapArrayTypes(schemaDocMap, arrayTypeNsMap, origRootNsUri);
			if (respSchemaDocMap != null) {
				WSDLUtil.enhanceSoapArrayTypes(respSchemaDocMap, arrayTypeNsMap);
			}
			WSDLUtil.addArrayTypeNsProperties(op, arrayTypeNsMap);
		}

		ObjectDefinitions defs = new ObjectDefinitions();

		boolean hasInput = false;
		// The input definition, when requested, gets the cookie; the output gets it only when
		// there is no input.
		if (roles.contains(ObjectDefinitionRole.INPUT)) {
			ObjectDefinition inputDef = toObjectDefinition(schemaDocMap);
			inputDef.setElementName(reqElementName);
			inputDef.setCookie(generateCookie(op));
			defs.getDefinitions().add(inputDef);
			hasInput = true;
		}

		if (roles.contains(ObjectDefinitionRole.OUTPUT) && (respElementName != null)) {
			// With no input definition, or for DELETE, an output without its own schemas reuses
			// the request map. Otherwise respSchemaDocMap may still be null here and is passed to
			// toObjectDefinition as is.
			if ((!hasInput || (getContext().getOperationType() == OperationType.DELETE)) && (respSchemaDocMap == null)) {
				respSchemaDocMap = schemaDocMap;
			}
			ObjectDefinition outputDef = toObjectDefinition(respSchemaDocMap);
			outputDef.setElementName(respElementName);
			if (!hasInput) {
				outputDef.setCookie(generateCookie(op));
			}
			defs.getDefinitions().add(outputDef);
		}

		return defs;
	}

	protected boolean useResponseEnvelopeForOperation(WebServiceOperation op) {
		return false;
	}

	protected List<String> getOperations() {
		Definition wsdl = getConnection().getCache().getDefinition();
		// Collections.sort reorders the list returned by WSDLUtil in place.
		List<String> ops = WSDLUtil.getWSOperations(wsdl, getProtocolHandler(wsdl));
		Collections.sort(ops);
		return ops;
	}

	protected String getOperationLabel(String operationName) {
		return operationName;
	}

	protected boolean useEnvelopeForOperation(WebServiceOperation op) {
		return false;
	}

	protected boolean doWrapRpcOperation(WebServiceOperation op) {
		// Only an RPC binding style gets a synthetic wrapper element; document style uses the body
		// part's element.
		return op.getWebServiceMetaData().getWebServiceDescription().getBindingStyle() == WebServiceBindingStyle.RPC;
	}

	protected boolean doEnhanceSoapArrayTypes(WebServiceOperation op) {
		return true;
	}

	protected boolean useRpcOptionalParameters(WebServiceOperation op) {
		return true;
	}

	protected WebServiceOperation getExecuteWebServiceOperation(Definition wsdl, String objectTypeId, SchemaMap schemaDocMap, ProtocolHandler protocolHandler) {
		return WSDLUtil.getWSOperation(wsdl, objectTypeId, protocolHandler);
	}

	protected String getOperationRequestElementName(WebServiceBindingOperation bindingOp, SchemaMap schemaDocMap) throws SchemaModelException {
		WebServiceParameterList inputs = bindingOp.getInputs();
		WebServiceParameter bodyParam = WSDLUtil.getBodyParameter(inputs);
		// With no body parameter, the message name is returned and the schema map's root is left
		// unchanged.
		if (bodyParam == null) {
			return inputs.getMessageName();
		}
		else {
			// Makes the schema that declares the body element the root, changing the caller's map
			// in place.
			return setRootElement(schemaDocMap,WSDLUtil.getElementQName(bodyParam, inputs));
		}
	}

	protected String getOperationResponseElementName(WebServiceBindingOperation bindingOp, SchemaMapHolder schemaDocMapH) throws SchemaModelException {
		WebServiceParameterList outputs = bindingOp.getOutputs();
		WebServiceParameter bodyParam = WSDLUtil.getBodyParameter(outputs);
		if (bodyParam == null) {
			return outputs.getMessageName();
		}
		else {
			// Goes through the holder, so the map is cloned before its root changes.
			return setRootElement(schemaDocMapH,WSDLUtil.getElementQName(bodyParam, outputs));
		}
	}

	protected String getRpcOperationRequestElementName(WebServiceBindingOperation bindingOp, SchemaMap schemaDocMap) throws SchemaModelException {
		// Adds a wrapper element for the RPC request to the map and returns its local name.
		return WSDLUtil.addRequestWrapperForRpcOperation(schemaDocMap, bindingOp).getLocalPart();
	}

	protected String getRpcOperationResponseElementName(WebServiceBindingOperation bindingOp, SchemaMapHolder schemaDocMapH) throws SchemaModelException {
		// Acts on whatever map the holder holds, which may already be a response clone.
		return WSDLUtil.addResponseWrapperForRpcOperation(schemaDocMapH.schemaDocMap, bindingOp).getLocalPart();
	}

	protected String getEnvelopeOperationRequestElementName(WebServiceBindingOperation bindingOp, WebServiceProtocol soapProtocol, SchemaMap schemaDocMap) throws SchemaModelException {
		return WSDLUtil.addEnvelopeForOperation(schemaDocMap, soapProtocol, bindingOp).getLocalPart();
	}

	protected String getEnvelopeOperationResponseElementName(WebServiceBindingOperation bindingOp, WebServiceProtocol soapProtocol, SchemaMapHolder schemaDocMapH) throws SchemaModelException {
		return WSDLUtil.addEnvelopeForOperationResponse(schemaDocMapH.schemaDocMap, soapProtocol, bindingOp).getLocalPart();
	}

	protected ObjectDefinition toObjectDefinition(SchemaMap schemaDocMap) throws SchemaModelException {
		ObjectDefinition def = new ObjectDefinition();
		// With no schemas, the definition still gets an empty xs:schema element in the XML Schema
		// namespace.
		if (CollectionUtil.isEmpty(schemaDocMap)) {
			def.setSchema(DOMUtil.appendElementToParent(DOMUtil.newDocumentNS(), "http://www.w3.org/2001/XMLSchema", "xs:schema", null));
			return def;
		}
		boolean isRoot = true;
		// The first entry from getSchemas becomes the main schema. Each later entry becomes an
		// extra schema whose system id is its document's base URI.
		for (Map.Entry<String,Document> e : schemaDocMap.getSchemas()) {
			Document doc = e.getValue();
			if (isRoot) {
				def.setSchema(toSchemaElement(doc));
				isRoot = false;
			}
			else {
				ExtraSchema extraSchema = new ExtraSchema();
				extraSchema.setSchema(toSchemaElement(doc));
				extraSchema.setSystemId(doc.getBaseURI());
				def.getExtraSchemaList().add(extraSchema);
			}
		}
		return def;
	}

	private static Element toSchemaElement(Document jdomDoc) throws SchemaModelException {
		// Converts the JDOM schema document to a W3C DOM document and keeps only its root element.
		return SchemaModelUtil.createDocumentFromJdomDocument(jdomDoc).getDocumentElement();
	}

	public static String generateCookie(WebServiceOperation wsOperation) throws ConnectorException {
		// A null operation gives a null cookie and never reaches JAXB.
		if (wsOperation == null) {
			return null;
		}
		try {
			StringWriter writer = new StringWriter();
			JAXBUtil.marshal(JAXBUtil.toJAXBElement(wsOperation), writer);
			// The cookie is the operation marshalled to JAXB XML, with surrounding whitespace
			// trimmed; parseCookie reads it back.
			return writer.toString().trim();
		}
		catch (JAXBException e) {
			throw new ConnectorException("Failed generating object definition cookie", e);
		}
	}

	public static WebServiceOperation parseCookie(String cookie) throws ConnectorException {
		// A null or blank cookie gives null instead of an unmarshal error.
		if (StringUtil.isBlank(cookie)) {
			return null;
		}
		try {
			return JAXBUtil.unmarshalTarget(WebServiceOperation.class, new StringReader(cookie));
		}
		catch (JAXBException e) {
			throw new ConnectorException("Failed generating object definition cookie", e);
		}
	}


	/**
	 * Make the schema that holds root element elQName be the root schema.
	 * @return the local name of the element
	 */
	protected static String setRootElement(SchemaMap schemaDocMap, QName elQName) {
		// Changes the given map itself, not a copy.
		schemaDocMap.setRootSchema(schemaDocMap.getSchemaForElement(elQName), elQName.getNamespaceURI());
		return elQName.getLocalPart();
	}

	protected static String setRootElement(SchemaMapHolder schemaDocMapH, QName elQName) {
		// The holder's map is cloned first if the root really changes.
		schemaDocMapH.setRootSchema(elQName.getNamespaceURI(), elQName);
		return elQName.getLocalPart();
	}

	/**
	 * Wrapper class that allows methods to alter the schema map
	 * without changing the original map.
	 */
	public static class SchemaMapHolder {
		/** The schema document map **/
		public SchemaMap schemaDocMap;

		public SchemaMapHolder(SchemaMap initMap) {
			schemaDocMap = initMap;
		}

		public void setRootSchema(String nsUri) {
			// Only clone when the root schema actually changes.
			if (!ObjectUtil.equals(schemaDocMap.getRootNamespaceURI(), nsUri)) {
				// The clone is changed, and the caller's original map keeps its root.
				duplicate();
				schemaDocMap.setRootSchema(nsUri);
			}
		}

		public void setRootSchema(String nsUri, QName elQName) {
			Document existingRootSchema = schemaDocMap.getRootSchema();
			Document matchingSchema = schemaDocMap.getSchemaForElement(elQName);

			// Only clone when the root schema actually changes.
			if ((!ObjectUtil.equals(schemaDocMap.getRootNamespaceURI(), nsUri)) || ((existingRootSchema != null) && (!existingRootSchema.equals(matchingSchema)))) {
				duplicate();
				schemaDocMap.setRootSchema(matchingSchema, nsUri);
			}
		}

		public void duplicate() {
			// Replaces only the holder's reference, so anyone holding the previous map still sees
			// it unchanged.
			schemaDocMap = schemaDocMap.clone();
		}
	}
}
