/*
 * Holds the profiles a browse returns for one object type as the JAXB root element
 * objectDefinitions. The list is created lazily by getDefinitions, but equals, hashCode and
 * toString read the raw field. An instance whose list was never requested therefore holds null,
 * while one read once holds an empty list, and those are different field values.
 */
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
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The profiles a browse returned for an object type, each written as a "definition" element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "definitions"
})
@XmlRootElement(name = "objectDefinitions")
public class ObjectDefinitions
    implements Serializable
{

    private static final long serialVersionUID = 1L;

    // There is no wrapper element, so each definition is a direct child of the root; with field
    // access, JAXB fills this field itself when unmarshalling.
    @XmlElement(name = "definition")
    protected List<ObjectDefinition> definitions;

    /**
     * @return the live, modifiable list of definitions, created on first use, never null.
     */
    public List<ObjectDefinition> getDefinitions() {
        // The first call creates the list so callers can add to it directly; later calls return
        // that same instance.
        if (definitions == null) {
            definitions = new ArrayList<ObjectDefinition>();
        }
        return this.definitions;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(definitions)
            .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
            .append("definitions", definitions)
            .toString();
    }

    @Override
    public boolean equals(Object o) {
        // Only an exact class match can be equal, so a subclass instance never equals a base
        // instance and equals stays symmetric.
        if ((o == null) || (o.getClass()!= this.getClass())) {
            return false;
        }
        final ObjectDefinitions other = ((ObjectDefinitions) o);
        return new EqualsBuilder()
            .append(definitions, other.definitions)
            .isEquals();
    }

}
