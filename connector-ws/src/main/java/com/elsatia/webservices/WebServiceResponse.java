package com.elsatia.webservices;

import com.elsatia.util.DOMUtil;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStream;

import javax.xml.XMLConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The reply to one web-service request: a SOAP 1.1 or 1.2 Envelope after its WS-Security has been
 * processed, or nothing for a one-way call. The body is the first element of the SOAP Body, which
 * for a fault is the Fault element.
 */
public class WebServiceResponse implements Closeable {

    private Element _body;
    private boolean _fault;
    private String _errorCode;
    private String _errorMessage;
    private Element _errorDetail;

    /**
     * @param body the first element in the SOAP Body, or null for no body
     */
    WebServiceResponse(Element body) {
        _body = body;
        if (body != null && "Fault".equals(body.getLocalName())
                && body.getNamespaceURI() != null && body.getNamespaceURI().equals(body.getParentNode().getNamespaceURI())) {
            _fault = true;
            // SOAP 1.1: faultcode, faultstring, detail; SOAP 1.2: Code/Value, Reason/Text, Detail
            _errorCode = text(first(WebServiceExecutor.child(body, "faultcode"),
                    WebServiceExecutor.child(WebServiceExecutor.child(body, "Code"), "Value")));
            _errorMessage = text(first(WebServiceExecutor.child(body, "faultstring"),
                    WebServiceExecutor.child(WebServiceExecutor.child(body, "Reason"), "Text")));
            _errorDetail = first(WebServiceExecutor.child(body, "detail"),
                    WebServiceExecutor.child(body, "Detail"));
        }
    }

    /**
     * @return whether the reply is a SOAP Fault
     */
    public boolean isFault() {
        return _fault;
    }

    /**
     * @return the fault code as written (e.g. "soap:Client"), null when no fault
     */
    public String getErrorCode() {
        return _errorCode;
    }

    /**
     * @return the fault string (1.1) or first reason text (1.2), null when no fault
     */
    public String getRawErrorMessage() {
        return _errorMessage;
    }

    /**
     * @return a new DOM document whose document element is a copy of the fault's detail element, or
     *         null when there is none
     */
    public Document getErrorDetails() {
        return _errorDetail == null ? null : toDocument(_errorDetail);
    }

    /**
     * @return the body element (a DOM Element in its own document, carrying the namespace
     *         declarations it had in the envelope), or null when the reply has no body
     */
    public Object getCurrentResponseBody() {
        return _body == null ? null : toDocument(_body).getDocumentElement();
    }

    /**
     * @return the body element serialized as XML, or null when the reply has no body
     */
    public InputStream getResponseBodyStream() throws WebServiceException {
        return _body == null ? null : new ByteArrayInputStream(WebServiceExecutor.toBytes(toDocument(_body)));
    }

    /**
     * Releases the reply.
     */
    @Override
    public void close() {
        _body = null;
        _errorDetail = null;
    }

    /**
     * Copies an element of the reply into a new document, declaring on the copy every namespace
     * that was declared on its ancestors.
     */
    private static Document toDocument(Element element) {
        Document doc = DOMUtil.newDocumentNS();
        Element copy = (Element) doc.importNode(element, true);
        doc.appendChild(copy);
        for (Node n = element.getParentNode(); n instanceof Element; n = n.getParentNode()) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr attr = (Attr) attrs.item(i);
                if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI())
                        && !copy.hasAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, attr.getLocalName())) {
                    copy.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, attr.getName(), attr.getValue());
                }
            }
        }
        return doc;
    }

    private static Element first(Element a, Element b) {
        return a != null ? a : b;
    }

    private static String text(Element element) {
        return element == null ? null : element.getTextContent().trim();
    }
}
