package com.elsatia.connector.api;

import com.elsatia.util.EqualsBuilder;
import com.elsatia.util.HashCodeBuilder;
import com.elsatia.util.ToStringBuilder;
import com.elsatia.util.ToStringStyle;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>
 * Java class for ExtraSchema complex type: a further xs:schema that the main schema of a profile
 * imports or includes, with the system id it is known under (possibly null).
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtraSchema", propOrder = {
    "schema"
})
public class ExtraSchema
    implements Serializable
{

    private static final long serialVersionUID = 1L;

    @XmlAnyElement
    protected Element schema;
    @XmlAttribute(name = "systemId")
    protected String systemId;

    public Element getSchema() {
        return schema;
    }

    public void setSchema(Element value) {
        this.schema = value;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String value) {
        this.systemId = value;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(nodeHash(schema))
            .append(systemId)
            .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
            .append("schema", schema)
            .append("systemId", systemId)
            .toString();
    }

    @Override
    public boolean equals(Object o) {
        if ((o == null) || (o.getClass()!= this.getClass())) {
            return false;
        }
        final ExtraSchema other = ((ExtraSchema) o);
        return new EqualsBuilder()
            .append(sameNode(schema, other.schema), true)
            .append(systemId, other.systemId)
            .isEquals();
    }

    public ExtraSchema withSchema(Element newValue) {
        setSchema(newValue);
        return this;
    }

    public ExtraSchema withSystemId(String newValue) {
        setSystemId(newValue);
        return this;
    }

    /**
     * DOM nodes are compared by content (Node.isEqualNode), not by identity.
     */
    static boolean sameNode(Node a, Node b) {
        return (a == b) || ((a != null) && (b != null) && a.isEqualNode(b));
    }

    /**
     * Hashes only the name of the node, which equal nodes share.
     */
    static int nodeHash(Node n) {
        return (n == null) ? 0 : new HashCodeBuilder().append(n.getNamespaceURI()).append(n.getLocalName()).toHashCode();
    }

}
