package com.elsatia.model.connector.common.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * One custom WS-Security option. Its id names the connection properties that hold its key stores,
 * "wsssecurityOptions_&lt;id&gt;_&lt;suffix&gt;".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({EncryptionConfig.class, SignatureConfig.class})
public class WSSecurityOption {

    /**
     * What an option does to the messages.
     */
    public enum Type {
        ENCRYPTION, SIGNATURE
    }

    private String id;
    private Type type;

    public WSSecurityOption() {
    }

    protected WSSecurityOption(String id, Type type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
