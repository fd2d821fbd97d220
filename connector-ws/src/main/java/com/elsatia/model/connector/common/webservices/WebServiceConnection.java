package com.elsatia.model.connector.common.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Where a web service operation is sent: the port's SOAP address.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WebServiceConnection {

    private String url;

    public WebServiceConnection() {
    }

    public WebServiceConnection(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
