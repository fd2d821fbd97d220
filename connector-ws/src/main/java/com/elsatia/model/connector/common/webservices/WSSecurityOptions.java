package com.elsatia.model.connector.common.webservices;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The custom WS-Security options of a connection, applied to each request in list order. The key
 * stores the options name are connection properties of their own (see WSConnection.getWSSecurityInfo).
 */
@XmlRootElement(name = "WSSecurityOptions")
@XmlAccessorType(XmlAccessType.FIELD)
public class WSSecurityOptions {

    private List<WSSecurityOption> options = new ArrayList<WSSecurityOption>();

    public WSSecurityOptions() {
    }

    public List<WSSecurityOption> getOptions() {
        if (options == null) {
            options = new ArrayList<WSSecurityOption>();
        }
        return options;
    }

    public void setOptions(List<WSSecurityOption> options) {
        this.options = options;
    }
}
