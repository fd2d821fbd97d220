package com.elsatia.connector.testutil;

import com.elsatia.connector.api.OperationStatus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The finished result for one input: status, status code, status message and the payloads as
 * bytes. Results are equal when all four are, payloads compared by content.
 */
public class SimpleOperationResult {

    private final OperationStatus _status;
    private final String _statusCode;
    private final String _statusMessage;
    private final List<byte[]> _payloads;

    /**
     * @param status the operation status.
     * @param statusCode the status code, may be <code>null</code>.
     * @param statusMessage the status message, may be <code>null</code>.
     * @param payloads the payload contents in the order they were added, <code>null</code> for none.
     */
    public SimpleOperationResult(OperationStatus status, String statusCode, String statusMessage,
            List<byte[]> payloads) {
        _status = status;
        _statusCode = statusCode;
        _statusMessage = statusMessage;
        _payloads = payloads == null ? Collections.<byte[]> emptyList()
                : Collections.unmodifiableList(new ArrayList<byte[]>(payloads));
    }

    public OperationStatus getStatus() {
        return _status;
    }

    public String getStatusCode() {
        return _statusCode;
    }

    public String getStatusMessage() {
        return _statusMessage;
    }

    /**
     * @return the payload contents in the order they were added; empty for an empty result.
     */
    public List<byte[]> getPayloads() {
        return _payloads;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SimpleOperationResult other = (SimpleOperationResult) o;
        if (_status != other._status || !Objects.equals(_statusCode, other._statusCode)
                || !Objects.equals(_statusMessage, other._statusMessage)
                || _payloads.size() != other._payloads.size()) {
            return false;
        }
        for (int i = 0; i < _payloads.size(); i++) {
            if (!Arrays.equals(_payloads.get(i), other._payloads.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = Objects.hash(_status, _statusCode, _statusMessage);
        for (byte[] payload : _payloads) {
            hash = 31 * hash + Arrays.hashCode(payload);
        }
        return hash;
    }

    /**
     * @return the status, code, message and the payloads as UTF-8 text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SimpleOperationResult[status=").append(_status)
                .append(", statusCode=").append(_statusCode)
                .append(", statusMessage=").append(_statusMessage)
                .append(", payloads=[");
        for (int i = 0; i < _payloads.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(new String(_payloads.get(i), StandardCharsets.UTF_8));
        }
        return sb.append("]]").toString();
    }
}
