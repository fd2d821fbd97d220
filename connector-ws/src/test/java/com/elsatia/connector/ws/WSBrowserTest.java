/*
 * Checks what WSConnector's browser makes of WSDLs served by an embedded stub server: the sorted
 * operation names, BASIC-protected WSDLs, request and response profiles for document-literal and
 * RPC bindings, envelope profiles switched on by a subclass, and which WSDL caches are shared.
 * Each test builds connection properties with props, runs browse calls through a ConnectorTester
 * and parses the returned XML. The profile checks look inside the generated XML schema and decode
 * the cookie back into a WebServiceOperation to compare the SOAP action, endpoint, binding
 * operation and array map.
 */
package com.elsatia.connector.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elsatia.connector.api.BrowseContext;
import com.elsatia.connector.api.Browser;
import com.elsatia.connector.api.ConnectorException;
import com.elsatia.connector.api.ObjectDefinitionRole;
import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.testutil.ConnectorTester;
import com.elsatia.connector.util.ConnectorCache;
import com.elsatia.model.connector.common.webservices.WebServiceAuthenticationType;
import com.elsatia.model.connector.common.webservices.WebServiceOperation;
import com.elsatia.stubs.StubServer;
import com.elsatia.webservices.WSDLUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Browsing WSDLs served by the stub server: operation names and request/response profiles.
 */
public class WSBrowserTest {

    /**
     * Target namespace of the stub calculator WSDLs; the document-literal soapAction is built from
     * it.
     */
    private static final String CALC_NS = "http://stubs.elsatia.com/calculator";

    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        // Started once for the whole class; tests build their URLs from getBaseUrl rather than
        // from a fixed address.
        stub = StubServer.start(0);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    /**
     * Credentials are set only when exactly three values are given (type, user, password). A null
     * path leaves out the URL property, which is how the missing-URL error is tested.
     */
    private static Map<String, Object> props(String path, String... authUserPassword) {
        Map<String, Object> props = new HashMap<String, Object>();
        if (path != null) {
            // The "?wsdl" suffix makes the property point at the WSDL, while the operation cookie
            // holds the endpoint without it.
            props.put(WSConnection.URL_PROPERTY, stub.getBaseUrl() + path + "?wsdl");
        }
        if (authUserPassword.length == 3) {
            props.put(WSConnection.AUTH_TYPE_PROPERTY, authUserPassword[0]);
            props.put(WSConnection.USERNAME_PROPERTY, authUserPassword[1]);
            props.put(WSConnection.PASSWORD_PROPERTY, authUserPassword[2]);
        }
        return props;
    }

    private static ConnectorTester tester(WSConnector connector, Map<String, Object> props) {
        ConnectorTester tester = new ConnectorTester(connector);
        // The browse context is for EXECUTE operations, with an empty second map.
        tester.setBrowseContext(OperationType.EXECUTE, props, new HashMap<String, Object>());
        return tester;
    }

    private static List<String> typeIds(ConnectorTester tester) throws Exception {
        List<String> ids = new ArrayList<String>();
        // Collects the id of each "type" element that browseTypes returns, in document order.
        NodeList types = parse(tester.browseTypes()).getElementsByTagName("type");
        for (int i = 0; i < types.getLength(); i++) {
            ids.add(((Element) types.item(i)).getAttribute("id"));
        }
        return ids;
    }

    /** @return the definition elements of the browsed profiles of the operation */
    private static List<Element> profiles(WSConnector connector, String path, String operation) throws Exception {
        // Definitions come back in document order; the tests take index 0 as the request profile
        // and index 1 as the response profile.
        NodeList defs = parse(tester(connector, props(path)).browseProfiles(operation)).getElementsByTagName("definition");
        List<Element> list = new ArrayList<Element>();
        for (int i = 0; i < defs.getLength(); i++) {
            list.add((Element) defs.item(i));
        }
        return list;
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /** @return the main schema of a definition */
    private static Element schema(Element def) {
        for (Node n = def.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Returns the first direct child named "schema", so schemas nested deeper are not
            // considered.
            if (n instanceof Element && "schema".equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        throw new AssertionError("no schema");
    }

    /** @return the xs:element declarations under el, by name */
    private static Map<String, Element> elements(Element el) {
        Map<String, Element> map = new HashMap<String, Element>();
        NodeList list = el.getElementsByTagNameNS(XMLConstants.W3C_XML_SCHEMA_NS_URI, "element");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            // Named declarations are keyed by name and references by "ref " plus the local part of
            // the ref; for example ref="tns:add" gives "ref add". A later declaration with the
            // same key replaces an earlier one.
            map.put(e.hasAttribute("name") ? e.getAttribute("name") : "ref " + e.getAttribute("ref").replaceAll(".*:", ""), e);
        }
        return map;
    }

    private static WebServiceOperation cookie(Element def) {
        // Only the first cookie element is decoded, the one the request definition carries.
        return WSBrowser.parseCookie(def.getElementsByTagName("cookie").item(0).getTextContent());
    }

    @Test
    public void browsesSortedOperationNames() throws Exception {
        // Operation names come back sorted, whatever order the WSDL lists them in.
        assertEquals(java.util.Arrays.asList("add", "divide", "subtract"),
                typeIds(tester(new WSConnector(), props("/soap11/calculator"))));
    }

    @Test
    public void browsesWithBasicAuthenticationOnly() throws Exception {
        // With the right password all three calculator operations are browsed.
        assertEquals(3, typeIds(tester(new WSConnector(), props("/secure/soap11/calculator", "BASIC", "stub", "stub-pass"))).size());
        String url = stub.getBaseUrl() + "/secure/soap11/calculator?wsdl";
        try {
            tester(new WSConnector(), props("/secure/soap11/calculator", "BASIC", "stub", "wrong")).browseTypes();
            fail("wrong password accepted");
        }
        catch (ConnectorException e) {
            // A rejected password must produce an error that names the WSDL URL.
            assertTrue(e.getMessage(), e.getMessage().contains(url));
        }
        try {
            tester(new WSConnector(), props(null)).browseTypes();
            fail("no url");
        }
        catch (ConnectorException e) {
            assertEquals("Missing web service url", e.getMessage());
        }
    }

    @Test
    public void browsesDocumentLiteralProfiles() throws Exception {
        List<Element> defs = profiles(new WSConnector(), "/soap11/calculator", "divide");
        // One definition for the input and one for the output.
        assertEquals(2, defs.size());
        Element input = defs.get(0);
        assertEquals("divide", input.getAttribute("elementName"));
        assertEquals(CALC_NS, schema(input).getAttribute("targetNamespace"));
        assertTrue(elements(schema(input)).containsKey("divide"));
        assertEquals("divideResponse", defs.get(1).getAttribute("elementName"));
        // The response definition carries no cookie; only the request needs the operation details.
        assertEquals(0, defs.get(1).getElementsByTagName("cookie").getLength());

        WebServiceOperation op = cookie(input);
        assertEquals(stub.getBaseUrl() + "/soap11/calculator", op.getWebServiceConnection().getUrl());
        // For this binding the soapAction is the target namespace followed by "/divide".
        assertEquals(CALC_NS + "/divide", op.getSoapAction());
        assertEquals("divide", WSDLUtil.getBindingOperation(op, "divide").getInputs().getParameters().get(0).getElementName().getLocalPart());
        try {
            profiles(new WSConnector(), "/soap11/calculator", "modulo");
            fail("unknown operation browsed");
        }
        catch (ConnectorException e) {
            assertEquals("Could not find wsdl operation for modulo", e.getMessage());
        }
    }

    @Test
    public void browsesRpcWrappersAndSoapEncodedArrays() throws Exception {
        List<Element> defs = profiles(new WSConnector(), "/rpc/calculator", "sum");
        assertEquals("sum", defs.get(0).getAttribute("elementName"));
        assertEquals("sumResponse", defs.get(1).getAttribute("elementName"));
        Map<String, Element> declared = elements(schema(defs.get(0)));
        assertTrue(declared.containsKey("sum") && declared.containsKey("sumResponse"));
        // parts are unqualified children of the wrapper, optional by default
        assertEquals("0", declared.get("numbers").getAttribute("minOccurs"));
        assertEquals("unqualified", declared.get("numbers").getAttribute("form"));
        // the soapenc:Array restriction is now a repeating item element of the array's item type
        assertEquals("unbounded", declared.get("item").getAttribute("maxOccurs"));
        assertTrue(declared.get("item").getAttribute("type").endsWith(":int"));
        // and the profile takes an array written that way
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new DOMSource(schema(defs.get(0))))
                .newValidator().validate(new StreamSource(new StringReader("<c:sum xmlns:c='" + CALC_NS
                        + "'><numbers><item>1</item><item>2</item></numbers></c:sum>")));

        WebServiceOperation op = cookie(defs.get(0));
        // The array map uses the "{namespace}localPart" form that WebServiceExecutor's array-type
        // map reads.
        assertEquals(Collections.singletonMap("numbers", "{" + XMLConstants.W3C_XML_SCHEMA_NS_URI + "}int"),
                WSDLUtil.getArrayTypeNsProperties(op));
        // Parts of an RPC operation may be left out of the request.
        assertTrue(WSDLUtil.getBindingOperation(op, "sum").isRpcOptionalParameters());

        defs = profiles(new WSConnector(), "/rpc/calculator", "add");
        assertEquals("add", defs.get(0).getAttribute("elementName"));
        assertEquals("addResponse", defs.get(1).getAttribute("elementName"));
        assertTrue(elements(schema(defs.get(0))).keySet().containsAll(java.util.Arrays.asList("add", "a", "b", "addResponse")));
        // An operation without SOAP-encoded arrays has a null map, not an empty one.
        assertEquals(null, WSDLUtil.getArrayTypeNsProperties(cookie(defs.get(0))));
    }

    @Test
    public void browsesEnvelopesWhenASubclassSwitchesThemOn() throws Exception {
        // The anonymous subclass turns on envelope profiles for both directions; the connector by
        // default does not use them.
        WSConnector connector = new WSConnector() {
            @Override
            public Browser createBrowser(BrowseContext context) {
                return new WSBrowser(createConnection(context)) {
                    @Override
                    protected boolean useEnvelopeForOperation(WebServiceOperation op) {
                        return true;
                    }

                    @Override
                    protected boolean useResponseEnvelopeForOperation(WebServiceOperation op) {
                        return true;
                    }
                };
            }
        };
        List<Element> defs = profiles(connector, "/soap12/calculator", "add");
        String soap12 = "http://www.w3.org/2003/05/soap-envelope";
        for (Element def : defs) {
            assertEquals("Envelope", def.getAttribute("elementName"));
            // The envelope schemas follow the WSDL's SOAP 1.2 binding, so their target namespace
            // is the SOAP 1.2 envelope namespace.
            assertEquals(soap12, schema(def).getAttribute("targetNamespace"));
            assertTrue(elements(schema(def)).containsKey("Body"));
        }
        // the response envelope does not replace the request one
        assertTrue(elements(schema(defs.get(0))).containsKey("ref add"));
        assertTrue(elements(schema(defs.get(1))).containsKey("ref addResponse"));
    }

    @Test
    public void keepsOneCachePerKeyForOperationsAndClearsItForBrowsing() throws Exception {
        WSConnector connector = new WSConnector();
        ConnectorTester tester = tester(connector, props("/soap11/calculator"));
        tester.setOperationContext(OperationType.EXECUTE, props("/soap11/calculator"), new HashMap<String, Object>(),
                "add", new HashMap<ObjectDefinitionRole, String>());
        WSCache cache = new WSConnection(tester.getOperationContext()).getCache();
        // Two connections built from the same operation context share one cache.
        assertSame(cache, new WSConnection(tester.getOperationContext()).getCache());
        assertFalse(cache.getDefinition().getAllBindings().isEmpty());

        WSCache browsed = new WSConnection(tester.getBrowseContext()).getCache();
        // Each browse connection gets a new cache, so browsing always reloads the WSDL.
        assertNotSame(browsed, new WSConnection(tester.getBrowseContext()).getCache());

        // keys that differ only in password select different caches of one context
        String url = stub.getBaseUrl() + "/secure/soap11/calculator?wsdl";
        WSCache wrong = ConnectorCache.getCache(new WSCache.Key(url, "stub", "wrong", WebServiceAuthenticationType.BASIC),
                tester.getOperationContext(), connector);
        WSCache right = ConnectorCache.getCache(new WSCache.Key(url, "stub", "stub-pass", WebServiceAuthenticationType.BASIC),
                tester.getOperationContext(), connector);
        // The password is part of the key, so a failed login cannot leave a cache that a correct
        // login would reuse.
        assertNotSame(wrong, right);
        assertFalse(right.getDefinition().getAllBindings().isEmpty());
    }
}
