/*
 * Executes a web service once for every input document in an update request. A single executor,
 * configured from the connection and named after the object type id, is reused for the whole
 * batch. Each document's stream is wrapped in a WebServiceRequest and executed. The response is
 * mapped to a status, code, message and optional payload and added to the OperationResponse. An
 * exception for one document is recorded as that document's failure unless the connection judges
 * it fatal.
 */
package com.elsatia.connector.ws;

import com.elsatia.connector.api.ObjectData;
import com.elsatia.connector.api.OperationResponse;
import com.elsatia.connector.api.OperationStatus;
import com.elsatia.connector.api.Payload;
import com.elsatia.connector.api.ResponseUtil;
import com.elsatia.connector.api.UpdateRequest;
import com.elsatia.connector.util.BaseUpdateOperation;
import com.elsatia.util.IOUtil;
import com.elsatia.webservices.WebServiceExecutor;
import com.elsatia.webservices.WebServiceRequest;
import com.elsatia.webservices.WebServiceResponse;

import java.io.InputStream;

/**
 * Executes a web service using the supplied inputs object and, optionally, the
 * configuration values specified in the operation context.
 */
public class WSExecuteOperation extends BaseUpdateOperation {
    /**
     * @param conn
     *            The initialized connection for which the operation is handling
     *            execution requests.
     */
    public WSExecuteOperation(WSConnection conn) {
        super(conn);
    }

    @Override
    public WSConnection getConnection() {
        return (WSConnection) super.getConnection();
    }

    @Override
    protected void executeUpdate(UpdateRequest request, OperationResponse response) {

        // The executor is built once, so URL, SOAP action and security settings are applied a
        // single time and shared by every document in the request.
        WebServiceExecutor executor = getConnection().createExecutor(getOperationName());

        for (ObjectData execData : request) {
            try {
                executeUpdate(execData, executor, response);
            } catch (Exception e) {
                // if it's a fatal exception rethrow and don't continue
                if (getConnection().isFatalException(e)) {
                    // A fatal exception escapes the loop and abandons the remaining documents. The
                    // base connection never reports one as fatal.
                    throw (RuntimeException) e;

                }

                // A non-fatal error marks only this document as failed, and the loop moves on to
                // the next one.
                ResponseUtil.addExceptionFailure(response, execData, e);

            }
        }
    }

    protected String getOperationName() {
        // configureExecutor uses this name to look up the binding operation. If no binding
        // matches, the executor keeps only its basic settings.
        return getContext().getObjectTypeId();
    }

    protected WebServiceRequest createRequest(InputStream reqStream) throws Exception {
        return new WebServiceRequest(reqStream);
    }

    protected void executeUpdate(ObjectData execData, WebServiceExecutor executor,
            OperationResponse response) throws Exception {
        InputStream dataStream = null;
        WebServiceResponse wsResponse = null;
        // The finally block closes the input stream and the response even when execute or
        // handleResponse throws.
        try {
            dataStream = execData.getData();
            wsResponse = executor.execute(createRequest(dataStream));
            handleResponse(execData, wsResponse, response);
        } finally {
            // closing the web service response also closes its response body
            IOUtil.closeQuietly(dataStream, wsResponse);
        }
    }

    protected void handleResponse(ObjectData execData, WebServiceResponse wsResponse, OperationResponse response) throws Exception {
        OperationStatus status = OperationStatus.SUCCESS;
        String statusCode = null;
        String statusMessage = null;
        // A non-fault response stays SUCCESS with the connection's success code, "OK" by default.
        // A fault becomes APPLICATION_ERROR when isApplicationFault is true, which the base
        // connection always returns; otherwise it becomes FAILURE.
        if (!wsResponse.isFault()) {
            statusCode = getConnection().getSuccessCode();     // default = "OK"
            statusMessage = getConnection().getSuccessMessage();
        }
        else {
            status = getConnection().isApplicationFault(wsResponse) ? OperationStatus.APPLICATION_ERROR : OperationStatus.FAILURE;
            statusCode = getConnection().getErrorCode(wsResponse);    //SOAP error code
            statusMessage = getConnection().getErrorMessage(wsResponse); //Exception detail from soap error.
        }
        // A payload is built for faults as well. It is null when there is no response body, and in
        // that case addResult records an empty result.
        Payload payload = getConnection().toPayload(wsResponse);
        addResult(execData, response, status, statusCode, statusMessage, payload);
    }


    protected void addResult(ObjectData execData, OperationResponse response, OperationStatus status,
            String statusCode, String statusMessage, Payload payload) {
        if (payload != null) {
            response.addResult(execData, status, statusCode, statusMessage, payload);
        } else {
            response.addEmptyResult(execData, status, statusCode, statusMessage);
        }
    }
}
