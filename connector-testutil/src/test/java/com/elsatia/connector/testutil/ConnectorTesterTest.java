/*
 * Exercises ConnectorTester against EchoConnector. Each test sets a browse or operation context on
 * the tester, runs a call, and compares the outcome with expected XML text or lists of
 * SimpleOperationResult. Refusals arrive as AssertionError, which refused() catches and returns so
 * that its message or cause can be checked. Expected payloads are built as UTF-8 bytes because
 * SimpleOperationResult compares payloads byte by byte.
 */
package com.elsatia.connector.testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elsatia.connector.api.ConnectorException;
import com.elsatia.connector.api.ObjectDefinitionRole;
import com.elsatia.connector.api.OperationStatus;
import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.api.QueryFilter;
import com.elsatia.connector.api.UpdateRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.MarshalException;

import org.junit.Test;

public class ConnectorTesterTest {

    /**
     * HEAD and NS begin every expected document: the standalone XML declaration, then the ns2
     * namespace declared on the root element.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
    private static final String NS = " xmlns:ns2=\"http://www.elsatia.com/connector/api\"";
    private static final Map<String, Object> NONE = Collections.emptyMap();

    /**
     * JUnit builds one instance per test method, so contexts and config set in one test do not
     * carry into another.
     */
    private final ConnectorTester tester = new ConnectorTester(new EchoConnector());

    @Test
    public void browseTypesIsValidatedAgainstTheSchema() {
        tester.setBrowseContext(OperationType.EXECUTE, NONE, NONE);
        // EXECUTE makes EchoConnector name its type "echo" rather than "item".
        tester.testBrowseTypes(HEAD + "<ns2:objectTypes" + NS + "><type id=\"echo\" label=\"Label echo\"/></ns2:objectTypes>");

        // props keeps the null value, and EchoConnector tests containsKey, so the type gets a null
        // id.
        tester.setBrowseContext(OperationType.GET, props("typeId", null), NONE);
        // a type without id is not valid
        assertTrue(refused(tester::browseTypes).getCause() instanceof MarshalException);
    }

    @Test
    public void browseProfilesChecksCountCookieAndVersion() {
        tester.setBrowseContext(OperationType.CREATE, NONE, NONE);
        String def = "<definition elementName=\"item\"><xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
                + "<xs:element name=\"item\"/></xs:schema><cookie>cookie-item</cookie></definition>";
        // There are two identical definitions because, with no "definitions" property,
        // EchoConnector makes one per requested role, so CREATE asks for two.
        tester.testBrowseProfiles("item", HEAD + "<ns2:objectDefinitions" + NS + ">" + def + def + "</ns2:objectDefinitions>");

        // The count is forced away from what each type asks for, 2 for GET and 0 for CREATE, and
        // both are refused with the count in the message.
        tester.setBrowseContext(OperationType.GET, props("definitions", "2"), NONE);
        assertTrue(refusedProfiles().getMessage().startsWith("Wrong number of profiles 2"));
        tester.setBrowseContext(OperationType.CREATE, props("definitions", "0"), NONE);
        assertTrue(refusedProfiles().getMessage().startsWith("Wrong number of profiles 0"));
        // The third value, 11, acts as the cookie limit: the 11-character cookie below passes and
        // the 12-character one is refused.
        tester.setConfig(0, 10, 11);
        tester.setBrowseContext(OperationType.GET, props("cookie", "12345678901"), NONE);
        tester.browseProfiles("item");
        tester.setBrowseContext(OperationType.GET, props("cookie", "123456789012"), NONE);
        assertTrue(refusedProfiles().getMessage().contains("cookie with length 12"));

        // DELETE keeps only the cookie of the input definition, and only from V_1_0_15 on
        tester.setBrowseContext(OperationType.DELETE, NONE, NONE);
        // Before the version is raised, DELETE profiles are rejected with IllegalArgumentException
        // rather than an assertion.
        try {
            tester.browseProfiles("item");
            fail("DELETE profiles before V_1_0_15");
        } catch (IllegalArgumentException expected) {
        }
        tester.setAPIVersion(APIVersion.V_1_0_15);
        tester.testBrowseProfiles("item", HEAD + "<ns2:objectDefinitions" + NS + "><definition><cookie>cookie-item"
                + "</cookie></definition>" + def + "</ns2:objectDefinitions>");
    }

    @Test
    public void executeRunsEachOperationTypeWithTrackedIds() {
        setOperation(OperationType.GET);
        // "7" yields one result holding the item XML; "missing" yields SUCCESS 200 with no
        // payload, which SimpleOperationResult keeps as an empty list.
        tester.testExecuteGetOperation("7", results(ok("200", EchoConnector.itemXml("7"))));
        assertEquals(results(new SimpleOperationResult(OperationStatus.SUCCESS, "200", null, null)),
                tester.executeGetOperation("missing"));
        setOperation(OperationType.QUERY);
        // The filter is a single input, so both items land in one result as two payloads, in
        // order.
        tester.testExecuteQueryOperation(new QueryFilter(),
                results(ok("200", EchoConnector.itemXml("1"), EchoConnector.itemXml("2"))));
        setOperation(OperationType.DELETE);
        SimpleOperationResult deleted = new SimpleOperationResult(OperationStatus.SUCCESS, "204", null, null);
        tester.testExecuteDeleteOperation(Arrays.asList("1", "2"), results(deleted, deleted));

        setOperation(OperationType.CREATE);
        // Echo text is the operation type, object type id, INPUT cookie and input, e.g. "CREATE
        // item in-cookie: a"; "bad" gets APPLICATION_ERROR 400 with its refusal as payload.
        tester.testExecuteCreateOperation(inputs("a", "bad"), results(ok("200", "CREATE item in-cookie: a"),
                new SimpleOperationResult(OperationStatus.APPLICATION_ERROR, "400", null, bytes("refused bad"))));
        setOperation(OperationType.UPDATE);
        tester.testExecuteUpdateOperation(inputs("a"), results(ok("200", "UPDATE item in-cookie: a")));
        setOperation(OperationType.UPSERT);
        tester.testExecuteUpsertOperation(inputs("a"), results(ok("200", "UPSERT item in-cookie: a")));
        setOperation(OperationType.EXECUTE);
        tester.testExecuteExecuteOperation(inputs("a", "b"),
                results(ok("200", "EXECUTE item in-cookie: a"), ok("200", "EXECUTE item in-cookie: b")));
        // The expected payload names "b" while the input is "a", so the comparison fails with a
        // message starting "Expected".
        assertTrue(refused(() -> tester.testExecuteExecuteOperation(inputs("a"),
                results(ok("200", "EXECUTE item in-cookie: b")))).getMessage().startsWith("Expected"));
        try {
            // The last context is for EXECUTE, so an UPDATE call is refused with
            // IllegalArgumentException, not an assertion.
            tester.executeUpdateOperation(inputs("a"));
            fail("the context is for EXECUTE");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("EXECUTE wrong operation type"));
        }
    }

    @Test
    public void aThrowingOperationFailsTheInputsWithoutResult() {
        setOperation(OperationType.EXECUTE);
        final List<SimpleTrackedData> data = Arrays.asList(new SimpleTrackedData(0, stream("a")),
                new SimpleTrackedData(1, stream("throw")));
        // The response is built here so its results can still be read after executeOperation
        // throws.
        SimpleOperationResponse response = new SimpleOperationResponse();
        for (SimpleTrackedData input : data) {
            // Inputs must be registered first, or SimpleOperationResponse rejects results for
            // them.
            response.addTrackedData(input);
        }
        UpdateRequest request = new UpdateRequest() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            public Iterator iterator() {
                return data.iterator();
            }
        };
        try {
            tester.executeOperation(request, response, OperationType.EXECUTE);
            fail("execute throws");
        } catch (ConnectorException expected) {
        }
        // "a" keeps the success it got before the throw; "throw" gets no result from the
        // connector, so it ends with FAILURE, E42 and "cannot echo", as close(Throwable) gives to
        // inputs left without a result.
        assertEquals(results(ok("200", "EXECUTE item in-cookie: a"),
                new SimpleOperationResult(OperationStatus.FAILURE, "E42", "cannot echo", null)),
                response.getResults());
    }

    private AssertionError refusedProfiles() {
        return refused(() -> tester.browseProfiles("item"));
    }

    /**
     * Returns the AssertionError the call throws; any other exception passes through.
     */
    private static AssertionError refused(Runnable call) {
        try {
            call.run();
        } catch (AssertionError e) {
            return e;
        }
        // This is thrown outside the try, so a call that is not refused fails the test instead of
        // being returned.
        throw new AssertionError("not refused");
    }

    private void setOperation(OperationType type) {
        // Only the INPUT cookie is set, and EchoConnector puts it into every echoed text.
        Map<ObjectDefinitionRole, String> cookies = new EnumMap<ObjectDefinitionRole, String>(ObjectDefinitionRole.class);
        cookies.put(ObjectDefinitionRole.INPUT, "in-cookie");
        tester.setOperationContext(type, NONE, NONE, "item", cookies);
    }

    /**
     * A HashMap keeps a null value under its key, which the "typeId" case needs.
     */
    private static Map<String, Object> props(String key, Object value) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put(key, value);
        return props;
    }

    private static List<SimpleOperationResult> results(SimpleOperationResult... results) {
        return Arrays.asList(results);
    }

    private static SimpleOperationResult ok(String code, String... payloads) {
        return new SimpleOperationResult(OperationStatus.SUCCESS, code, null, bytes(payloads));
    }

    /**
     * UTF-8 matches how EchoConnector encodes its payloads, so the byte comparison holds.
     */
    static List<byte[]> bytes(String... texts) {
        List<byte[]> list = new ArrayList<byte[]>();
        for (String text : texts) {
            list.add(text.getBytes(StandardCharsets.UTF_8));
        }
        return list;
    }

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static List<InputStream> inputs(String... texts) {
        List<InputStream> list = new ArrayList<InputStream>();
        for (String text : texts) {
            list.add(stream(text));
        }
        return list;
    }
}
