/*
 * Bean, mapped to XML through JAXB field access, that describes one binding operation: its name,
 * style, an RPC flag, and input and output parameter lists. The accessors only read and write
 * fields, with no checks.
 */
package com.elsatia.model.connector.common.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * One operation of a SOAP binding with its input and output parameter lists.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WebServiceBindingOperation {

    /**
     * With field access, JAXB maps these fields directly, so renaming a field changes its element
     * name in stored XML.
     */
    private String name;
    /**
     * Per-operation style, kept apart from the binding-level style in WebServiceDescription.
     */
    private WebServiceBindingStyle style;
    private boolean rpcOptionalParameters;
    /**
     * May be null until set, since nothing initializes it.
     */
    private WebServiceParameterList inputs;
    private WebServiceParameterList outputs;

    public WebServiceBindingOperation() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WebServiceBindingStyle getStyle() {
        return style;
    }

    public void setStyle(WebServiceBindingStyle style) {
        this.style = style;
    }

    public boolean isRpcOptionalParameters() {
        return rpcOptionalParameters;
    }

    public void setRpcOptionalParameters(boolean rpcOptionalParameters) {
        this.rpcOptionalParameters = rpcOptionalParameters;
    }

    public WebServiceParameterList getInputs() {
        return inputs;
    }

    public void setInputs(WebServiceParameterList inputs) {
        this.inputs = inputs;
    }

    /**
     * @return the output parameters, null for a one-way operation
     */
    public WebServiceParameterList getOutputs() {
        return outputs;
    }

    public void setOutputs(WebServiceParameterList outputs) {
        this.outputs = outputs;
    }
}
