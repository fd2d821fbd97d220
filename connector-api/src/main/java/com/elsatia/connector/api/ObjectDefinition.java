package com.elsatia.connector.api;

import com.elsatia.util.EqualsBuilder;
import com.elsatia.util.HashCodeBuilder;
import com.elsatia.util.ToStringBuilder;
import com.elsatia.util.ToStringStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * <p>
 * Java class for ObjectDefinition complex type: the profile of the documents on one side of an
 * operation. Every part is optional. The main xs:schema element comes first, then the legacy
 * wrapped "extraSchemas", the "extraSchema" list, "jsonSchema" and the "cookie", which is kept as
 * element text so markup in it survives unchanged.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ObjectDefinition", propOrder = {
    "schema",
    "extraSchemas",
    "extraSchemaList",
    "jsonSchema",
    "cookie"
})
public class ObjectDefinition
    implements Serializable
{

    private static final long serialVersionUID = 1L;

    @XmlAnyElement
    protected Element schema;
    @XmlElementWrapper(name = "extraSchemas")
    @XmlElement(name = "extraSchema")
    protected List<ExtraSchema> extraSchemas;
    @XmlElement(name = "extraSchema")
    protected List<ExtraSchema> extraSchemaList;
    @XmlElement(name = "jsonSchema")
    protected String jsonSchema;
    @XmlElement(name = "cookie")
    protected String cookie;
    @XmlAttribute(name = "elementName")
    protected String elementName;
    @XmlAttribute(name = "inputType")
    protected ContentType inputType;
    @XmlAttribute(name = "outputType")
    protected ContentType outputType;

    /**
     * @return the main XML schema (an xs:schema element), or null.
     */
    public Element getSchema() {
        return schema;
    }

    public void setSchema(Element value) {
        this.schema = value;
    }

    /**
     * The legacy, wrapped form of the extra schemas. Unlike {@link #getExtraSchemaList()} it stays
     * null until set or read from XML.
     */
    public List<ExtraSchema> getExtraSchemas() {
        return extraSchemas;
    }

    public void setExtraSchemas(List<ExtraSchema> value) {
        this.extraSchemas = value;
    }

    /**
     * @return the live list of further schemas referenced by the main one, created on first use,
     *         never null.
     */
    public List<ExtraSchema> getExtraSchemaList() {
        if (extraSchemaList == null) {
            extraSchemaList = new ArrayList<ExtraSchema>();
        }
        return this.extraSchemaList;
    }

    public String getJsonSchema() {
        return jsonSchema;
    }

    public void setJsonSchema(String value) {
        this.jsonSchema = value;
    }

    /**
     * @return the connector-defined state handed back to the operation, or null.
     */
    public String getCookie() {
        return cookie;
    }

    public void setCookie(String value) {
        this.cookie = value;
    }

    /**
     * @return the local name of the root element the profile describes, or null.
     */
    public String getElementName() {
        return elementName;
    }

    public void setElementName(String value) {
        this.elementName = value;
    }

    /**
     * @return the input format; XML when none is set.
     */
    public ContentType getInputType() {
        return (inputType == null) ? ContentType.XML : inputType;
    }

    public void setInputType(ContentType value) {
        this.inputType = value;
    }

    /**
     * @return the output format; XML when none is set.
     */
    public ContentType getOutputType() {
        return (outputType == null) ? ContentType.XML : outputType;
    }

    public void setOutputType(ContentType value) {
        this.outputType = value;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(ExtraSchema.nodeHash(schema))
            .append(extraSchemas)
            .append(extraSchemaList)
            .append(jsonSchema)
            .append(cookie)
            .append(elementName)
            .append(inputType)
            .append(outputType)
            .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
            .append("schema", schema)
            .append("extraSchemas", extraSchemas)
            .append("extraSchemaList", extraSchemaList)
            .append("jsonSchema", jsonSchema)
            .append("cookie", cookie)
            .append("elementName", elementName)
            .append("inputType", inputType)
            .append("outputType", outputType)
            .toString();
    }

    @Override
    public boolean equals(Object o) {
        if ((o == null) || (o.getClass()!= this.getClass())) {
            return false;
        }
        final ObjectDefinition other = ((ObjectDefinition) o);
        return new EqualsBuilder()
            .append(ExtraSchema.sameNode(schema, other.schema), true)
            .append(extraSchemas, other.extraSchemas)
            .append(extraSchemaList, other.extraSchemaList)
            .append(jsonSchema, other.jsonSchema)
            .append(cookie, other.cookie)
            .append(elementName, other.elementName)
            .append(inputType, other.inputType)
            .append(outputType, other.outputType)
            .isEquals();
    }

}
