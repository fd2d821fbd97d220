package com.elsatia.connector.testutil;

import com.elsatia.connector.api.ConnectorException;
import com.elsatia.connector.api.OperationResponse;
import com.elsatia.connector.api.OperationStatus;
import com.elsatia.connector.api.Payload;
import com.elsatia.connector.api.TrackedData;
import com.elsatia.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Collects what an operation reports, as the host would: one finished result per tracked input.
 * Inputs must be registered with {@link #addTrackedData(TrackedData)} before results are added
 * for them. Each payload is read to bytes and closed within the add call. Partial results of an
 * input are kept until {@link #finishPartialResult(TrackedData)} or {@link #close(Throwable)};
 * the last partial call decides the status, code and message.
 */
public class SimpleOperationResponse implements OperationResponse {

    private static final Logger logger = Logger.getLogger("com.elsatia.connector.testutil");

    private final Set<TrackedData> _inputs = new LinkedHashSet<TrackedData>();
    private final Map<TrackedData, Partial> _partials = new HashMap<TrackedData, Partial>();
    private final Map<TrackedData, SimpleOperationResult> _results =
            new HashMap<TrackedData, SimpleOperationResult>();
    private boolean _closed;

    /**
     * Registers an input, so results can be added for it.
     *
     * @param input the input the operation will get.
     */
    public synchronized void addTrackedData(TrackedData input) {
        checkOpen();
        _inputs.add(input);
    }

    @Override
    public synchronized void addResult(TrackedData input, OperationStatus status, String statusCode,
            String statusMessage, Payload payload) {
        checkCanFinish(input);
        finish(input, status, statusCode, statusMessage, toList(toBytes(payload)));
    }

    @Override
    public synchronized void addEmptyResult(TrackedData input, OperationStatus status, String statusCode,
            String statusMessage) {
        checkCanFinish(input);
        finish(input, status, statusCode, statusMessage, null);
    }

    /**
     * Adds an empty result. The throwable was already logged by the caller and is not kept.
     */
    @Override
    public synchronized void addErrorResult(TrackedData input, OperationStatus status, String statusCode,
            String statusMessage, Throwable t) {
        checkCanFinish(input);
        finish(input, status, statusCode, statusMessage, null);
    }

    /**
     * Gives each input a result of its own with the same status and payload.
     */
    @Override
    public synchronized void addCombinedResult(Iterable<? extends TrackedData> inputs, OperationStatus status,
            String statusCode, String statusMessage, Payload payload) {
        for (TrackedData input : inputs) {
            checkCanFinish(input);
        }
        List<byte[]> payloads = toList(toBytes(payload));
        for (TrackedData input : inputs) {
            finish(input, status, statusCode, statusMessage, payloads);
        }
    }

    @Override
    public synchronized void addPartialResult(TrackedData input, OperationStatus status, String statusCode,
            String statusMessage, Payload payload) {
        checkCanFinish(input);
        addPartial(input, status, statusCode, statusMessage, toBytes(payload));
    }

    @Override
    public synchronized void addPartialResult(Iterable<? extends TrackedData> inputs, OperationStatus status,
            String statusCode, String statusMessage, Payload payload) {
        for (TrackedData input : inputs) {
            checkCanFinish(input);
        }
        byte[] bytes = toBytes(payload);
        for (TrackedData input : inputs) {
            addPartial(input, status, statusCode, statusMessage, bytes);
        }
    }

    @Override
    public synchronized void finishPartialResult(TrackedData input) {
        checkCanFinish(input);
        if (!_partials.containsKey(input)) {
            throw new IllegalStateException("no partial result to finish for input " + input);
        }
        finishPartial(input);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /**
     * Ends the response: finishes the inputs that have partial results, and, when the operation
     * failed, gives every other input without a result a FAILURE result with the status code and
     * message of <code>failure</code>. Nothing can be added afterwards.
     *
     * @param failure what the operation threw, or <code>null</code> when it returned.
     */
    public synchronized void close(Throwable failure) {
        checkOpen();
        for (TrackedData input : _inputs) {
            if (_partials.containsKey(input)) {
                finishPartial(input);
            } else if (failure != null && !_results.containsKey(input)) {
                finish(input, OperationStatus.FAILURE, ConnectorException.getStatusCode(failure),
                        ConnectorException.getStatusMessage(failure), null);
            }
        }
        _closed = true;
    }

    /**
     * @return the finished results, in the order their inputs were registered; inputs without a
     * finished result are left out.
     */
    public synchronized List<SimpleOperationResult> getResults() {
        List<SimpleOperationResult> results = new ArrayList<SimpleOperationResult>();
        for (TrackedData input : _inputs) {
            SimpleOperationResult result = _results.get(input);
            if (result != null) {
                results.add(result);
            }
        }
        return results;
    }

    private void checkOpen() {
        if (_closed) {
            throw new IllegalStateException("response is closed");
        }
    }

    private void checkCanFinish(TrackedData input) {
        checkOpen();
        if (!_inputs.contains(input)) {
            throw new IllegalArgumentException("input " + input + " is not tracked by this response");
        }
        if (_results.containsKey(input)) {
            throw new IllegalStateException("input " + input + " already has a result");
        }
    }

    private void addPartial(TrackedData input, OperationStatus status, String statusCode, String statusMessage,
            byte[] bytes) {
        Partial partial = _partials.get(input);
        if (partial == null) {
            partial = new Partial();
            _partials.put(input, partial);
        }
        partial.status = status;
        partial.statusCode = statusCode;
        partial.statusMessage = statusMessage;
        if (bytes != null) {
            partial.payloads.add(bytes);
        }
    }

    private void finishPartial(TrackedData input) {
        Partial partial = _partials.remove(input);
        finish(input, partial.status, partial.statusCode, partial.statusMessage, partial.payloads);
    }

    private void finish(TrackedData input, OperationStatus status, String statusCode, String statusMessage,
            List<byte[]> payloads) {
        if (_partials.containsKey(input)) {
            throw new IllegalStateException("input " + input + " has unfinished partial results");
        }
        _results.put(input, new SimpleOperationResult(status, statusCode, statusMessage, payloads));
    }

    private static List<byte[]> toList(byte[] bytes) {
        return bytes == null ? null : Collections.singletonList(bytes);
    }

    /**
     * Reads the payload through {@link Payload#readFrom()}, or through
     * {@link Payload#writeTo(java.io.OutputStream)} when it gives no stream, and closes it.
     */
    private static byte[] toBytes(Payload payload) {
        if (payload == null) {
            return null;
        }
        try {
            InputStream in = payload.readFrom();
            if (in != null) {
                return IOUtil.toByteArray(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            payload.writeTo(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException("could not read payload", e);
        } finally {
            IOUtil.closeQuietly(payload);
        }
    }

    private static final class Partial {
        private OperationStatus status;
        private String statusCode;
        private String statusMessage;
        private final List<byte[]> payloads = new ArrayList<byte[]>();
    }
}
