package com.elsatia.webservices;

import com.elsatia.model.connector.common.webservices.WebServiceProtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Port;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Header;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.xml.namespace.QName;

/**
 * Reads the SOAP extensibility elements of one SOAP version (soap: for 1.1, soap12: for 1.2) from the
 * bindings and ports of a WSDL.
 */
public class ProtocolHandler {

    /** Handler of SOAP 1.1 bindings */
    public static final ProtocolHandler SOAP11 = new ProtocolHandler(WebServiceProtocol.SOAP11);

    /** Handler of SOAP 1.2 bindings */
    public static final ProtocolHandler SOAP12 = new ProtocolHandler(WebServiceProtocol.SOAP12);

    private final WebServiceProtocol _protocol;

    protected ProtocolHandler(WebServiceProtocol protocol) {
        _protocol = protocol;
    }

    /**
     * @return the SOAP version this handler reads
     */
    public WebServiceProtocol getProtocol() {
        return _protocol;
    }

    private boolean isSoap11() {
        return _protocol == WebServiceProtocol.SOAP11;
    }

    /**
     * @return true when the binding is a SOAP binding of this handler's version
     */
    public boolean isProtocolBinding(Binding binding) {
        return binding != null && getBindingElement(binding.getExtensibilityElements()) != null;
    }

    /**
     * @return the style ("rpc" or "document") of the binding, or null when not set
     */
    public String getBindingStyle(Binding binding) {
        Object el = getBindingElement(binding.getExtensibilityElements());
        if (el instanceof SOAPBinding) {
            return ((SOAPBinding) el).getStyle();
        }
        return el instanceof SOAP12Binding ? ((SOAP12Binding) el).getStyle() : null;
    }

    private Object getBindingElement(List<?> extElements) {
        return find(extElements, SOAPBinding.class, SOAP12Binding.class);
    }

    /**
     * @return the first of the extensibility elements that is of this handler's version of the type
     */
    private Object find(List<?> extElements, Class<?> soap11Type, Class<?> soap12Type) {
        for (Object el : nonNull(extElements)) {
            if ((isSoap11() ? soap11Type : soap12Type).isInstance(el)) {
                return el;
            }
        }
        return null;
    }

    /**
     * @return the location of the port's SOAP address, or null when it has none
     */
    public String getAddress(Port port) {
        Object el = find(port.getExtensibilityElements(), SOAPAddress.class, SOAP12Address.class);
        if (el instanceof SOAPAddress) {
            return ((SOAPAddress) el).getLocationURI();
        }
        return el instanceof SOAP12Address ? ((SOAP12Address) el).getLocationURI() : null;
    }

    /**
     * @return the soapAction of the operation, or null when not set
     */
    public String getSoapAction(BindingOperation bindingOp) {
        Object el = getOperationElement(bindingOp);
        if (el instanceof SOAPOperation) {
            return ((SOAPOperation) el).getSoapActionURI();
        }
        return el instanceof SOAP12Operation ? ((SOAP12Operation) el).getSoapActionURI() : null;
    }

    /**
     * @return the style set on the operation itself ("rpc" or "document"), or null
     */
    public String getOperationStyle(BindingOperation bindingOp) {
        Object el = getOperationElement(bindingOp);
        if (el instanceof SOAPOperation) {
            return ((SOAPOperation) el).getStyle();
        }
        return el instanceof SOAP12Operation ? ((SOAP12Operation) el).getStyle() : null;
    }

    private Object getOperationElement(BindingOperation bindingOp) {
        return find(bindingOp.getExtensibilityElements(), SOAPOperation.class, SOAP12Operation.class);
    }

    /**
     * @param extElements the extensibility elements of a binding input or output
     * @return the soap:body among them, or null
     */
    public Body getBody(List<?> extElements) {
        Object el = find(extElements, SOAPBody.class, SOAP12Body.class);
        if (el instanceof SOAPBody) {
            SOAPBody b = (SOAPBody) el;
            return new Body(b.getUse(), b.getNamespaceURI(), b.getEncodingStyles(), b.getParts());
        }
        if (el instanceof SOAP12Body) {
            SOAP12Body b = (SOAP12Body) el;
            return new Body(b.getUse(), b.getNamespaceURI(), b.getEncodingStyle(), b.getParts());
        }
        return null;
    }

    /**
     * @param extElements the extensibility elements of a binding input or output
     * @return the soap:header elements among them (possibly empty)
     */
    public List<Header> getHeaders(List<?> extElements) {
        List<Header> headers = new ArrayList<Header>();
        for (Object el : nonNull(extElements)) {
            if (isSoap11() && el instanceof SOAPHeader) {
                headers.add(new Header(((SOAPHeader) el).getMessage(), ((SOAPHeader) el).getPart()));
            }
            if (!isSoap11() && el instanceof SOAP12Header) {
                headers.add(new Header(((SOAP12Header) el).getMessage(), ((SOAP12Header) el).getPart()));
            }
        }
        return headers;
    }

    private static List<?> nonNull(List<?> list) {
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + _protocol + "]";
    }

    /**
     * The settings of a soap:body element.
     */
    public static class Body {
        private final String _use;
        private final String _namespace;
        private final String _encodingStyle;
        private final List<?> _parts;

        Body(String use, String namespace, Object encodingStyles, List<?> parts) {
            _use = use;
            _namespace = namespace;
            if (encodingStyles instanceof List) {
                List<?> styles = (List<?>) encodingStyles;
                _encodingStyle = styles.isEmpty() ? null : String.valueOf(styles.get(0));
            }
            else {
                _encodingStyle = (String) encodingStyles;
            }
            _parts = parts;
        }

        /** @return "literal", "encoded" or null */
        public String getUse() {
            return _use;
        }

        public String getNamespace() {
            return _namespace;
        }

        public String getEncodingStyle() {
            return _encodingStyle;
        }

        /** @return the part names of the parts attribute, or null when it is absent (all parts) */
        public List<?> getParts() {
            return _parts;
        }
    }

    /**
     * The message and part a soap:header element binds.
     */
    public static class Header {
        private final QName _message;
        private final String _part;

        Header(QName message, String part) {
            _message = message;
            _part = part;
        }

        public QName getMessage() {
            return _message;
        }

        public String getPart() {
            return _part;
        }
    }
}
