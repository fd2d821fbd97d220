package com.elsatia.model.connector.common.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.namespace.QName;

/**
 * One message part: its name, its element or type and whether it is bound to a soap:header.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WebServiceParameter {

    private String name;
    private QName elementName;
    private QName typeName;
    private boolean header;

    public WebServiceParameter() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the part's element (part@element), or null
     */
    public QName getElementName() {
        return elementName;
    }

    public void setElementName(QName elementName) {
        this.elementName = elementName;
    }

    /**
     * @return the part's type (part@type), or null
     */
    public QName getTypeName() {
        return typeName;
    }

    public void setTypeName(QName typeName) {
        this.typeName = typeName;
    }

    /**
     * @return true when the part is bound to a soap:header instead of the body
     */
    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
