package com.elsatia.connector.api;

import com.elsatia.connector.api.result.ConnectorResult;
import com.elsatia.connector.api.result.ConnectorStatus;
import com.elsatia.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.transform.Source;

import org.w3c.dom.Node;

/**
 * This class contains utility methods used for creation of payloads,
 * connector session objects to be used by connector implementations
 * for responding to the platform runtime upon execution of connector operations.
 * These helper methods will be used for correlating the output from the various API
 * interfaces accepting input from the platform runtime by invoking corresponding
 * callbacks provided as part of respective request types passed in to the connector
 * implementations
 * 
 * 
 */
public class ResponseUtil {

    /**
     * All members are static, so no instance is ever needed.
     */
    private ResponseUtil() {
    }

    /**
     * Creates a payload object wrapping an input stream.
     *
     * @see Payload
     * @param input An {@link InputStream} containing the payload data.
     *
     * @return A {@link Payload} representing the stream.
     */
    public static Payload toPayload(InputStream input){
        return PayloadUtil.toPayload(input);
    }

    /**
     * Creates a payload object by marshalling an object tree.
     *
     * @see Payload
     * @param jaxbContext A {@link JAXBContext} for marshalling the root.
     * @param data The root of the data object to marshal.
     *
     * @return A {@link Payload} representing the data.
     */
    public static Payload toPayload(JAXBContext jaxbContext, Object data) {
        return PayloadUtil.toPayload(jaxbContext, data);
    }

    /**
     * Creates a payload object from an {@link Node}.
     *
     * @see Payload
     * @param node A {@link Node} representing the XML objects data.
     *
     * @return A {@link Payload} representing the data.
     */
    public static Payload toPayload(Node node) {
        return PayloadUtil.toPayload(node);
    }
    /**
     * Creates a payload object from an {@link Source}.
     *
     * @see Payload
     * @param contents A {@link Source} representing the XML objects data.
     *
     * @return A {@link Payload} representing the data.
     */
    public static Payload toPayload(Source contents) {
        return PayloadUtil.toPayload(contents);
    }
    /**
     * Creates a payload object from a {@link String}.
     *
     * @see Payload
     * @param input A {@link String} representing the string data.
     *
     * @return A {@link Payload} representing the data.
     */
    public static Payload toPayload(String input) {
        return PayloadUtil.toPayload(input);
    }
    /**
     * Creates a payload object from a {@link String} with a character set used for encoding the bytes.
     *
     * @see Payload
     * @param input A {@link String} representing the string data.
     * @param charset A character set to use for encoding.
     *
     * @return A {@link Payload} representing the data.
     */
    public static Payload toPayload(String input, Charset charset) {
        return PayloadUtil.toPayload(input, charset);
    }
    /**
    * Creates a payload object from a byte array output stream.
    *
    * @see Payload
    * @param bout A {@link ByteArrayOutputStream} representing the content.
    *
    * @return A {@link Payload} representing the data.
    */
    public static Payload toPayload(ByteArrayOutputStream bout) {
        return PayloadUtil.toPayload(bout);
    }

    /**
     * Adds a single payload for an object as part of an operation response.  This can only be used to
     * respond to a single input.  For cases where a single input will result in multiple payloads use
     * {@link #addSplitSuccess(OperationResponse, TrackedData, String, Iterable)}.
     *
     * @see #addSplitSuccess(OperationResponse, TrackedData, String, Iterable)
     *
     * @param operation the operation this response is to.
     * @param input the input object being responded to.
     * @param statusCode the status code for the response.  Generally should be one of the standard HTTP status codes
     *
     * @see CommonStatusCodes
     * @see HttpConstants
     *
     */
    public static void addSuccess(OperationResponse operation, TrackedData input, String statusCode) {
        // This goes through addResult with a null payload, not through addEmptyResult as
        // addEmptySuccess does.
        addSuccess(operation,input,statusCode,null);
    }


    /**
     * Add new successful response with empty result for given input
     *
     * @param operation operation response
     * @param input tracked data
     * @param statusCode status code
     */
    public static void addEmptySuccess(OperationResponse operation, TrackedData input, String statusCode) {
        operation.addEmptyResult(input, OperationStatus.SUCCESS, statusCode, null);
    }
    /**
     * Adds a single successful payload response for an object as part of an operation response.  This can only be
     * used to respond to a single input.  For cases where a single input will result in multiple payloads use
     * {@link #addSplitSuccess(OperationResponse, TrackedData, String, Iterable)}.
     *
     * @see #addSplitSuccess(OperationResponse, TrackedData, String, Iterable) 
     *
     * @param operation the operation this response is to.
     * @param input the input object being responded to.
     * @param statusCode the status code for the response.  Generally should be one of the standard HTTP status codes.
     * @param payload the payload to include in the response.
     *
     * @see CommonStatusCodes
     * @see HttpConstants
     *
     */
    public static void addSuccess(OperationResponse operation, TrackedData input, String statusCode, Payload payload) {
        // The status message is always null in these fixed-status helpers. Use addSplitResult or
        // addEmptyResults to pass one.
        operation.addResult(input, OperationStatus.SUCCESS, statusCode, null, payload);
    }

    /**
     * Adds a single application error payload response for an object as part of an operation response.  This can only be
     * used to respond to a single input.
     *
     * @see #addSplitSuccess(OperationResponse, TrackedData, String, Iterable)
     *
     * @param operation the operation this response is to.
     * @param input the input object being responded to.
     * @param statusCode the status code for the response.  Generally should be one of the standard HTTP status codes.
     * @param payload the payload to include in the response.
     *
     * @see CommonStatusCodes
     * @see HttpConstants
     *
     */
    public static void addApplicationError(OperationResponse operation, TrackedData input, String statusCode, Payload payload) {
        operation.addResult(input, OperationStatus.APPLICATION_ERROR, statusCode, null, payload);
    }

    /**
     * Adds a single payload response for multiple inputs as part of an operation response.
     *
     * @param operation the operation this response is to.
     * @param inputs the input objects being responded to.
     * @param statusCode the status code for the response.  Generally should be one of the standard HTTP status codes.
     *
     * @see CommonStatusCodes
     * @see HttpConstants
     *
     */
    public static void addCombinedSuccess(OperationResponse operation, Iterable<? extends TrackedData> inputs, String statusCode) {
        // One combined result with a null payload covers all inputs.
        addCombinedSuccess(operation,inputs,statusCode,null);
    }

    /**
     * Adds a single payload response for multiple inputs as part of an operation response.
     *
     * @param operation the operation this response is to.
     * @param inputs the input objects being responded to.
     * @param statusCode the status code for the response.  Generally should be one of the standard HTTP status codes
     * @param payload the payload to include in the response.
     *
     * @see CommonStatusCodes
     * @see HttpConstants
     *
     */
    public static void addCombinedSuccess(OperationResponse operation,Iterable<? extends TrackedData> inputs,String statusCode,Payload payload) {
        operation.addCombinedResult(inputs, OperationStatus.SUCCESS, statusCode, null, payload);
    }

    /**
     * Adds a partial response for an object as part of an operation response.  This may be called multiple
     * times for the same input in order to respond with multiple payloads for the same input.  A call to
     * <pre>{@code
     * addPartialSuccess(operation, input, statusCode, payload1);
     * addPartialSuccess(operation, input, statusCode, payload2);
     * }</pre>
     * Will result in the input being responded with both payloads.
     *
     * @param operation the operation this response is to.
     * @param input the input object being responded to.
     * @param statusCode the status code to use for this and all future calls for this input.
     * @param payload the payload to include in the response for this partial response.  This payload does not need to
     *                be related to the payload for this input in other partial responses.
     */
    public static void addPartialSuccess(OperationResponse operation,TrackedData input,String statusCode,Payload payload) {
            // This does not finish the input. Compare addSplitResult, which calls
            // finishPartialResult after its partial results.
            operation.addPartialResult(input, OperationStatus.SUCCESS, statusCode, null, payload);
    }

    /**
     * A single call passes the whole collection, so every input receives the same payload.
     * Nothing is finished here.
     */
    public static void addPartialSuccesses(OperationResponse operation,Iterable<? extends TrackedData> inputs,String statusCode,Payload payload) {
        operation.addPartialResult(inputs, OperationStatus.SUCCESS, statusCode, null, payload);
    }



    /**
     * Replaces any partial responses for the given input with the contents of the iterable.
     *
     * @param operation the operation this response is to.
     * @param input the input object being responded to.
     * @param statusCode the status code to use for this and all future calls for this input.
     * @param payloads the payloads to include in this response.
     */
    public static void addSplitSuccess(OperationResponse operation,TrackedData input,String statusCode,Iterable<? extends Payload> payloads) {
        addSplitResult(operation,input,OperationStatus.SUCCESS, statusCode,null,payloads);
    }

    /**
     * Adds a new successful response for each input with empty results.
     *
     * @param operation the operation this response is to.
     * @param inputs the input objects being responded to.
     * @param statusCode the status code for the response.  Generally should be one of the standard HTTP status codes
     * @see CommonStatusCodes
     * @see HttpConstants
     */
    public static void addEmptySuccesses(OperationResponse operation,Iterable<? extends TrackedData> inputs,String statusCode) {
        addEmptyResults(operation,inputs,OperationStatus.SUCCESS,statusCode,null);
    }

    /**
     * Adds a new failure response for the given input with an empty result.  This can only be used to
     * respond to a single input.  For cases where a single input will result in multiple payloads use
     * {@link #addSplitFailure(OperationResponse, TrackedData, String, Iterable)}.
     *
     * @see #addSplitFailure(OperationResponse, TrackedData, String, Iterable)
     *
     * @param operation the operation this response is to.
     * @param input the input object being responded to.
     * @param statusCode the status code for the response.  Generally should be one of the standard HTTP status codes.
     *
     * @see CommonStatusCodes
     * @see HttpConstants
     *
     */
    public static void addFailure(OperationResponse operation, TrackedData input, String statusCode) {
        // This goes through addResult with a null payload, not through addEmptyResult as
        // addEmptyFailure does.
        addFailure(operation,input,statusCode,null);
    }

    /**
     * Add new failure response with empty result for given input
     *
     * @param operation operation response
     * @param input tracked data
     * @param statusCode status code
     */
    public static void addEmptyFailure(OperationResponse operation, TrackedData input, String statusCode) {
        operation.addEmptyResult(input, OperationStatus.FAILURE, statusCode, null);
    }

    /**
     * Adds a single payload response for an object as part of an operation response.  This can only be used to
     * respond to a single input.  For cases where a single input will result in multiple payloads use
     * {@link #addSplitFailure(OperationResponse, TrackedData, String, Iterable)}.
     *
     * @see #addSplitFailure(OperationResponse, TrackedData, String, Iterable)
     *
     * @param operation the operation this response is to.
     * @param input the input object being responded to.
     * @param statusCode the status code for the response.  Generally should be one of the standard HTTP status codes.
     * @param payload the payload to include in the response.
     *
     * @see CommonStatusCodes
     * @see HttpConstants
     *
     */
    public static void addFailure(OperationResponse operation,TrackedData input,String statusCode,Payload payload) {
        operation.addResult(input, OperationStatus.FAILURE, statusCode, null, payload);
    }

    /**
     * Adds a single payload response for multiple inputs as part of an operation response.
     *
     * @param operation the operation this response is to.
     * @param inputs the input objects being responded to.
     * @param statusCode the status code for the response.  Generally should be one of the standard HTTP status codes
     *
     * @see CommonStatusCodes
     * @see HttpConstants
     *
     */
    public static void addCombinedFailure(OperationResponse operation,Iterable<? extends TrackedData> inputs,String statusCode) {
        // One combined result with a null payload covers all inputs.
        addCombinedFailure(operation,inputs,statusCode,null);
    }

    /**
     * Adds a single payload response for multiple inputs as part of an operation response.
     *
     * @param operation the operation this response is to.
     * @param inputs the input objects being responded to.
     * @param statusCode the status code for the response.  Generally should be one of the standard HTTP status codes
     * @param payload the payload to include in the response.
     *
     * @see CommonStatusCodes
     * @see HttpConstants
     *
     */
    public static void addCombinedFailure(OperationResponse operation,Iterable<? extends TrackedData> inputs,String statusCode,Payload payload) {
        operation.addCombinedResult(inputs, OperationStatus.FAILURE, statusCode, null, payload);
    }

    /**
     * Adds a partial response for an object as part of an operation response.  This may be called multiple
     * times for the same input in order to respond with multiple payloads for the same input.  A call to
     * <pre>{@code
     *      addPartialFailure(operation, input, statusCode, payload1);
     *      addPartialFailure(operation, input, statusCode, payload2);
     * }</pre>
     * Will result in the input being responded with both payloads.
     *
     * @param operation the operation this response is to.
     * @param input the input object being responded to.
     * @param statusCode the status code to use for this and all future calls for this input.
     * @param payload the payload to include in the response for this partial response.  This payload does not need to
     *                be related to the payload for this input in other partial responses.
     */
    public static void addPartialFailure(OperationResponse operation,TrackedData input,String statusCode,Payload payload) {
        // This does not finish the input. Compare addSplitResult, which calls finishPartialResult
        // after its partial results.
        operation.addPartialResult(input, OperationStatus.FAILURE, statusCode, null, payload);
    }

    /**
     * A single call passes the whole collection, so every input receives the same payload. Nothing
     * is finished here.
     */
    public static void addPartialFailures(OperationResponse operation,Iterable<? extends TrackedData> inputs,String statusCode,Payload payload) {
        operation.addPartialResult(inputs, OperationStatus.FAILURE, statusCode, null, payload);
    }

    /**
     * Replaces any partial responses for the given input with the contents of the iterable.
     *
     * @param operation the operation this response is to.
     * @param input the input object being responded to.
     * @param statusCode the status code to use for this and all future calls for this input.
     * @param payloads the payloads to include in this response.
     */
    public static void addSplitFailure(OperationResponse operation,TrackedData input,String statusCode,Iterable<? extends Payload> payloads) {
        addSplitResult(operation,input,OperationStatus.FAILURE,statusCode,null,payloads);
    }

    /**
     * Adds a new failed response for each input with empty results.
     *
     * @param operation the operation this response is to.
     * @param inputs the input objects being responded to.
     * @param statusCode the status code for the response.  Generally should be one of the standard HTTP status codes
     * @see CommonStatusCodes
     * @see HttpConstants
     */
    public static void addEmptyFailures(OperationResponse operation,Iterable<? extends TrackedData> inputs,String statusCode) {
        addEmptyResults(operation,inputs,OperationStatus.FAILURE,statusCode,null);
    }

    /**
     * Replaces any partial responses for the given input with the contents of the iterable.
     *
     * @param operation the operation this response is to.
     * @param input the input object being responded to.
     * @param status the status for the response.
     * @param statusCode the status to use for this and all future calls for this input.
     * @param payloads the payloads to include in this response.
     */
    public static void addSplitResult(OperationResponse operation,TrackedData input,OperationStatus status,String statusCode,String statusMessage,Iterable<? extends Payload> payloads) {
        // Stays false when payloads is null or yields nothing, so the input still gets one empty
        // result below instead of being left without a response.
        boolean addedPartialResult = false;

        // A null iterable is treated like an empty one. It is not an error.
        if(payloads != null) {
            for(Payload p : payloads) {
                // Every payload is reported with the same status, code and message. For example,
                // two payloads give two partial results followed by one finishPartialResult call.
                operation.addPartialResult(input, status, statusCode, statusMessage, p);
                addedPartialResult = true;
            }
        }

        // finishPartialResult is called only after at least one partial result. With zero
        // payloads, one empty result with the same status, code and message is added instead.
        if(addedPartialResult) {
            operation.finishPartialResult(input);
        }
        else {
            operation.addEmptyResult(input,status,statusCode,statusMessage);
        }
    }

    /**
     * Adds a new response for each input with empty results.
     *
     * @param operation the operation this response is to.
     * @param inputs the input objects being responded to.
     * @param status the status for the response.
     * @param statusCode the status code for the response.  Generally should be one of the standard HTTP status codes
     * @param statusMessage the status message for the response.
     * @see CommonStatusCodes
     * @see HttpConstants
     */
    public static void addEmptyResults(OperationResponse operation,Iterable<? extends TrackedData> inputs,OperationStatus status,String statusCode,String statusMessage) {
        // A null collection adds nothing. An empty one adds nothing as well.
        if(inputs == null) {
            return;
        }

        for(TrackedData input : inputs) {
            // Each input gets its own empty result. Duplicates in the iterable are passed on as
            // separate calls.
            operation.addEmptyResult(input,status,statusCode,statusMessage);
        }
    }
    
    /**
     * Adds a new failure response for an exception thrown during an operation execution.  Will log
     * the throwable as SEVERE to the appropriate log.
     *
     * @param operation the operation this response is to.
     * @param input the input whose processing threw an exception.  If the exception wasn't thrown when processing
     *              a specific input it is ok to pass null.
     * @param t the Throwable that was thrown.
     */
    public static void addExceptionFailure(OperationResponse operation,TrackedData input,Throwable t) {
        // With a null input nothing is added to the response. The throwable is only logged at
        // operation level, because no result can be attached without an input.
        if(input != null) {
            input.getLogger().log(Level.SEVERE, "Failed processing input " + input,t);
            // The status code and message come from the throwable through ConnectorException, and
            // the throwable itself is passed along with the error result.
            operation.addErrorResult(input, OperationStatus.FAILURE, ConnectorException.getStatusCode(t), ConnectorException.getStatusMessage(t),t);
        }
        else {
        	operation.getLogger().log(Level.SEVERE, "Failed executing operation", t);
        }
    }

    /**
     * Adds a new failure response for an exception thrown during an operation execution.  Will log
     * the throwable as SEVERE to the appropriate log.
     *
     * @param operation the operation this response is to.
     * @param inputs the inputs whose processing threw an exception.  If the exception wasn't thrown when processing
     *              a specific input it is ok to pass null.
     * @param t the Throwable that was thrown.
     */
    public static void addExceptionFailures(OperationResponse operation,Iterable<? extends TrackedData> inputs, Throwable t) {
        // Each input gets its own SEVERE log entry and its own failure result for the same
        // throwable. An empty iterable adds nothing and logs nothing.
        if (inputs != null) {
            for (TrackedData data: inputs) {
            	addExceptionFailure(operation, data,t);
            }
        } 
        else {
            // A null collection is logged once at operation level and no result is added, matching
            // addExceptionFailure with a null input.
            operation.getLogger().log(Level.SEVERE, "Failed executing operation", t);
        }
    }

    /**
     * Adds an empty result with status based on the HTTP status code.
     *
     * @param operation the operation this response is to.
     * @param input the input object being responded to.
     * @param httpStatusCode the status code for the response. Generally should be one of the standard HTTP status codes
     *
     * @see CommonStatusCodes
     * @see HttpConstants
     *
     */
    public static void addEmptyResultWithHttpStatus(OperationResponse operation, TrackedData input, int httpStatusCode, String statusMessage) {           
        // The status code string is the decimal form of the int, so 404 is reported as "404" with
        // APPLICATION_ERROR.
        operation.addEmptyResult(input, getOperationStatus(httpStatusCode), String.valueOf(httpStatusCode), statusMessage);
    }

    /**
     * Adds a result with status based on the HTTP status code.
     *
     * @param operation the operation this response is to.
     * @param input the input object being responded to.
     * @param httpStatusCode the status code for the response. Generally should be one of the standard HTTP status codes
     * @param statusMessage the status message for this response.
     * @param payload the response payload
     *
     * @see CommonStatusCodes
     * @see HttpConstants
     *
     */
    public static void addResultWithHttpStatus(OperationResponse operation, TrackedData input, int httpStatusCode, String statusMessage, Payload payload) {        
        // Same mapping as addEmptyResultWithHttpStatus, but with a payload. The code string and
        // the status always come from the same int.
        operation.addResult(input, getOperationStatus(httpStatusCode), String.valueOf(httpStatusCode), statusMessage, payload);
    }

    /**
     * Adds a partial result with status based on the HTTP status code.  Unless this is the result for another partial 
     * response then {@link OperationResponse#finishPartialResult(TrackedData)} must be called for this input once all
     * partial results have been reported.
     *
     * @param operation the operation this response is to.
     * @param input the input object being responded to.
     * @param httpStatusCode the status code for the response. Generally should be one of the standard HTTP status codes
     * @param statusMessage the status message for this response.
     *
     * @see CommonStatusCodes
     * @see HttpConstants
     */
    public static void addPartialResultWithHttpStatus(OperationResponse operation, TrackedData input, int httpStatusCode, String statusMessage) {        
        // The null payload leaves only the status, code and message in this partial result.
        addPartialResultWithHttpStatus(operation, input, httpStatusCode, statusMessage, null);
    }

    /**
     * Adds a partial result with status based on the HTTP status code.  Unless this is the result for another partial 
     * response then {@link OperationResponse#finishPartialResult(TrackedData)} must be called for this input once all
     * partial results have been reported.
     *
     * @param operation the operation this response is to.
     * @param input the input object being responded to.
     * @param httpStatusCode the status code for the response. Generally should be one of the standard HTTP status codes
     * @param statusMessage the status message for this response.
     *
     * @param payload the response payload
     * @see CommonStatusCodes
     * @see HttpConstants
     */
    public static void addPartialResultWithHttpStatus(OperationResponse operation, TrackedData input, int httpStatusCode, String statusMessage, Payload payload) {
        // This does not finish the input. The caller decides when finishPartialResult is due, as
        // addSplitResult does after its partials.
        operation.addPartialResult(input, getOperationStatus(httpStatusCode), String.valueOf(httpStatusCode), statusMessage, payload);
    }

    /**
     * Returns the Operation status (success, application_error, failure) based on the HTTP status code of the
     * response the connector received for a particular operation.
     * 
     * @param httpStatusCode the status code for the response.  Generally should be one of the standard HTTP status codes
     * @see CommonStatusCodes
     * @see HttpConstants
     */
     public static OperationStatus getOperationStatus(int httpStatusCode) {

        // The ranges are half-open. 200 to 299 is SUCCESS, for example 204. 300 to 499 is
        // APPLICATION_ERROR, for example 302 or 404. Everything else is FAILURE, including 100, 0,
        // negative values and 500 to 599, for example 503.
        if (httpStatusCode >= 200 && httpStatusCode < 300) {
            return OperationStatus.SUCCESS;
        } else if (httpStatusCode >= 300 && httpStatusCode < 500) {
            return OperationStatus.APPLICATION_ERROR;
        } else {
            return OperationStatus.FAILURE;
        }
    }

     /**
      * Adds each payload of the given ConnectorResult as a partial result for the input, then closes
      * the payloads and the result. A failure while reading the payloads is added as an application error.
      * 
      * @param operation the operation this response is to.
      * @param input the input object being responded to.
      * @param result the result to read the payloads and status from, may be null.
      * @return true if any partial result was added.
      */
     public static boolean addPartialResult(OperationResponse operation,TrackedData input,ConnectorResult result) {
         // Declared outside the try so the finally block can close whatever was obtained, even
         // when getPayloads or the iteration throws.
         Iterable<? extends Payload> payloads = null;
         boolean resultsAdded = false;
         
         try {
             // This can throw IOException. The catch below turns that into an application-error
             // partial result rather than propagating it.
             payloads = getPayloads(result);

             if (payloads != null) {
                 // The status is read once, and only when there are payloads. All partial results
                 // for this input share it, and a null status becomes ConnectorStatus.UNKNOWN.
                 ConnectorStatus status = getStatus(result);
                 for (Payload p : payloads) {
                     operation.addPartialResult(input, status.getOperationStatus(), status.getStatusCode(), status.getStatusMessage(), p);
                     resultsAdded = true;
                 }
             }
         }
         catch (Exception e) {
             // Any partial results added before the exception stay in place. This one is appended
             // with a null payload and a code and message derived from the exception, so the
             // caller still sees true and finishes the input.
             operation.addPartialResult(input, OperationStatus.APPLICATION_ERROR, ConnectorException.getStatusCode(e), ConnectorException.getStatusMessage(e), null);
             resultsAdded = true;
         }
         finally {
             // Closing runs on success and on failure, and always after every partial result has
             // been added. A payload must not be closed while it is still being handed to the
             // response.
             IOUtil.closeQuietly(payloads);
             IOUtil.closeQuietly(result);
         }
        
        // Returns false when result is null, its payloads are null or it yields no payload. The
        // caller then has to respond to the input some other way.
        return resultsAdded;
     }

     /**
      * Adds the payloads of the given ConnectorResult as partial results and finishes them. If no payload
      * was added, a single empty result with the status of the result is added instead.
      * 
      * @param operation the operation this response is to.
      * @param input the input object being responded to.
      * @param result the result to read the payloads and status from, may be null.
      */
     public static void addResult(OperationResponse operation,TrackedData input,ConnectorResult result) {
         // Either all partial results are finished here, or one result without payload is added.
         // The input gets exactly one of the two.
         if (addPartialResult(operation, input, result)) {
             operation.finishPartialResult(input);
         }
         else {
             // The status falls back to ConnectorStatus.UNKNOWN when result or its status is null.
             addResult(operation, input, getStatus(result));
         }
     }

    /**
     * Adds a result without payload with the given status to the OperationResponse, using the given tracked data.
     * A null status is replaced by ConnectorStatus.UNKNOWN
     * 
     * @param operation the operation this response is to.
     * @param input the input object being responded to.
     * @param status the status of the result.
     */
    public static void addResult(OperationResponse operation, TrackedData input, ConnectorStatus status) {
        addResult(operation,input,status,null);
    }

    public static void addResult(OperationResponse operation, TrackedData input, ConnectorStatus status, Payload payload) {
        // This replaces null with ConnectorStatus.UNKNOWN so the three getters below never run on
        // null.
        status = getStatus(status);
        operation.addResult(input, status.getOperationStatus(), status.getStatusCode(), status.getStatusMessage(), payload);
    }

    /**
     * Returns the payloads of the result, or null if there is no result.
     */
    private static Iterable<? extends Payload> getPayloads(ConnectorResult result) throws IOException {
         return result != null ? result.getPayloads() : null;
    }

     /**
      * Returns the status of the result, or ConnectorStatus.UNKNOWN if there is none.
      */
     private static ConnectorStatus getStatus(ConnectorResult result) {
         return getStatus(result != null ? result.getStatus() : null);
     }

     /**
      * This is the single place where a null status becomes ConnectorStatus.UNKNOWN.
      */
     private static ConnectorStatus getStatus(ConnectorStatus status) {
         return status != null ? status : ConnectorStatus.UNKNOWN;
     }
}
