package com.elsatia.connector.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elsatia.connector.api.ObjectDefinitionRole;
import com.elsatia.connector.api.ObjectDefinitions;
import com.elsatia.connector.api.OperationStatus;
import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.api.PrivateKeyStore;
import com.elsatia.connector.api.PublicKeyStore;
import com.elsatia.connector.testutil.ConnectorTester;
import com.elsatia.connector.testutil.SimpleBrowseContext;
import com.elsatia.connector.testutil.SimpleAtomConfig;
import com.elsatia.connector.testutil.SimpleOperationResult;
import com.elsatia.model.connector.common.webservices.EncryptionConfig;
import com.elsatia.model.connector.common.webservices.SignatureConfig;
import com.elsatia.model.connector.common.webservices.WSSecurityOptions;
import com.elsatia.stubs.StubServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.PasswordAuthentication;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Executes the stub server's calculator operations through ConnectorTester with the cookie of the
 * browsed profile, plain and with each authentication type.
 */
public class WSExecuteOperationTest {

    private static final String NS = "http://stubs.elsatia.com/calculator";

    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = StubServer.start(0);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Test
    public void testExecuteSoap11AndSoap12() throws Exception {
        for (String path : new String[] {"/soap11/calculator", "/soap12/calculator"}) {
            Map<String, Object> props = props(path, "NONE", null, null);
            List<SimpleOperationResult> results = execute(props, "add", cookie("add", props),
                    "<a>1</a><b>2</b>", "<a>5</a><b>7</b>");
            assertEquals(2, results.size());
            assertResult(results.get(0), "3");
            assertResult(results.get(1), "12");
        }
    }

    @Test
    public void testExecuteRpcWithArray() throws Exception {
        String path = "/rpc/calculator";
        Map<String, Object> props = props(path, "NONE", null, null);
        List<SimpleOperationResult> results = execute(props, "sum", cookie("sum", props),
                "<numbers><item>1</item><item>2</item><item>3</item></numbers>", "<numbers><item>-4</item></numbers>");
        assertResult(results.get(0), "6");
        assertResult(results.get(1), "-4");
    }

    @Test
    public void testFaultIsApplicationErrorAndOthersGoOn() throws Exception {
        String[][] cases = {{"/soap11/calculator", "soap:Client"}, {"/soap12/calculator", "soap:Sender"}};
        for (String[] c : cases) {
            Map<String, Object> props = props(c[0], "NONE", null, null);
            List<SimpleOperationResult> results = execute(props, "divide", cookie("divide", props),
                    "<a>6</a><b>3</b>", "<a>1</a><b>0</b>", "<a>8</a><b>2</b>");
            assertResult(results.get(0), "2");
            assertEquals(OperationStatus.APPLICATION_ERROR, results.get(1).getStatus());
            assertEquals(c[1], results.get(1).getStatusCode());
            assertEquals("Division by zero; error.reason=b is 0", results.get(1).getStatusMessage());
            assertResult(results.get(2), "4");
        }
    }

    @Test
    public void testUnreachableEndpointFailsEachDocument() throws Exception {
        StubServer gone = StubServer.start(0);
        Map<String, Object> props = props("/soap11/calculator", "NONE", null, null);
        props.put(WSConnection.URL_PROPERTY, gone.getBaseUrl() + "/soap11/calculator?wsdl");
        String cookie = cookie("add", props);
        gone.stop();
        List<SimpleOperationResult> results = execute(props, "add", cookie, "<a>1</a><b>2</b>", "<a>3</a><b>4</b>");
        assertEquals(2, results.size());
        for (SimpleOperationResult result : results) {
            assertEquals(OperationStatus.FAILURE, result.getStatus());
        }
    }

    @Test
    public void testBasicAuthentication() throws Exception {
        String path = "/secure/soap11/calculator";
        String cookie = cookie("add", props(path, "BASIC", "stub", "stub-pass"));
        for (String type : new String[] {"BASIC", "BASIC_NONPREEMPTIVE"}) {
            assertResult(execute(props(path, type, "stub", "stub-pass"), "add", cookie, "<a>2</a><b>2</b>").get(0), "4");
            assertEquals(OperationStatus.FAILURE,
                    execute(props(path, type, "stub", "wrong"), "add", cookie, "<a>2</a><b>2</b>").get(0).getStatus());
        }
    }

    @Test
    public void testUsernameTokenAuthentication() throws Exception {
        String path = "/wss/soap11/calculator";
        String cookie = cookie("add", props(path, "NONE", null, null));
        for (String type : new String[] {"WSSECURITY_TEXT", "WSSECURITY_DIGEST"}) {
            assertResult(execute(props(path, type, "stub", "stub-pass"), "add", cookie, "<a>2</a><b>3</b>").get(0), "5");
            SimpleOperationResult refused = execute(props(path, type, "stub", "wrong"), "add", cookie, "<a>2</a><b>3</b>").get(0);
            assertEquals(OperationStatus.APPLICATION_ERROR, refused.getStatus());
            assertTrue(refused.getStatusMessage(), refused.getStatusMessage().startsWith("Security"));
        }
        Map<String, Object> plain = props(path, "WSSECURITY", "stub", "stub-pass");
        assertThrows(UnsupportedOperationException.class, () -> execute(plain, "add", cookie, "<a>2</a><b>3</b>"));
    }

    @Test
    public void testCustomWSSecurity() throws Exception {
        String path = "/wss/soap11/calculator";
        String cookie = cookie("add", props(path, "NONE", null, null));
        // sign with "client", encrypt for "stub"; verify the reply with "stub", decrypt with "client"
        assertResult(execute(customProps(path, "stub"), "add", cookie, "<a>20</a><b>22</b>").get(0), "42");
        // a reply signed by another certificate than the verification one is refused
        assertEquals(OperationStatus.FAILURE,
                execute(customProps(path, "client"), "add", cookie, "<a>20</a><b>22</b>").get(0).getStatus());
    }

    @Test
    public void testNetworkAuthenticator() {
        WSConnector connector = new WSConnector();
        PasswordAuthentication auth = connector.createAuthenticator(browseContext(
                props("/soap11/calculator", "NETWORK_AUTHENTICATION", "stub", "stub-pass")))
                .requestPasswordAuthentication(null);
        assertEquals("stub", auth.getUserName());
        assertEquals("stub-pass", new String(auth.getPassword()));
        assertNull(connector.createAuthenticator(browseContext(props("/soap11/calculator", "BASIC", "stub", "x"))));
    }

    private static Map<String, Object> customProps(String path, String verifyAlias) throws Exception {
        Map<String, Object> props = props(path, "WSSECURITY_CUSTOM", null, null);
        WSSecurityOptions options = new WSSecurityOptions();
        options.getOptions().add(new SignatureConfig("1", "client", verifyAlias));
        options.getOptions().add(new EncryptionConfig("2", "stub", "client"));
        props.put("wsssecurityOptions", options);
        ClientKeys keys = new ClientKeys();
        for (String suffix : new String[] {"1_signingCert", "1_signVerifyCert", "2_keyCert", "2_decryptCert"}) {
            props.put("wsssecurityOptions_" + suffix, keys);
        }
        return props;
    }

    private static Map<String, Object> props(String path, String authType, String user, String password) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put(WSConnection.URL_PROPERTY, stub.getBaseUrl() + path + "?wsdl");
        props.put(WSConnection.AUTH_TYPE_PROPERTY, authType);
        if (user != null) {
            props.put(WSConnection.USERNAME_PROPERTY, user);
            props.put(WSConnection.PASSWORD_PROPERTY, password);
        }
        return props;
    }

    private static SimpleBrowseContext browseContext(Map<String, Object> props) {
        return new SimpleBrowseContext(new SimpleAtomConfig(), new WSConnector(), OperationType.EXECUTE, props,
                Collections.<String, Object>emptyMap());
    }

    /**
     * Browses the operation's profile through ConnectorTester and returns the input cookie.
     */
    private static String cookie(String operation, Map<String, Object> props) throws Exception {
        ConnectorTester tester = new ConnectorTester(new WSConnector());
        tester.setBrowseContext(OperationType.EXECUTE, props, Collections.<String, Object>emptyMap());
        ObjectDefinitions defs = (ObjectDefinitions) JAXBContext.newInstance(ObjectDefinitions.class)
                .createUnmarshaller().unmarshal(new StringReader(tester.browseProfiles(operation)));
        return defs.getDefinitions().get(0).getCookie();
    }

    /**
     * Executes the operation through ConnectorTester, one input document per body, each wrapped in
     * the operation's request element.
     */
    private static List<SimpleOperationResult> execute(Map<String, Object> props, String operation, String cookie,
            String... bodies) {
        ConnectorTester tester = new ConnectorTester(new WSConnector());
        tester.setOperationContext(OperationType.EXECUTE, props, Collections.<String, Object>emptyMap(), operation,
                Collections.singletonMap(ObjectDefinitionRole.INPUT, cookie));
        List<InputStream> inputs = new ArrayList<InputStream>();
        for (String body : bodies) {
            String xml = "<tns:" + operation + " xmlns:tns=\"" + NS + "\">" + body + "</tns:" + operation + ">";
            inputs.add(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        }
        return tester.executeExecuteOperation(inputs);
    }

    private static void assertResult(SimpleOperationResult result, String expected) {
        assertEquals(result.toString(), OperationStatus.SUCCESS, result.getStatus());
        assertEquals("OK", result.getStatusCode());
        String payload = new String(result.getPayloads().get(0), StandardCharsets.UTF_8);
        assertTrue(payload, payload.matches("(?s).*Response.*<result[^>]*>" + expected + "</result>.*"));
    }

    /**
     * The client key store of the tests: private key "client" and trusted certificate "stub".
     */
    private static class ClientKeys implements PublicKeyStore, PrivateKeyStore {

        private final KeyStore keyStore;

        ClientKeys() throws Exception {
            keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = WSExecuteOperationTest.class.getResourceAsStream("/client-keys.p12")) {
                keyStore.load(in, "changeit".toCharArray());
            }
        }

        @Override
        public KeyStore getKeyStore() {
            return keyStore;
        }

        @Override
        public String getPassword() {
            return "changeit";
        }

        @Override
        public String getUniqueId() {
            return "client-keys";
        }
    }
}
