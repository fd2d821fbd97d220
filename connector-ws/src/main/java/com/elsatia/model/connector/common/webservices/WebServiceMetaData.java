/*
 * Wraps a single WebServiceDescription for JAXB field-access binding. The description is null
 * after the no-arg constructor until it is set.
 */
package com.elsatia.model.connector.common.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Meta data of a web service operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WebServiceMetaData {

    private WebServiceDescription webServiceDescription;

    /**
     * No-arg constructor required by JAXB to create instances while reading XML.
     */
    public WebServiceMetaData() {
    }

    public WebServiceMetaData(WebServiceDescription webServiceDescription) {
        this.webServiceDescription = webServiceDescription;
    }

    public WebServiceDescription getWebServiceDescription() {
        return webServiceDescription;
    }

    public void setWebServiceDescription(WebServiceDescription webServiceDescription) {
        this.webServiceDescription = webServiceDescription;
    }
}
