package com.elsatia.webservices;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * One input document of a web-service call: the body content (a document element or an RPC
 * wrapper) or a whole SOAP Envelope. It is read when the request is made, so the stream may be
 * closed afterwards.
 */
public class WebServiceRequest {

    private final Document _document;

    public WebServiceRequest(InputStream reqStream) throws WebServiceException {
        _document = WebServiceExecutor.parse(reqStream);
    }

    public Document getDocument() {
        return _document;
    }
}
