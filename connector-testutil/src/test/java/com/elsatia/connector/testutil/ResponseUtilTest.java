/*
 * Tests the static ResponseUtil helpers. Each test adds results for four tracked inputs to a
 * SimpleOperationResponse and compares getResults() with expected SimpleOperationResult values.
 * The tests cover single and shared results, partial results that stay hidden until close(),
 * status codes and messages taken from throwables, HTTP status mapping, conversion of a
 * ConnectorResult, and the rule that an input gets at most one result.
 */
package com.elsatia.connector.testutil;

import static com.elsatia.connector.api.OperationStatus.APPLICATION_ERROR;
import static com.elsatia.connector.api.OperationStatus.FAILURE;
import static com.elsatia.connector.api.OperationStatus.SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elsatia.connector.api.ConnectorException;
import com.elsatia.connector.api.OperationStatus;
import com.elsatia.connector.api.Payload;
import com.elsatia.connector.api.ResponseUtil;
import com.elsatia.connector.api.TrackedData;
import com.elsatia.connector.api.result.ConnectorResult;
import com.elsatia.connector.api.result.ConnectorStatus;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

public class ResponseUtilTest {

    /**
     * JUnit builds a new instance for each test method, so every test starts with an empty
     * response.
     */
    private final SimpleOperationResponse response = new SimpleOperationResponse();
    private final SimpleTrackedData in0 = new SimpleTrackedData(0, null);
    private final SimpleTrackedData in1 = new SimpleTrackedData(1, null);
    private final SimpleTrackedData in2 = new SimpleTrackedData(2, null);
    private final SimpleTrackedData in3 = new SimpleTrackedData(3, null);

    @Before
    public void track() {
        // An input has to be tracked before any result names it; oneResultPerTrackedInput shows
        // that an untracked input is rejected with IllegalArgumentException.
        for (TrackedData input : Arrays.asList(in0, in1, in2, in3)) {
            response.addTrackedData(input);
        }
    }

    @Test
    public void singleResultsWithAndWithoutPayload() throws Exception {
        ResponseUtil.addSuccess(response, in0, "200", payload("a"));
        ResponseUtil.addSuccess(response, in1, "201");
        ResponseUtil.addFailure(response, in2, "500");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.appendChild(doc.createElement("e"));
        ResponseUtil.addApplicationError(response, in3, "404", ResponseUtil.toPayload(doc));
        // a write-only payload is read when it is added
        doc.getDocumentElement().setAttribute("late", "1");
        List<SimpleOperationResult> results = response.getResults();
        assertEquals(Arrays.asList(result(SUCCESS, "200", null, "a"), result(SUCCESS, "201", null),
                result(FAILURE, "500", null), result(APPLICATION_ERROR, "404", null, text(results.get(3)))),
                results);
        assertTrue(text(results.get(3)), text(results.get(3)).endsWith("<e/>"));
    }

    @Test
    public void emptyAndCombinedResults() {
        // addEmptySuccesses gives each listed input its own result with no payload.
        // addCombinedFailure repeats the same code and payload for each input, so in2 and in3 both
        // carry "down".
        ResponseUtil.addEmptySuccesses(response, Arrays.asList(in0, in1), "204");
        ResponseUtil.addCombinedFailure(response, Arrays.asList(in2, in3), "503", payload("down"));
        assertEquals(Arrays.asList(result(SUCCESS, "204", null), result(SUCCESS, "204", null),
                result(FAILURE, "503", null, "down"), result(FAILURE, "503", null, "down")), response.getResults());
    }

    @Test
    public void partialResultsAreKeptUntilFinished() {
        // Partial results for one input build up ("a" then "b") and stay out of getResults() until
        // close. Split results appear at once, and an empty split list still yields one result
        // with no payload. After close the list runs in tracked order: in0, in1, in2, in3.
        ResponseUtil.addPartialSuccess(response, in0, "200", payload("a"));
        ResponseUtil.addPartialSuccess(response, in0, "200", payload("b"));
        ResponseUtil.addPartialSuccesses(response, Arrays.asList(in3), "200", payload("c"));
        ResponseUtil.addSplitSuccess(response, in1, "200", Arrays.asList(payload("d"), payload("e")));
        ResponseUtil.addSplitFailure(response, in2, "500", Collections.<Payload> emptyList());
        assertEquals(Arrays.asList(result(SUCCESS, "200", null, "d", "e"), result(FAILURE, "500", null)),
                response.getResults());
        // Closing without a throwable turns the pending partial results of in0 and in3 into
        // finished results.
        response.close(null);
        assertEquals(Arrays.asList(result(SUCCESS, "200", null, "a", "b"), result(SUCCESS, "200", null, "d", "e"),
                result(FAILURE, "500", null), result(SUCCESS, "200", null, "c")), response.getResults());
    }

    @Test
    public void exceptionFailuresTakeCodeAndMessageFromTheThrowable() {
        // The code and message come from a ConnectorException, and also from one wrapped as the
        // cause of another throwable, as with in1 and in2.
        ResponseUtil.addExceptionFailure(response, in0, new ConnectorException("E1", "bad input"));
        ResponseUtil.addExceptionFailures(response, Arrays.asList(in1, in2),
                new RuntimeException(new ConnectorException("E2", "wrapped")));
        // A null input adds no result of its own, since the expected list holds only four entries.
        ResponseUtil.addExceptionFailure(response, null, new IllegalStateException());
        // Closing with a throwable fails each input still lacking a result, here only in3, with
        // ConnectorException.UNKNOWN_STATUS_CODE and the throwable's message "boom".
        response.close(new IllegalStateException("boom"));
        assertEquals(Arrays.asList(result(FAILURE, "E1", "bad input"), result(FAILURE, "E2", "wrapped"),
                result(FAILURE, "E2", "wrapped"), result(FAILURE, ConnectorException.UNKNOWN_STATUS_CODE, "boom")),
                response.getResults());
    }

    @Test
    public void httpStatusMapping() {
        ResponseUtil.addResultWithHttpStatus(response, in0, 204, "No Content", payload("a"));
        ResponseUtil.addEmptyResultWithHttpStatus(response, in1, 404, "Not Found");
        ResponseUtil.addPartialResultWithHttpStatus(response, in2, 503, "Unavailable");
        ResponseUtil.addPartialResultWithHttpStatus(response, in3, 302, "Found", payload("b"));
        response.close(null);
        assertEquals(Arrays.asList(result(SUCCESS, "204", "No Content", "a"), result(APPLICATION_ERROR, "404", "Not Found"),
                result(FAILURE, "503", "Unavailable"), result(APPLICATION_ERROR, "302", "Found", "b")),
                response.getResults());
        // Together with the expected array this fixes the ranges: 200–299 map to SUCCESS, 300–499
        // to APPLICATION_ERROR, and anything else, such as 199, 500 or 0, to FAILURE.
        int[] codes = { 199, 200, 299, 300, 499, 500, 0 };
        OperationStatus[] expected = { FAILURE, SUCCESS, SUCCESS, APPLICATION_ERROR, APPLICATION_ERROR, FAILURE, FAILURE };
        for (int i = 0; i < codes.length; i++) {
            assertEquals("HTTP " + codes[i], expected[i], ResponseUtil.getOperationStatus(codes[i]));
        }
    }

    @Test
    public void resultsFromAConnectorResult() {
        // A ConnectorResult is copied over with its status fields and payloads. A null status
        // gives FAILURE with code "" and message "Unknown failure". An IOException from
        // getPayloads overrides the result's own SUCCESS status with APPLICATION_ERROR, code "-1"
        // and the exception message.
        ConnectorStatus accepted = status(SUCCESS, "202", "accepted");
        TestResult full = new TestResult(accepted, Arrays.asList(payload("a"), payload("b")), false);
        ResponseUtil.addResult(response, in0, full);
        ResponseUtil.addResult(response, in1, new TestResult(accepted, Collections.<Payload> emptyList(), false));
        ResponseUtil.addResult(response, in2, new TestResult(null, null, false));
        TestResult broken = new TestResult(accepted, null, true);
        ResponseUtil.addResult(response, in3, broken);
        assertEquals(Arrays.asList(result(SUCCESS, "202", "accepted", "a", "b"), result(SUCCESS, "202", "accepted"),
                result(FAILURE, "", "Unknown failure"), result(APPLICATION_ERROR, "-1", "unreadable")),
                response.getResults());
        // Both the readable and the unreadable result must be closed after addResult.
        assertTrue(full.closed && broken.closed);
    }

    @Test
    public void oneResultPerTrackedInput() {
        // in0 is finished and in1 has an unfinished partial result, so each of the next two
        // additions must fail with IllegalStateException.
        ResponseUtil.addSuccess(response, in0, "200");
        ResponseUtil.addPartialSuccess(response, in1, "200", payload("a"));
        try {
            ResponseUtil.addSuccess(response, in0, "200");
            fail("second result");
        } catch (IllegalStateException expected) {
        }
        try {
            ResponseUtil.addSuccess(response, in1, "200");
            fail("result over unfinished partial results");
        } catch (IllegalStateException expected) {
        }
        try {
            ResponseUtil.addSuccess(response, new SimpleTrackedData(9, null), "200");
            fail("untracked input");
        } catch (IllegalArgumentException expected) {
        }
        // After close, no further results are accepted, even for an input (in2) that never got
        // one.
        response.close(null);
        try {
            ResponseUtil.addSuccess(response, in2, "200");
            fail("closed");
        } catch (IllegalStateException expected) {
        }
        assertEquals(Arrays.asList(result(SUCCESS, "200", null), result(SUCCESS, "200", null, "a")),
                response.getResults());
    }

    /**
     * Builds a payload from UTF-8 text; text() decodes it back the same way.
     */
    private static Payload payload(String text) {
        return ResponseUtil.toPayload(text, StandardCharsets.UTF_8);
    }

    private static String text(SimpleOperationResult result) {
        // Reads only the first payload, so the result must carry at least one.
        return new String(result.getPayloads().get(0), StandardCharsets.UTF_8);
    }

    private static SimpleOperationResult result(OperationStatus status, String code, String message, String... payloads) {
        // Expected payloads are given as strings; passing none means a result with no payload.
        return new SimpleOperationResult(status, code, message, ConnectorTesterTest.bytes(payloads));
    }

    /**
     * Anonymous ConnectorStatus that returns fixed values, used to feed addResult.
     */
    private static ConnectorStatus status(final OperationStatus status, final String code, final String message) {
        return new ConnectorStatus() {
            public OperationStatus getOperationStatus() {
                return status;
            }

            public String getStatusCode() {
                return code;
            }

            public String getStatusMessage() {
                return message;
            }
        };
    }

    /**
     * ConnectorResult stub. A null payload list is handed back as it is, the unreadable flag makes
     * getPayloads throw IOException, and closed records whether close() was called.
     */
    private static class TestResult implements ConnectorResult {
        private final ConnectorStatus status;
        private final List<Payload> payloads;
        private final boolean unreadable;
        private boolean closed;

        TestResult(ConnectorStatus status, List<Payload> payloads, boolean unreadable) {
            this.status = status;
            this.payloads = payloads;
            this.unreadable = unreadable;
        }

        public ConnectorStatus getStatus() {
            return status;
        }

        public Iterable<? extends Payload> getPayloads() throws IOException {
            if (unreadable) {
                throw new IOException("unreadable");
            }
            return payloads;
        }

        public void close() {
            closed = true;
        }
    }
}
