/*
 * Holds the message name, the soap:body settings (namespace, use, encoding style) and the ordered
 * parts of one message, as a bean whose fields JAXB reads and writes directly.
 */
package com.elsatia.model.connector.common.webservices;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The parts of one input or output message with the settings of the soap:body they are bound to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WebServiceParameterList {

    private String messageName;
    private String namespace;
    private String use;
    private String encodingStyle;
    /**
     * Starts as an empty mutable list, so parts can be added to a new instance without a setter
     * call.
     */
    private List<WebServiceParameter> parameters = new ArrayList<WebServiceParameter>();

    public WebServiceParameterList() {
    }

    public String getMessageName() {
        return messageName;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    /**
     * @return the soap:body namespace (null when not set)
     */
    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * @return "literal" or "encoded"
     */
    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

    public String getEncodingStyle() {
        return encodingStyle;
    }

    public void setEncodingStyle(String encodingStyle) {
        this.encodingStyle = encodingStyle;
    }

    public List<WebServiceParameter> getParameters() {
        // setParameters may have stored null; a fresh empty list replaces it here, so callers can
        // always add to the result.
        if (parameters == null) {
            parameters = new ArrayList<WebServiceParameter>();
        }
        return parameters;
    }

    public void setParameters(List<WebServiceParameter> parameters) {
        // Stores the caller's list itself, not a copy, so later changes to either side show
        // through getParameters.
        this.parameters = parameters;
    }
}
