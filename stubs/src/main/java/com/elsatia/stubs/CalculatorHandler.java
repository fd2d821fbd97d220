/*
 * STAND-IN: this module is not part of the connector kit. It stands in for the remote
 * SOAP web services and the OAuth2 token endpoint that the connectors talk to, so that
 * the tests, the example and a user can run everything on this machine.
 */
package com.elsatia.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.wss4j.dom.WSConstants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * One calculator service of the stand-in server: its WSDL on {@code GET <path>?wsdl}, with the
 * soap:address filled in with the server's own URL, and its SOAP requests on {@code POST <path>}.
 * Every answer is computed from the request: add, subtract and divide (document/literal) or add and
 * sum over a SOAP-encoded array (rpc/encoded), and a fault with a detail for a division by zero.
 */
class CalculatorHandler implements HttpHandler {

    static final String NS = "http://stubs.elsatia.com/calculator";
    static final String SOAP11_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";
    private static final String SOAPENC_NS = "http://schemas.xmlsoap.org/soap/encoding/";
    private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

    private final StubServer server;
    private final String wsdl;
    private final boolean soap12;
    private final boolean rpc;
    private final boolean securityRequired;
    private final WsSecurity security;

    /**
     * @param wsdl the WSDL resource name, next to this class
     * @param soap12 whether the service speaks SOAP 1.2 (else 1.1)
     * @param rpc whether the service is rpc/encoded (else document/literal)
     * @param securityRequired whether requests without a wsse:Security header are refused
     */
    CalculatorHandler(StubServer server, String wsdl, boolean soap12, boolean rpc, boolean securityRequired,
            WsSecurity security) {
        this.server = server;
        this.wsdl = wsdl;
        this.soap12 = soap12;
        this.rpc = rpc;
        this.securityRequired = securityRequired;
        this.security = security;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (!path.equals(exchange.getHttpContext().getPath())) {
                send(exchange, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method) && "wsdl".equalsIgnoreCase(exchange.getRequestURI().getQuery())) {
                String text = new String(read(CalculatorHandler.class.getResourceAsStream(wsdl)), StandardCharsets.UTF_8);
                text = text.replace("${address}", server.getBaseUrl() + path);
                send(exchange, 200, "text/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method)) {
                answer(exchange);
            } else {
                exchange.getResponseHeaders().set("Allow", "GET, POST");
                send(exchange, 405, "text/plain; charset=utf-8", "Use GET ?wsdl or POST".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Document reply;
        int status = 200;
        try {
            reply = call(parse(exchange.getRequestBody()));
        } catch (SoapFault fault) {
            reply = fault(fault);
            status = soap12 && SoapFault.CLIENT.equals(fault.getCode()) ? 400 : 500;
        } catch (RuntimeException e) {
            reply = fault(new SoapFault(SoapFault.SERVER, e.toString(), null));
            status = 500;
        }
        send(exchange, status, (soap12 ? "application/soap+xml" : "text/xml") + "; charset=utf-8", write(reply));
    }

    private Document call(Document request) throws SoapFault {
        Element envelope = request.getDocumentElement();
        if (!"Envelope".equals(envelope.getLocalName()) || !envelopeNs().equals(envelope.getNamespaceURI())) {
            throw new SoapFault(SoapFault.VERSION_MISMATCH,
                    "Expected a SOAP " + (soap12 ? "1.2" : "1.1") + " envelope", null);
        }
        X509Certificate client = null;
        if (security.hasSecurityHeader(request)) {
            client = security.process(request);
        } else if (securityRequired) {
            throw new SoapFault(WSConstants.INVALID_SECURITY, "Security header required");
        }
        List<Element> body = children(child(envelope, "Body"));
        if (body.isEmpty()) {
            throw new SoapFault(SoapFault.CLIENT, "No operation in the SOAP body", null);
        }
        Element operation = body.get(0);
        int result = compute(operation);

        Document reply = newEnvelope();
        Element response = reply.createElementNS(NS, "tns:" + operation.getLocalName() + "Response");
        response.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:tns", NS);
        Element value = reply.createElementNS(null, "result");
        value.setTextContent(Integer.toString(result));
        if (rpc) {
            response.setAttributeNS(envelopeNs(), "soap:encodingStyle", SOAPENC_NS);
            value.setAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "xsi:type", "xs:int");
        }
        response.appendChild(value);
        body(reply).appendChild(response);
        if (client != null) {
            try {
                security.secure(reply, client);
            } catch (Exception e) {
                throw new SoapFault(SoapFault.SERVER, "Security error: cannot secure the reply: " + e.getMessage(), null);
            }
        }
        return reply;
    }

    /** Computes the answer of the operation from its parts. */
    private int compute(Element operation) throws SoapFault {
        String name = operation.getLocalName();
        boolean known = rpc ? "add".equals(name) || "sum".equals(name)
                : "add".equals(name) || "subtract".equals(name) || "divide".equals(name);
        if (!NS.equals(operation.getNamespaceURI()) || !known) {
            throw new SoapFault(SoapFault.CLIENT, "Unknown operation {" + operation.getNamespaceURI() + "}" + name, null);
        }
        long result;
        if ("sum".equals(name)) {
            result = 0;
            Element numbers = part(operation, "numbers");
            List<Element> items = children(numbers);
            // An encoded array declares its item type and length, such as xsd:int[3].
            String arrayType = numbers.getAttributeNS(SOAPENC_NS, "arrayType");
            int colon = arrayType.indexOf(':');
            if (colon < 0 || !XSD_NS.equals(numbers.lookupNamespaceURI(arrayType.substring(0, colon)))
                    || !arrayType.substring(colon + 1).equals("int[" + items.size() + "]")) {
                throw new SoapFault(SoapFault.CLIENT, "numbers has soapenc:arrayType '" + arrayType
                        + "' for " + items.size() + " xs:int items", null);
            }
            for (Element item : items) {
                result += number(item);
            }
        } else {
            Element b = part(operation, "b");
            long x = number(part(operation, "a"));
            long y = number(b);
            if ("add".equals(name)) {
                result = x + y;
            } else if ("subtract".equals(name)) {
                result = x - y;
            } else if (y == 0) {
                throw new SoapFault(SoapFault.CLIENT, "Division by zero", b.getLocalName() + " is " + b.getTextContent().trim());
            } else {
                result = x / y;
            }
        }
        try {
            return Math.toIntExact(result);
        } catch (ArithmeticException e) {
            throw new SoapFault(SoapFault.CLIENT, "Result " + result + " is out of the range of xs:int", null);
        }
    }

    private static Element part(Element operation, String name) throws SoapFault {
        for (Element child : children(operation)) {
            if (name.equals(child.getLocalName())) {
                return child;
            }
        }
        throw new SoapFault(SoapFault.CLIENT, "Missing element " + name + " in " + operation.getLocalName(), null);
    }

    private static int number(Element element) throws SoapFault {
        String text = element.getTextContent().trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new SoapFault(SoapFault.CLIENT, element.getLocalName() + " is not an xs:int: '" + text + "'", null);
        }
    }

    /** Builds the fault envelope in the form of the service's SOAP version. */
    private Document fault(SoapFault fault) {
        Document reply = newEnvelope();
        String ns = envelopeNs();
        Element element = reply.createElementNS(ns, "soap:Fault");
        body(reply).appendChild(element);
        QName subcode = fault.getSubcode();
        Element detail;
        if (soap12) {
            Element code = append(element, ns, "soap:Code", null);
            append(code, ns, "soap:Value", "soap:" + fault.getCode12());
            if (subcode != null) {
                qname(append(append(code, ns, "soap:Subcode", null), ns, "soap:Value", null), subcode);
            }
            Element text = append(append(element, ns, "soap:Reason", null), ns, "soap:Text", fault.getMessage());
            text.setAttributeNS(XMLConstants.XML_NS_URI, "xml:lang", "en");
            detail = fault.getReason() == null ? null : append(element, ns, "soap:Detail", null);
        } else {
            Element code = append(element, null, "faultcode", "soap:" + fault.getCode());
            if (subcode != null) {
                qname(code, subcode);
            }
            append(element, null, "faultstring", fault.getMessage());
            detail = fault.getReason() == null ? null : append(element, null, "detail", null);
        }
        if (detail != null) {
            Element error = append(detail, NS, "tns:error", null);
            error.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:tns", NS);
            append(error, null, "reason", fault.getReason());
        }
        return reply;
    }

    /** Sets the text of the element to the qualified name, declaring its prefix. */
    private static void qname(Element element, QName name) {
        String prefix = name.getPrefix().isEmpty() ? "wsse" : name.getPrefix();
        element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, name.getNamespaceURI());
        element.setTextContent(prefix + ":" + name.getLocalPart());
    }

    private static Element append(Element parent, String ns, String name, String text) {
        Element element = parent.getOwnerDocument().createElementNS(ns, name);
        if (text != null) {
            element.setTextContent(text);
        }
        parent.appendChild(element);
        return element;
    }

    private String envelopeNs() {
        return soap12 ? SOAP12_NS : SOAP11_NS;
    }

    /** @return an empty envelope, with the namespaces of the reply declared on it */
    private Document newEnvelope() {
        Document doc = newBuilder().newDocument();
        Element envelope = doc.createElementNS(envelopeNs(), "soap:Envelope");
        envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:soap", envelopeNs());
        if (rpc) {
            envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xsi", XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI);
            envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xs", XMLConstants.W3C_XML_SCHEMA_NS_URI);
        }
        doc.appendChild(envelope);
        envelope.appendChild(doc.createElementNS(envelopeNs(), "soap:Body"));
        return doc;
    }

    /** @return the Body of an envelope made by {@link #newEnvelope()} */
    private static Element body(Document reply) {
        return (Element) reply.getDocumentElement().getLastChild();
    }

    private static Element child(Element parent, String localName) throws SoapFault {
        for (Element child : children(parent)) {
            if (localName.equals(child.getLocalName())) {
                return child;
            }
        }
        throw new SoapFault(SoapFault.CLIENT, "No " + localName + " in " + parent.getLocalName(), null);
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static DocumentBuilder newBuilder() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            return factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Document parse(InputStream in) throws SoapFault, IOException {
        try {
            return newBuilder().parse(in);
        } catch (SAXException e) {
            throw new SoapFault(SoapFault.CLIENT, "Malformed request: " + e.getMessage(), null);
        }
    }

    private static byte[] write(Document doc) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        } catch (TransformerException e) {
            throw new IOException("Cannot write the reply", e);
        }
        return out.toByteArray();
    }

    /** Reads the stream to its end and closes it. */
    static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = input.read(buffer); n != -1; n = input.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
