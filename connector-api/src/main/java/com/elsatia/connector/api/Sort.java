/*
 * Holds one sort criterion, a property name and a sort order, as two optional JAXB-bound XML
 * attributes. Equality and hash code use both values, and copies carry both over. The with methods
 * set a value on this object and return it for chaining. The shared EMPTY_INSTANCE rejects both
 * setters and returns itself from copy.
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
 * Java class for Sort complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Sort")
public class Sort
    implements Serializable
{

    private static final long serialVersionUID = 1L;

    @XmlAttribute(name = "property")
    protected String property;
    @XmlAttribute(name = "sortOrder")
    protected String sortOrder;
    
    /**
     * withProperty and withSortOrder go through the setters, so calling them on this sentinel
     * throws UnsupportedOperationException as well.
     */
    public static final Sort EMPTY_INSTANCE = new Sort() {

        private static final long serialVersionUID = 0L;

        @Override
        public void setProperty(String value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setSortOrder(String value) {
            throw new UnsupportedOperationException();
        }

        // copy() calls copy(true), so copying the sentinel through either method returns the same
        // shared object.
        @Override
        public Sort copy(boolean isDeep) {
            return this;
        }
    };

    /**
     * Gets the value of the property property.
     * 
     */
    public String getProperty() {
        return property;
    }

    /**
     * Sets the value of the property property.
     * 
     */
    public void setProperty(String value) {
        this.property = value;
    }

    /**
     * Gets the value of the sortOrder property.
     * 
     */
    public String getSortOrder() {
        return sortOrder;
    }

    /**
     * Sets the value of the sortOrder property.
     * 
     */
    public void setSortOrder(String value) {
        this.sortOrder = value;
    }

    /**
     * Uses the same two fields as equals, so equal sorts produce the same hash.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(property)
            .append(sortOrder)
            .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
            .append("property", property)
            .append("sortOrder", sortOrder)
            .toString();
    }

    @Override
    public boolean equals(Object o) {
        // Requiring the exact same class keeps the anonymous EMPTY_INSTANCE unequal to any plain
        // Sort, even one with matching values.
        if ((o == null) || (o.getClass()!= this.getClass())) {
            return false;
        }
        final Sort other = ((Sort) o);
        return new EqualsBuilder()
            .append(property, other.property)
            .append(sortOrder, other.sortOrder)
            .isEquals();
    }

    public Sort copy() {
        return copy(true);
    }

    public Sort copy(boolean isDeep) {
        return copy(new Sort(), isDeep);
    }

    /**
     * Both fields are immutable strings, so plain assignment already gives an independent copy and
     * isDeep has no effect here.
     */
    protected Sort copy(Sort nobj, boolean isDeep) {
        nobj.property = property;
        nobj.sortOrder = sortOrder;
        return nobj;
    }

    public Sort withProperty(String newValue) {
        setProperty(newValue);
        return this;
    }

    public Sort withSortOrder(String newValue) {
        setSortOrder(newValue);
        return this;
    }

}
