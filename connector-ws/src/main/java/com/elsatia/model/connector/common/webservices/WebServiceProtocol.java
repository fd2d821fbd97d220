package com.elsatia.model.connector.common.webservices;

/**
 * SOAP versions a web service can be bound with.
 */
public enum WebServiceProtocol {

    SOAP11("http://schemas.xmlsoap.org/soap/envelope/", "text/xml"),
    SOAP12("http://www.w3.org/2003/05/soap-envelope", "application/soap+xml");

    private final String envelopeNamespace;
    private final String contentType;

    WebServiceProtocol(String envelopeNamespace, String contentType) {
        this.envelopeNamespace = envelopeNamespace;
        this.contentType = contentType;
    }

    /**
     * @return the namespace of the SOAP Envelope for this version
     */
    public String getEnvelopeNamespace() {
        return envelopeNamespace;
    }

    /**
     * @return the HTTP content type of a SOAP message for this version
     */
    public String getContentType() {
        return contentType;
    }
}
