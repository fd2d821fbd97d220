package com.elsatia.webservices;

/**
 * A web-service call failed for a reason that is not a SOAP fault: the endpoint could not be
 * reached, the reply was not a SOAP message, or WS-Security could not be applied.
 */
public class WebServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebServiceException(String message) {
        super(message);
    }

    public WebServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public WebServiceException(Throwable cause) {
        super(cause);
    }
}
