package com.elsatia.model.connector.common.webservices;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One WSDL operation as the connector keeps it in the object definition cookie: endpoint, SOAP action, binding
 * facts and the binding operations with their message parts.
 */
@XmlRootElement(name = "WebServiceOperation")
@XmlAccessorType(XmlAccessType.FIELD)
public class WebServiceOperation {

    private String name;
    private String soapAction;
    private WebServiceMetaData webServiceMetaData;
    private WebServiceConnection webServiceConnection;
    private Map<String, String> arrayTypeNsProperties;
    private List<WebServiceBindingOperation> bindingOperations = new ArrayList<WebServiceBindingOperation>();

    public WebServiceOperation() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSoapAction() {
        return soapAction;
    }

    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    }

    public WebServiceMetaData getWebServiceMetaData() {
        return webServiceMetaData;
    }

    public void setWebServiceMetaData(WebServiceMetaData webServiceMetaData) {
        this.webServiceMetaData = webServiceMetaData;
    }

    public WebServiceConnection getWebServiceConnection() {
        return webServiceConnection;
    }

    public void setWebServiceConnection(WebServiceConnection webServiceConnection) {
        this.webServiceConnection = webServiceConnection;
    }

    /**
     * The SOAP-encoded arrays of the operation's messages, recorded while browsing so the executor can write
     * soapenc:arrayType at run time. Key: the local name of the element that holds an array (its items are
     * repeated child elements, named "item" in the browsed profile); value: the item type as
     * {@link javax.xml.namespace.QName#toString()} ("{namespace}localPart", e.g.
     * "{http://www.w3.org/2001/XMLSchema}int"), so QName.valueOf(value) gives namespace and local part.
     *
     * @return the entries, or null when none were recorded
     */
    public Map<String, String> getArrayTypeNsProperties() {
        return arrayTypeNsProperties;
    }

    public void setArrayTypeNsProperties(Map<String, String> arrayTypeNsProperties) {
        this.arrayTypeNsProperties = arrayTypeNsProperties == null ? null
                : new LinkedHashMap<String, String>(arrayTypeNsProperties);
    }

    public List<WebServiceBindingOperation> getBindingOperations() {
        if (bindingOperations == null) {
            bindingOperations = new ArrayList<WebServiceBindingOperation>();
        }
        return bindingOperations;
    }

    public void setBindingOperations(List<WebServiceBindingOperation> bindingOperations) {
        this.bindingOperations = bindingOperations;
    }
}
