package com.elsatia.webservices;

/**
 * Thrown when the XML schemas of a WSDL cannot be read, built or converted.
 */
public class SchemaModelException extends Exception {

    private static final long serialVersionUID = 1L;

    public SchemaModelException(String message) {
        super(message);
    }

    public SchemaModelException(String message, Throwable cause) {
        super(message, cause);
    }

    public SchemaModelException(Throwable cause) {
        super(cause);
    }
}
