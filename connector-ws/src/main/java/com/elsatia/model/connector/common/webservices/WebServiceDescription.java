/*
 * Bean, mapped to XML through JAXB field access, holding binding-level facts: the protocol, the
 * binding style and the target namespace. Its getters and setters do no validation, and each field
 * stays null until set.
 */
package com.elsatia.model.connector.common.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Binding level facts of a web service: SOAP version, binding style and the WSDL target namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WebServiceDescription {

    /**
     * Field names are the XML element names under field access, so renaming one breaks reading of
     * stored data.
     */
    private WebServiceProtocol bindingProtocol;
    /**
     * Binding-wide style; WebServiceBindingOperation carries its own style per operation.
     */
    private WebServiceBindingStyle bindingStyle;
    private String targetNamespace;

    public WebServiceDescription() {
    }

    public WebServiceProtocol getBindingProtocol() {
        return bindingProtocol;
    }

    public void setBindingProtocol(WebServiceProtocol bindingProtocol) {
        this.bindingProtocol = bindingProtocol;
    }

    public WebServiceBindingStyle getBindingStyle() {
        return bindingStyle;
    }

    public void setBindingStyle(WebServiceBindingStyle bindingStyle) {
        this.bindingStyle = bindingStyle;
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    public void setTargetNamespace(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }
}
