/*
 * Describes one browsable object type for JAXB, with its id and label bound as XML attributes.
 * Fluent withId and withLabel call the setters and return the same instance for chaining. Equality
 * and hashing cover both fields, so two types with the same id but different labels are unequal
 * and can both sit in a set.
 */
package com.elsatia.connector.api;

import com.elsatia.util.EqualsBuilder;
import com.elsatia.util.HashCodeBuilder;
import com.elsatia.util.ToStringBuilder;
import com.elsatia.util.ToStringStyle;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ObjectType complex type: one object type of a browse, with its required id and an
 * optional display label.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ObjectType")
public class ObjectType
    implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * Required applies only to the XML binding; setId itself accepts null.
     */
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "label")
    protected String label;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    /**
     * Hashes the same two fields that equals compares, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(id)
            .append(label)
            .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
            .append("id", id)
            .append("label", label)
            .toString();
    }

    @Override
    public boolean equals(Object o) {
        // Only an exact class match can be equal, so a subclass never equals a base instance.
        if ((o == null) || (o.getClass()!= this.getClass())) {
            return false;
        }
        final ObjectType other = ((ObjectType) o);
        return new EqualsBuilder()
            .append(id, other.id)
            .append(label, other.label)
            .isEquals();
    }

    /**
     * Mutates this object rather than copying it, so new ObjectType().withId(a).withLabel(b)
     * builds a single instance in one expression.
     */
    public ObjectType withId(String newValue) {
        setId(newValue);
        return this;
    }

    public ObjectType withLabel(String newValue) {
        setLabel(newValue);
        return this;
    }

}
