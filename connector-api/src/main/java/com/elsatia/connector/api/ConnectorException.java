package com.elsatia.connector.api;

/**
 * Unchecked failure of a connector, optionally carrying a status code and message for the result.
 */
public class ConnectorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Status code given to failures that carry none.
     */
    public static final String UNKNOWN_STATUS_CODE = "-1";

    private final String statusCode;

    public ConnectorException(String message) {
        super(message);
        this.statusCode = null;
    }

    public ConnectorException(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = null;
    }

    public ConnectorException(String statusCode, String statusMessage) {
        super(statusMessage);
        this.statusCode = statusCode;
    }

    /**
     * @return the status code, or null when none was given.
     */
    public String getStatusCode() {
        return statusCode;
    }

    /**
     * @return the status message, which is the exception message.
     */
    public String getStatusMessage() {
        return getMessage();
    }

    /**
     * @return the status code of the first ConnectorException in the cause chain that has one,
     *         otherwise {@link #UNKNOWN_STATUS_CODE}.
     */
    public static String getStatusCode(Throwable t) {
        for (Throwable c = t; c != null; c = (c.getCause() == c) ? null : c.getCause()) {
            if ((c instanceof ConnectorException) && (((ConnectorException) c).getStatusCode() != null)) {
                return ((ConnectorException) c).getStatusCode();
            }
        }
        return UNKNOWN_STATUS_CODE;
    }

    /**
     * @return the message of the first ConnectorException in the cause chain that has one, otherwise
     *         the throwable's message, or its class name when it has no message.
     */
    public static String getStatusMessage(Throwable t) {
        if (t == null) {
            return null;
        }
        for (Throwable c = t; c != null; c = (c.getCause() == c) ? null : c.getCause()) {
            if ((c instanceof ConnectorException) && (c.getMessage() != null)) {
                return c.getMessage();
            }
        }
        return (t.getMessage() != null) ? t.getMessage() : t.getClass().getName();
    }
}
