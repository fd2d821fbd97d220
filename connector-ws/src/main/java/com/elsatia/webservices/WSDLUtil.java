package com.elsatia.webservices;

import com.elsatia.model.connector.common.webservices.WebServiceBindingOperation;
import com.elsatia.model.connector.common.webservices.WebServiceBindingStyle;
import com.elsatia.model.connector.common.webservices.WebServiceConnection;
import com.elsatia.model.connector.common.webservices.WebServiceDescription;
import com.elsatia.model.connector.common.webservices.WebServiceMetaData;
import com.elsatia.model.connector.common.webservices.WebServiceOperation;
import com.elsatia.model.connector.common.webservices.WebServiceParameter;
import com.elsatia.model.connector.common.webservices.WebServiceParameterList;
import com.elsatia.model.connector.common.webservices.WebServiceProtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.schema.SchemaReference;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalAddException;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;
import org.jdom.input.DOMBuilder;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads WSDLs (wsdl4j) into the web service operation model and builds the XML schemas (JDOM) of an
 * operation's request and response.
 */
public final class WSDLUtil {

    /** Namespace of WSDL 1.1 (wsdl:arrayType) */
    public static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

    /** Namespace of SOAP 1.1 encoding (soapenc:Array, soapenc:arrayType) */
    public static final String SOAP_ENCODING_NS = "http://schemas.xmlsoap.org/soap/encoding/";

    private static final QName SOAPENC_ARRAY = new QName(SOAP_ENCODING_NS, "Array");
    private static final QName SOAPENC_ARRAY_TYPE = new QName(SOAP_ENCODING_NS, "arrayType");
    private static final String ARRAY_ITEM_NAME = "item";

    private WSDLUtil() {
    }

    ////////////////////////////////////////////////////////////////////////////
    // Reading the WSDL
    ////////////////////////////////////////////////////////////////////////////

    /**
     * @return a new WSDL reader that reads imported WSDLs and does not log
     */
    public static WSDLReader getReader() throws WSDLException {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
        reader.setFeature("javax.wsdl.importDocuments", true);
        return reader;
    }

    /**
     * Gathers the XML schemas of the WSDL's types (and of the WSDLs it imports), with the schemas they import,
     * include or redefine, each as a new JDOM Document (the WSDL's DOM is not changed). Inline schemas get the
     * namespace declarations in scope on wsdl:definitions and the base URI "&lt;wsdl uri&gt;#schemaN"; other
     * schemas keep their document URI. The first schema of the WSDL's target namespace (or else the first
     * schema) is the root.
     *
     * @return a new map (empty when the WSDL has no schema)
     */
    public static SchemaMap loadSchemas(Definition wsdl) throws SchemaModelException {
        SchemaMap map = new SchemaMap();
        map.setBaseURI(wsdl.getDocumentBaseURI());
        try {
            collectSchemas(wsdl, map, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
        }
        catch (RuntimeException e) {
            throw new SchemaModelException("Could not read the schemas of " + wsdl.getDocumentBaseURI(), e);
        }
        Document root = map.getFirstSchema(wsdl.getTargetNamespace());
        if (root == null && !map.isEmpty()) {
            root = map.values().iterator().next();
        }
        if (root != null) {
            map.setRootSchema(root, SchemaMap.getTargetNamespace(root));
        }
        return map;
    }

    private static void collectSchemas(Definition def, SchemaMap map, Set<Object> seen) {
        if (def == null || !seen.add(def)) {
            return;
        }
        if (def.getTypes() != null) {
            int index = 0;
            for (Object el : def.getTypes().getExtensibilityElements()) {
                if (el instanceof Schema) {
                    addSchema((Schema) el, def.getDocumentBaseURI() + "#schema" + (++index), map, seen);
                }
            }
        }
        for (Object imports : def.getImports().values()) {
            for (Object imp : (List<?>) imports) {
                collectSchemas(((Import) imp).getDefinition(), map, seen);
            }
        }
    }

    private static void addSchema(Schema schema, String baseURI, SchemaMap map, Set<Object> seen) {
        if (schema == null || !seen.add(schema) || map.containsKey(baseURI)) {
            return;
        }
        map.addSchema(toJdom(schema.getElement(), baseURI));
        List<SchemaReference> refs = new ArrayList<SchemaReference>();
        for (Object imports : schema.getImports().values()) {
            for (Object ref : (List<?>) imports) {
                refs.add((SchemaReference) ref);
            }
        }
        for (Object ref : schema.getIncludes()) {
            refs.add((SchemaReference) ref);
        }
        for (Object ref : schema.getRedefines()) {
            refs.add((SchemaReference) ref);
        }
        for (SchemaReference ref : refs) {
            Schema referenced = ref.getReferencedSchema();
            if (referenced != null) {
                String uri = referenced.getDocumentBaseURI() != null ? referenced.getDocumentBaseURI() : ref.getSchemaLocationURI();
                addSchema(referenced, uri, map, seen);
            }
        }
    }

    private static Document toJdom(org.w3c.dom.Element schemaEl, String baseURI) {
        Element root = (Element) new DOMBuilder().build(schemaEl).detach();
        // inline schemas rely on the declarations of their ancestors (wsdl:types, wsdl:definitions)
        for (Node n = schemaEl.getParentNode(); n instanceof org.w3c.dom.Element; n = n.getParentNode()) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr attr = (Attr) attrs.item(i);
                if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI())) {
                    continue;
                }
                String prefix = XMLConstants.XMLNS_ATTRIBUTE.equals(attr.getName()) ? "" : attr.getLocalName();
                if (!isDeclared(root, prefix) && (prefix.isEmpty() || !attr.getValue().isEmpty())) {
                    try {
                        root.addNamespaceDeclaration(Namespace.getNamespace(prefix, attr.getValue()));
                    }
                    catch (IllegalAddException e) {
                        // the prefix is taken on the schema element itself
                    }
                }
            }
        }
        Document doc = new Document(root);
        doc.setBaseURI(baseURI);
        return doc;
    }

    private static boolean isDeclared(Element el, String prefix) {
        if (prefix.equals(el.getNamespacePrefix())) {
            return true;
        }
        for (Object ns : el.getAdditionalNamespaces()) {
            if (prefix.equals(((Namespace) ns).getPrefix())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the handler of the SOAP version the WSDL's ports use: SOAP 1.1 when a port has a SOAP 1.1 binding,
     *         else SOAP 1.2
     * @throws IllegalArgumentException when no port has a SOAP binding
     */
    public static ProtocolHandler getProtocolHandler(Definition wsdl) {
        for (ProtocolHandler handler : new ProtocolHandler[] {ProtocolHandler.SOAP11, ProtocolHandler.SOAP12}) {
            for (Port port : getPorts(wsdl)) {
                if (handler.isProtocolBinding(port.getBinding())) {
                    return handler;
                }
            }
        }
        throw new IllegalArgumentException("The WSDL " + wsdl.getDocumentBaseURI() + " has no SOAP 1.1 or SOAP 1.2 binding");
    }

    /**
     * @return the ports of every service of the WSDL (imports included), ordered by service and port name
     */
    private static List<Port> getPorts(Definition wsdl) {
        List<Service> services = new ArrayList<Service>();
        for (Object s : wsdl.getAllServices().values()) {
            services.add((Service) s);
        }
        Collections.sort(services, new Comparator<Service>() {
            @Override
            public int compare(Service s1, Service s2) {
                return s1.getQName().toString().compareTo(s2.getQName().toString());
            }
        });
        List<Port> ports = new ArrayList<Port>();
        for (Service service : services) {
            List<Port> servicePorts = new ArrayList<Port>();
            for (Object p : service.getPorts().values()) {
                servicePorts.add((Port) p);
            }
            Collections.sort(servicePorts, new Comparator<Port>() {
                @Override
                public int compare(Port p1, Port p2) {
                    return p1.getName().compareTo(p2.getName());
                }
            });
            ports.addAll(servicePorts);
        }
        return ports;
    }

    /**
     * @return the names (without duplicates) of the operations of the bindings of the handler's SOAP version
     *         that a port uses, as a new mutable list
     */
    public static List<String> getWSOperations(Definition wsdl, ProtocolHandler handler) {
        Set<String> names = new LinkedHashSet<String>();
        for (Port port : getPorts(wsdl)) {
            if (handler.isProtocolBinding(port.getBinding())) {
                for (Object bop : port.getBinding().getBindingOperations()) {
                    names.add(((BindingOperation) bop).getName());
                }
            }
        }
        return new ArrayList<String>(names);
    }

    /**
     * Builds the model of the named operation from the first port (of the handler's SOAP version) whose binding
     * has it: endpoint, soapAction, binding protocol and style, and one binding operation per binding operation
     * of that name.
     *
     * @return the operation, or null when no such binding has an operation of that name
     */
    public static WebServiceOperation getWSOperation(Definition wsdl, String operationName, ProtocolHandler handler) {
        for (Port port : getPorts(wsdl)) {
            Binding binding = port.getBinding();
            if (!handler.isProtocolBinding(binding)) {
                continue;
            }
            List<BindingOperation> bops = new ArrayList<BindingOperation>();
            for (Object bop : binding.getBindingOperations()) {
                if (((BindingOperation) bop).getName().equals(operationName)) {
                    bops.add((BindingOperation) bop);
                }
            }
            if (bops.isEmpty()) {
                continue;
            }
            WebServiceOperation op = new WebServiceOperation();
            op.setName(operationName);
            op.setSoapAction(handler.getSoapAction(bops.get(0)));
            op.setWebServiceConnection(new WebServiceConnection(handler.getAddress(port)));
            WebServiceDescription description = new WebServiceDescription();
            description.setBindingProtocol(handler.getProtocol());
            description.setBindingStyle(getStyle(handler, binding, bops.get(0)));
            description.setTargetNamespace(wsdl.getTargetNamespace());
            op.setWebServiceMetaData(new WebServiceMetaData(description));
            for (BindingOperation bop : bops) {
                op.getBindingOperations().add(toBindingOperation(wsdl, handler, binding, bop));
            }
            return op;
        }
        return null;
    }

    private static WebServiceBindingStyle getStyle(ProtocolHandler handler, Binding binding, BindingOperation bop) {
        String style = handler.getOperationStyle(bop);
        if (style == null) {
            style = handler.getBindingStyle(binding);
        }
        return "rpc".equalsIgnoreCase(style) ? WebServiceBindingStyle.RPC : WebServiceBindingStyle.DOCUMENT;
    }

    private static WebServiceBindingOperation toBindingOperation(Definition wsdl, ProtocolHandler handler, Binding binding, BindingOperation bop) {
        WebServiceBindingOperation wsBop = new WebServiceBindingOperation();
        wsBop.setName(bop.getName());
        wsBop.setStyle(getStyle(handler, binding, bop));
        boolean rpc = wsBop.getStyle() == WebServiceBindingStyle.RPC;
        Operation operation = bop.getOperation();
        if (operation.getInput() != null && operation.getInput().getMessage() != null) {
            wsBop.setInputs(toParameterList(wsdl, handler, operation.getInput().getMessage(),
                    bop.getBindingInput() == null ? null : bop.getBindingInput().getExtensibilityElements(), rpc));
        }
        else {
            wsBop.setInputs(new WebServiceParameterList());
        }
        if (operation.getOutput() != null && operation.getOutput().getMessage() != null) {
            wsBop.setOutputs(toParameterList(wsdl, handler, operation.getOutput().getMessage(),
                    bop.getBindingOutput() == null ? null : bop.getBindingOutput().getExtensibilityElements(), rpc));
        }
        return wsBop;
    }

    /**
     * The parts of the message: those bound to the body (all, or those the soap:body parts attribute names) and
     * those bound to a soap:header (flagged as header, from this or another message). For rpc, a missing
     * soap:body namespace falls back to the WSDL's target namespace.
     */
    private static WebServiceParameterList toParameterList(Definition wsdl, ProtocolHandler handler, Message message, List<?> extElements, boolean rpc) {
        WebServiceParameterList params = new WebServiceParameterList();
        params.setMessageName(message.getQName().getLocalPart());
        ProtocolHandler.Body body = handler.getBody(extElements);
        List<?> bodyParts = null;
        if (body != null) {
            params.setUse(body.getUse());
            params.setNamespace(body.getNamespace());
            params.setEncodingStyle(body.getEncodingStyle());
            bodyParts = body.getParts();
        }
        if (rpc && (params.getNamespace() == null || params.getNamespace().isEmpty())) {
            params.setNamespace(wsdl.getTargetNamespace());
        }
        Set<String> headerParts = new HashSet<String>();
        List<ProtocolHandler.Header> otherHeaders = new ArrayList<ProtocolHandler.Header>();
        for (ProtocolHandler.Header header : handler.getHeaders(extElements)) {
            if (header.getMessage() == null || header.getMessage().equals(message.getQName())) {
                headerParts.add(header.getPart());
            }
            else {
                otherHeaders.add(header);
            }
        }
        for (Object p : message.getOrderedParts(null)) {
            Part part = (Part) p;
            boolean header = headerParts.contains(part.getName());
            if (header || bodyParts == null || bodyParts.contains(part.getName())) {
                params.getParameters().add(toParameter(part, header));
            }
        }
        for (ProtocolHandler.Header header : otherHeaders) {
            Message headerMessage = wsdl.getMessage(header.getMessage());
            Part part = headerMessage == null ? null : headerMessage.getPart(header.getPart());
            if (part != null) {
                params.getParameters().add(toParameter(part, true));
            }
        }
        return params;
    }

    private static WebServiceParameter toParameter(Part part, boolean header) {
        WebServiceParameter param = new WebServiceParameter();
        param.setName(part.getName());
        param.setElementName(part.getElementName());
        param.setTypeName(part.getTypeName());
        param.setHeader(header);
        return param;
    }

    ////////////////////////////////////////////////////////////////////////////
    // The operation model
    ////////////////////////////////////////////////////////////////////////////

    /**
     * @return the first binding operation of op
     * @throws SchemaModelException when op has none
     */
    public static WebServiceBindingOperation getFirstBindingOperation(WebServiceOperation op) throws SchemaModelException {
        if (op.getBindingOperations().isEmpty()) {
            throw new SchemaModelException("No binding operation for " + op.getName());
        }
        return op.getBindingOperations().get(0);
    }

    /**
     * @return the binding operation of op named operationName, or null
     */
    public static WebServiceBindingOperation getBindingOperation(WebServiceOperation op, String operationName) {
        for (WebServiceBindingOperation bindingOp : op.getBindingOperations()) {
            if (bindingOp.getName() != null && bindingOp.getName().equals(operationName)) {
                return bindingOp;
            }
        }
        return null;
    }

    /**
     * Sets whether the part elements of the RPC wrappers built for bindingOp are optional (minOccurs="0").
     */
    public static void setRpcOptionalParameters(WebServiceBindingOperation bindingOp, boolean optional) {
        bindingOp.setRpcOptionalParameters(optional);
    }

    /**
     * @return true when the operation has an output message (request-response rather than one-way)
     */
    public static boolean hasOutputParameters(WebServiceBindingOperation bindingOp) {
        return bindingOp.getOutputs() != null;
    }

    /**
     * @return the first part of params that is bound to the body (not to a header), or null
     */
    public static WebServiceParameter getBodyParameter(WebServiceParameterList params) throws SchemaModelException {
        if (params == null) {
            return null;
        }
        for (WebServiceParameter param : params.getParameters()) {
            if (!param.isHeader()) {
                return param;
            }
        }
        return null;
    }

    /**
     * @return the element of the part (part@element); for a part declared with a type, an element named after
     *         the part in the list's (soap:body) namespace
     */
    public static QName getElementQName(WebServiceParameter param, WebServiceParameterList params) throws SchemaModelException {
        if (param.getElementName() != null) {
            return param.getElementName();
        }
        if (param.getName() == null) {
            throw new SchemaModelException("Part without a name in message " + (params == null ? null : params.getMessageName()));
        }
        return new QName(getNamespace(params), param.getName());
    }

    /**
     * Stores the SOAP-encoded array entries in op (see {@link WebServiceOperation#getArrayTypeNsProperties()}).
     * An empty map stores nothing.
     */
    public static void addArrayTypeNsProperties(WebServiceOperation op, Map<String, String> arrayTypeNsMap) {
        if (arrayTypeNsMap == null || arrayTypeNsMap.isEmpty()) {
            return;
        }
        Map<String, String> props = new LinkedHashMap<String, String>();
        if (op.getArrayTypeNsProperties() != null) {
            props.putAll(op.getArrayTypeNsProperties());
        }
        props.putAll(arrayTypeNsMap);
        op.setArrayTypeNsProperties(props);
    }

    /**
     * @return the entries stored by {@link #addArrayTypeNsProperties(WebServiceOperation, Map)}, or null
     */
    public static Map<String, String> getArrayTypeNsProperties(WebServiceOperation op) {
        return op.getArrayTypeNsProperties();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Schemas built for an operation
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Declares the RPC request wrapper: a global element named after the operation in the input's soap:body
     * namespace, with one child per body part (typed by part@type, or a reference to part@element; optional
     * when the binding operation's rpc-optional flag is set). It goes into the map's first schema of that
     * namespace (replacing an element of the same name), or a new schema, which becomes the root.
     *
     * @return the wrapper's QName
     */
    public static QName addRequestWrapperForRpcOperation(SchemaMap map, WebServiceBindingOperation bindingOp) throws SchemaModelException {
        WebServiceParameterList inputs = bindingOp.getInputs();
        QName name = new QName(getNamespace(inputs), bindingOp.getName());
        Document schema = addWrapper(map, name, inputs, bindingOp.isRpcOptionalParameters());
        map.setRootSchema(schema, name.getNamespaceURI());
        return name;
    }

    /**
     * Declares the RPC response wrapper "&lt;operation&gt;Response" for the output parts as
     * {@link #addRequestWrapperForRpcOperation(SchemaMap, WebServiceBindingOperation)} does; the root moves only
     * when the map has none.
     *
     * @return the wrapper's QName
     */
    public static QName addResponseWrapperForRpcOperation(SchemaMap map, WebServiceBindingOperation bindingOp) throws SchemaModelException {
        WebServiceParameterList outputs = bindingOp.getOutputs();
        if (outputs == null) {
            throw new SchemaModelException("Operation " + bindingOp.getName() + " has no output");
        }
        QName name = new QName(getNamespace(outputs), bindingOp.getName() + "Response");
        Document schema = addWrapper(map, name, outputs, bindingOp.isRpcOptionalParameters());
        if (map.getRootSchema() == null) {
            map.setRootSchema(schema, name.getNamespaceURI());
        }
        return name;
    }

    private static String getNamespace(WebServiceParameterList params) {
        return params == null || params.getNamespace() == null ? "" : params.getNamespace();
    }

    private static Document addWrapper(SchemaMap map, QName name, WebServiceParameterList params, boolean optional) {
        String ns = name.getNamespaceURI();
        Document schema = map.getFirstSchema(ns);
        if (schema == null) {
            schema = SchemaModelUtil.newSchema(ns, map.newSchemaURI("rpc"), false);
            map.addSchema(schema);
        }
        Element root = schema.getRootElement();
        Namespace xs = SchemaModelUtil.xsdNamespace(root);
        Element existing = SchemaMap.getGlobalElement(schema, name.getLocalPart());
        if (existing != null) {
            existing.detach();
        }
        Element sequence = addSequence(root, name.getLocalPart(), xs);
        if (params != null) {
            for (WebServiceParameter param : params.getParameters()) {
                if (param.isHeader() || (param.getTypeName() == null && param.getElementName() == null)) {
                    continue;
                }
                Element child = new Element("element", xs);
                sequence.addContent(child);
                addPartElement(schema, child, param);
                if (optional) {
                    child.setAttribute("minOccurs", "0");
                }
            }
        }
        return schema;
    }

    /**
     * Makes el declare the part: a local unqualified element typed by part@type, or a reference to
     * part@element; imports the namespace used.
     */
    private static void addPartElement(Document schema, Element el, WebServiceParameter param) {
        QName ref = param.getTypeName() != null ? param.getTypeName() : param.getElementName();
        if (param.getTypeName() != null) {
            el.setAttribute("name", param.getName());
            el.setAttribute("type", SchemaModelUtil.toPrefixedName(el, ref));
            el.setAttribute("form", "unqualified");
        }
        else {
            el.setAttribute("ref", SchemaModelUtil.toPrefixedName(el, ref));
        }
        SchemaModelUtil.addImport(schema, ref.getNamespaceURI());
    }

    /**
     * Adds the schema of the SOAP Envelope of the request (Envelope with an optional Header holding the header
     * parts and a Body holding the body element, or the RPC wrapper for rpc operations) and makes it the root.
     * An envelope schema already in the map is replaced (in this map only).
     *
     * @return the QName of Envelope
     */
    public static QName addEnvelopeForOperation(SchemaMap map, WebServiceProtocol soapProtocol, WebServiceBindingOperation bindingOp) throws SchemaModelException {
        QName body = bindingOp.getStyle() == WebServiceBindingStyle.RPC
                ? addRequestWrapperForRpcOperation(map, bindingOp) : getBodyElement(bindingOp.getInputs());
        return addEnvelope(map, soapProtocol, bindingOp.getInputs(), body);
    }

    /**
     * Adds the schema of the SOAP Envelope of the response, as {@link #addEnvelopeForOperation} does for the
     * request.
     *
     * @return the QName of Envelope
     */
    public static QName addEnvelopeForOperationResponse(SchemaMap map, WebServiceProtocol soapProtocol, WebServiceBindingOperation bindingOp) throws SchemaModelException {
        if (bindingOp.getOutputs() == null) {
            throw new SchemaModelException("Operation " + bindingOp.getName() + " has no output");
        }
        QName body = bindingOp.getStyle() == WebServiceBindingStyle.RPC
                ? addResponseWrapperForRpcOperation(map, bindingOp) : getBodyElement(bindingOp.getOutputs());
        return addEnvelope(map, soapProtocol, bindingOp.getOutputs(), body);
    }

    private static QName getBodyElement(WebServiceParameterList params) throws SchemaModelException {
        WebServiceParameter param = getBodyParameter(params);
        return param == null ? null : getElementQName(param, params);
    }

    private static QName addEnvelope(SchemaMap map, WebServiceProtocol soapProtocol, WebServiceParameterList params, QName bodyElement) {
        String envNs = soapProtocol.getEnvelopeNamespace();
        // the Documents are shared with maps this one was cloned from: drop the old envelope, never change it
        for (Iterator<Document> it = map.values().iterator(); it.hasNext();) {
            if (envNs.equals(SchemaMap.getTargetNamespace(it.next()))) {
                it.remove();
            }
        }
        Document schema = SchemaModelUtil.newSchema(envNs, map.newSchemaURI("envelope"), true);
        Element root = schema.getRootElement();
        Namespace xs = root.getNamespace();

        Element envelopeSeq = addSequence(root, "Envelope", xs);
        Element headerSeq = addSequence(envelopeSeq, "Header", xs);
        envelopeSeq.getChild("element", xs).setAttribute("minOccurs", "0");
        if (params != null) {
            for (WebServiceParameter param : params.getParameters()) {
                if (param.isHeader() && (param.getTypeName() != null || map.getSchemaForElement(param.getElementName()) != null)) {
                    Element el = new Element("element", xs);
                    headerSeq.addContent(el);
                    addPartElement(schema, el, param);
                }
            }
        }
        if (headerSeq.getChildren().isEmpty()) {
            headerSeq.addContent(newAny(xs));
        }
        Element bodySeq = addSequence(envelopeSeq, "Body", xs);
        if (bodyElement != null && map.getSchemaForElement(bodyElement) != null) {
            Element ref = new Element("element", xs);
            bodySeq.addContent(ref);
            ref.setAttribute("ref", SchemaModelUtil.toPrefixedName(ref, bodyElement));
            SchemaModelUtil.addImport(schema, bodyElement.getNamespaceURI());
        }
        else {
            bodySeq.addContent(newAny(xs));
        }
        map.addSchema(schema);
        map.setRootSchema(schema, envNs);
        return new QName(envNs, "Envelope");
    }

    /**
     * Adds an element with a complexType/sequence to parent (the schema root for a global element, a sequence
     * for a local one) and returns the new sequence.
     */
    private static Element addSequence(Element parent, String name, Namespace xs) {
        Element sequence = new Element("sequence", xs);
        parent.addContent(new Element("element", xs).setAttribute("name", name)
                .addContent(new Element("complexType", xs).addContent(sequence)));
        return sequence;
    }

    private static Element newAny(Namespace xs) {
        return new Element("any", xs).setAttribute("processContents", "lax")
                .setAttribute("minOccurs", "0").setAttribute("maxOccurs", "unbounded");
    }

    ////////////////////////////////////////////////////////////////////////////
    // SOAP-encoded arrays
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Same as {@link #enhanceSoapArrayTypes(SchemaMap, Map, String)} starting with the current root's namespace.
     */
    public static void enhanceSoapArrayTypes(SchemaMap map, Map<String, String> arrayTypeNsMap) throws SchemaModelException {
        enhanceSoapArrayTypes(map, arrayTypeNsMap, null);
    }

    /**
     * Rewrites every SOAP-encoded array type of the map's schemas (a complexType restricting soapenc:Array,
     * its item type given by wsdl:arrayType="ns:T[]" on the soapenc:arrayType attribute, or by the restriction's
     * element) as a sequence of repeating unqualified "item" elements of type T, keeping wsdl:arrayType on the
     * complexType so a later pass over the same (shared) Documents still knows the array. Records in
     * arrayTypeNsMap, for each element declared with such a type, its local name mapped to the item type
     * ("{namespace}local").
     *
     * @param origRootNsUri namespace whose schemas are handled first (the root before an envelope was added);
     *                      null for the current root
     */
    public static void enhanceSoapArrayTypes(SchemaMap map, Map<String, String> arrayTypeNsMap, String origRootNsUri) throws SchemaModelException {
        String firstNs = origRootNsUri != null ? origRootNsUri : map.getRootNamespaceURI();
        List<Document> docs = new ArrayList<Document>();
        List<Document> others = new ArrayList<Document>();
        for (Document doc : map.values()) {
            (firstNs != null && firstNs.equals(SchemaMap.getTargetNamespace(doc)) ? docs : others).add(doc);
        }
        docs.addAll(others);
        Map<QName, QName> namedArrays = new LinkedHashMap<QName, QName>();
        for (Document doc : docs) {
            Element root = doc.getRootElement();
            String tns = SchemaMap.getTargetNamespace(doc);
            for (Element complexType : descendants(root, "complexType")) {
                QName itemType = enhanceArrayType(doc, complexType);
                if (itemType == null) {
                    continue;
                }
                Element parent = complexType.getParentElement();
                if (parent == root && complexType.getAttributeValue("name") != null) {
                    namedArrays.put(new QName(tns == null ? "" : tns, complexType.getAttributeValue("name")), itemType);
                }
                else if (parent != null && "element".equals(parent.getName()) && parent.getAttributeValue("name") != null) {
                    arrayTypeNsMap.put(parent.getAttributeValue("name"), itemType.toString());
                }
            }
        }
        if (namedArrays.isEmpty()) {
            return;
        }
        for (Document doc : docs) {
            for (Element el : descendants(doc.getRootElement(), "element")) {
                QName type = SchemaModelUtil.resolveQName(el, el.getAttributeValue("type"));
                if (type != null && el.getAttributeValue("name") != null && namedArrays.containsKey(type)) {
                    arrayTypeNsMap.put(el.getAttributeValue("name"), namedArrays.get(type).toString());
                }
            }
        }
    }

    private static List<Element> descendants(Element root, String xsdName) {
        List<Element> list = new ArrayList<Element>();
        for (Iterator<?> it = root.getDescendants(new ElementFilter(xsdName, SchemaModelUtil.XSD)); it.hasNext();) {
            list.add((Element) it.next());
        }
        return list;
    }

    /**
     * Rewrites complexType when it is a SOAP-encoded array.
     *
     * @return the item type when complexType is (or was already rewritten from) a SOAP-encoded array, else null
     */
    private static QName enhanceArrayType(Document schema, Element complexType) {
        Namespace wsdlNs = Namespace.getNamespace(WSDL_NS);
        String enhanced = complexType.getAttributeValue("arrayType", wsdlNs);
        if (enhanced != null) {
            return parseArrayType(complexType, enhanced);
        }
        Namespace xs = SchemaModelUtil.XSD;
        Element content = complexType.getChild("complexContent", xs);
        Element restriction = content == null ? null : content.getChild("restriction", xs);
        if (restriction == null || !SOAPENC_ARRAY.equals(SchemaModelUtil.resolveQName(restriction, restriction.getAttributeValue("base")))) {
            return null;
        }
        QName itemType = null;
        String itemName = ARRAY_ITEM_NAME;
        for (Object o : restriction.getChildren("attribute", xs)) {
            Element attr = (Element) o;
            String arrayType = attr.getAttributeValue("arrayType", wsdlNs);
            if (arrayType != null && SOAPENC_ARRAY_TYPE.equals(SchemaModelUtil.resolveQName(attr, attr.getAttributeValue("ref")))) {
                itemType = parseArrayType(attr, arrayType);
            }
        }
        if (itemType == null) {
            for (Element el : descendants(restriction, "element")) {
                if (el.getAttributeValue("type") != null) {
                    itemType = SchemaModelUtil.resolveQName(el, el.getAttributeValue("type"));
                    itemName = el.getAttributeValue("name", ARRAY_ITEM_NAME);
                    break;
                }
            }
        }
        if (itemType == null) {
            return null;
        }
        complexType.removeContent(content);
        Element item = new Element("element", xs);
        complexType.addContent(new Element("sequence", xs).addContent(item));
        item.setAttribute("name", itemName);
        item.setAttribute("type", SchemaModelUtil.toPrefixedName(item, itemType));
        item.setAttribute("form", "unqualified");
        item.setAttribute("minOccurs", "0");
        item.setAttribute("maxOccurs", "unbounded");
        SchemaModelUtil.addImport(schema, itemType.getNamespaceURI());
        String wsdlPrefix = SchemaModelUtil.findPrefix(complexType, WSDL_NS);
        if (wsdlPrefix == null || wsdlPrefix.isEmpty()) {
            wsdlPrefix = "wsdl";
            for (int i = 2; complexType.getNamespace(wsdlPrefix) != null; i++) {
                wsdlPrefix = "wsdl" + i;
            }
        }
        complexType.setAttribute("arrayType", SchemaModelUtil.toPrefixedName(complexType, itemType) + "[]",
                Namespace.getNamespace(wsdlPrefix, WSDL_NS));
        return itemType;
    }

    /** @return the item type of a wsdl:arrayType value ("ns:T[]", "ns:T[][]", "ns:T[,]"), resolved at el */
    private static QName parseArrayType(Element el, String arrayType) {
        int bracket = arrayType.indexOf('[');
        return SchemaModelUtil.resolveQName(el, bracket < 0 ? arrayType : arrayType.substring(0, bracket));
    }
}
