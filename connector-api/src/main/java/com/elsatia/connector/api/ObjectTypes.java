/*
 * Holds the object types a browse found as the JAXB root element objectTypes. The list is created
 * on first access to getTypes, and equality, hashing and printing all read the field itself. So a
 * never-read instance (null field) and one read once (empty list) hold different values.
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
 * The object types a browse found, each written as a "type" element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "types"
})
@XmlRootElement(name = "objectTypes")
public class ObjectTypes
    implements Serializable
{

    private static final long serialVersionUID = 1L;

    // No wrapper element is used: each type is written as a direct "type" child of the root.
    @XmlElement(name = "type")
    protected List<ObjectType> types;

    /**
     * @return the live list of types, created on first use, never null.
     */
    public List<ObjectType> getTypes() {
        // Lazy creation lets callers append straight to the returned list; every later call
        // returns that same instance.
        if (types == null) {
            types = new ArrayList<ObjectType>();
        }
        return this.types;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(types)
            .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
            .append("types", types)
            .toString();
    }

    @Override
    public boolean equals(Object o) {
        // Only an exact class match can be equal, keeping equals symmetric across subclasses.
        if ((o == null) || (o.getClass()!= this.getClass())) {
            return false;
        }
        final ObjectTypes other = ((ObjectTypes) o);
        return new EqualsBuilder()
            .append(types, other.types)
            .isEquals();
    }

}
