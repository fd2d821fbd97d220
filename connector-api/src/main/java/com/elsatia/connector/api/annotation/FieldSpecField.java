/*
 * Carries the XML attributes that describe one field: a required name, optional flags for
 * filtering, sorting and selecting, an optional type with its namespace, and a selected flag. It
 * has no root element, so it is bound only where another type refers to it, such as the field
 * entries of FieldSpec. Instances are built through setters or chaining with-methods, compared on
 * all seven attributes, and duplicated with copy(). EMPTY_INSTANCE is a shared variant whose every
 * setter throws.
 */
package com.elsatia.connector.api.annotation;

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
 * Field access lets JAXB set and read these attributes directly, without going through the setters
 * or with-methods.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FieldSpecField")
public class FieldSpecField implements Serializable {

    private final static long serialVersionUID = 1L;
    /**
     * Marked as required for the schema, but the setters and copy accept null here like any other
     * value.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * Each capability flag is a Boolean whose null means not stated. Its getter returns the value
     * unchanged, unlike isSelected.
     */
    @XmlAttribute(name = "filterable")
    protected Boolean filterable;
    @XmlAttribute(name = "sortable")
    protected Boolean sortable;
    @XmlAttribute(name = "selectable")
    protected Boolean selectable;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "typeNamespace")
    protected String typeNamespace;
    @XmlAttribute(name = "selected")
    protected Boolean selected;
    /**
     * Shared read-only value: all seven setters throw, so every with-method throws too, and copy
     * returns this same object.
     */
    public final static FieldSpecField EMPTY_INSTANCE = new FieldSpecField() {

        private final static long serialVersionUID = 0L;

        @Override
        public void setName(String value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setFilterable(Boolean value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setSortable(Boolean value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setSelectable(Boolean value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setType(String value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setTypeNamespace(String value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setSelected(Boolean value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public FieldSpecField copy(boolean isDeep) {
            return this;
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Boolean isFilterable() {
        return filterable;
    }

    public void setFilterable(Boolean value) {
        this.filterable = value;
    }

    public Boolean isSortable() {
        return sortable;
    }

    public void setSortable(Boolean value) {
        this.sortable = value;
    }

    public Boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(Boolean value) {
        this.selectable = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getTypeNamespace() {
        return typeNamespace;
    }

    public void setTypeNamespace(String value) {
        this.typeNamespace = value;
    }

    /**
     * This is the only getter here that turns null into a default: an unset selected reads as
     * false. equals, hashCode and toString still see the raw null.
     */
    public boolean isSelected() {
        if (selected == null) {
            return false;
        }
        return selected;
    }

    public void setSelected(Boolean value) {
        this.selected = value;
    }

    /**
     * Hashes the same seven attributes that equals compares.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(this.name)
            .append(this.filterable)
            .append(this.sortable)
            .append(this.selectable)
            .append(this.type)
            .append(this.typeNamespace)
            .append(this.selected)
            .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
            .append("name", this.name)
            .append("filterable", this.filterable)
            .append("sortable", this.sortable)
            .append("selectable", this.selectable)
            .append("type", this.type)
            .append("typeNamespace", this.typeNamespace)
            .append("selected", this.selected)
            .toString();
    }

    /**
     * Equality requires the same runtime class, so the anonymous EMPTY_INSTANCE never matches a
     * plain instance, even when the attributes are identical.
     */
    @Override
    public boolean equals(Object o) {
        if ((o == null) || (o.getClass() != this.getClass())) {
            return false;
        }
        final FieldSpecField other = ((FieldSpecField) o);
        return new EqualsBuilder()
            .append(this.name, other.name)
            .append(this.filterable, other.filterable)
            .append(this.sortable, other.sortable)
            .append(this.selectable, other.selectable)
            .append(this.type, other.type)
            .append(this.typeNamespace, other.typeNamespace)
            .append(this.selected, other.selected)
            .isEquals();
    }

    public FieldSpecField copy() {
        return copy(true);
    }

    public FieldSpecField copy(boolean isDeep) {
        return copy(new FieldSpecField(), isDeep);
    }

    /**
     * All seven attributes are String or Boolean references, which are immutable. Plain assignment
     * therefore gives a copy that later setter calls on either object do not affect.
     */
    protected FieldSpecField copy(FieldSpecField nobj, boolean isDeep) {
        nobj.name = this.name;
        nobj.filterable = this.filterable;
        nobj.sortable = this.sortable;
        nobj.selectable = this.selectable;
        nobj.type = this.type;
        nobj.typeNamespace = this.typeNamespace;
        nobj.selected = this.selected;
        return nobj;
    }

    /**
     * The with-methods delegate to the setters and return this. A chain such as
     * withName(n).withSelected(true) therefore updates one object in order.
     */
    public FieldSpecField withName(String newValue) {
        setName(newValue);
        return this;
    }

    public FieldSpecField withFilterable(Boolean newValue) {
        setFilterable(newValue);
        return this;
    }

    public FieldSpecField withSortable(Boolean newValue) {
        setSortable(newValue);
        return this;
    }

    public FieldSpecField withSelectable(Boolean newValue) {
        setSelectable(newValue);
        return this;
    }

    public FieldSpecField withType(String newValue) {
        setType(newValue);
        return this;
    }

    public FieldSpecField withTypeNamespace(String newValue) {
        setTypeNamespace(newValue);
        return this;
    }

    public FieldSpecField withSelected(Boolean newValue) {
        setSelected(newValue);
        return this;
    }
}
