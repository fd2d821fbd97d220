/*
 * Models an XML filter element: a list of named fields, held as the nested Field type, and an
 * optional ignore flag. getFields() lazily creates the live list that withFields appends to.
 * copy() gives the new object its own list and copies each non-null Field when the copy is deep.
 * Filter and Field each expose a shared EMPTY_INSTANCE whose setters refuse changes and whose copy
 * returns itself.
 */
package com.elsatia.connector.api.annotation;

import com.elsatia.util.EqualsBuilder;
import com.elsatia.util.HashCodeBuilder;
import com.elsatia.util.ToStringBuilder;
import com.elsatia.util.ToStringStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB fills fields and ignore directly during unmarshalling, so the lazy
 * creation in getFields() plays no part in binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "fields"
})
@XmlRootElement(name = "filter")
public class Filter
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    // Bound as repeated field elements. It stays null until first needed, and equals, hashCode and
    // toString use this raw value.
    @XmlElement(name = "field")
    protected List<Field> fields;
    @XmlAttribute(name = "ignore")
    protected Boolean ignore;
    public final static Filter EMPTY_INSTANCE = new Filter() {

        private final static long serialVersionUID = 0L;

        // Returns an immutable empty list, so withFields on this instance throws as soon as there
        // is an element to add.
        @Override
        public List<Filter.Field> getFields() {
            return Collections.emptyList();
        }

        @Override
        public void setIgnore(Boolean value) {
           throw new UnsupportedOperationException();
        }

        @Override
        public Filter copy(boolean isDeep) {
            return this;
        }
    };

    // Creates the list on first call and returns it live, so edits made by the caller change this
    // filter.
    public List<Field> getFields() {
        if (fields == null) {
            fields = new ArrayList<Field>();
        }
        return this.fields;
    }

    public Boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(Boolean value) {
        this.ignore = value;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(this.fields).append(this.ignore).toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
            .append("fields", this.fields)
            .append("ignore", this.ignore)
            .toString();
    }

    @Override
    public boolean equals(Object o) {
        if ((o == null)||(o.getClass() != this.getClass())) {
            return false;
        }
        final Filter other = ((Filter) o);
        return new EqualsBuilder()
            .append(this.fields, other.fields).append(this.ignore, other.ignore).isEquals();
    }

    public Filter copy() {
        return copy(true);
    }

    public Filter copy(boolean isDeep) {
        return copy(new Filter(), isDeep);
    }

    // The copy always gets its own ArrayList, or null when this filter has none. With isDeep, the
    // list iterator swaps each non-null Field for a fresh copy and leaves nulls in place. Example:
    // from fields [x, null], a shallow copy shares x, while a deep copy holds a new Field with x's
    // name.
    protected Filter copy(Filter nobj, boolean isDeep) {
        nobj.fields = ((this.fields!= null)?new ArrayList<Field>(this.fields):null);
        nobj.ignore = this.ignore;
        if (isDeep&&(nobj.fields!= null)) {
            ListIterator<Field> iter = nobj.fields.listIterator();
            while (iter.hasNext()) {
                Field item = iter.next();
                if (item!= null) {
                    iter.set(item.copy());
                }
            }
        }
        return nobj;
    }

    // Appends to the current list: withFields(a) followed by withFields(b) gives [a, b]. A null
    // array is ignored, but null elements inside it are kept.
    public Filter withFields(Field... newValues) {
        if (newValues == null) {
            return this;
        }
        getFields().addAll(Arrays.asList(newValues));
        return this;
    }

    public Filter withFields(Collection<? extends Field> newValues) {
        if (newValues == null) {
            return this;
        }
        getFields().addAll(newValues);
        return this;
    }

    public Filter withIgnore(Boolean newValue) {
        setIgnore(newValue);
        return this;
    }

    // Nested element type that holds just a field name. It is anonymous in the schema and has no
    // root element of its own.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Field implements Serializable {

        private final static long serialVersionUID = 1L;
        @XmlAttribute(name = "name", required = true)
        protected String name;
        /**
         * Shared read-only Field: setName throws, so withName throws too, and copy returns this
         * object.
         */
        public final static Field EMPTY_INSTANCE = new Field() {

            private final static long serialVersionUID = 0L;

            @Override
            public void setName(String value) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Field copy(boolean isDeep) {
                return this;
            }
        };

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder()
                .append(this.name).toHashCode();
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
                .append("name", this.name)
                .toString();
        }

        /**
         * Compares only the name, and only between objects of the exact same class, so
         * EMPTY_INSTANCE never equals a plain Field.
         */
        @Override
        public boolean equals(Object o) {
            if ((o == null)||(o.getClass() != this.getClass())) {
                return false;
            }
            final Field other = ((Field) o);
            return new EqualsBuilder()
                .append(this.name, other.name).isEquals();
        }

        public Field copy() {
            return copy(true);
        }

        public Field copy(boolean isDeep) {
            return copy(new Field(), isDeep);
        }

        /**
         * Copies the name reference; because a String is immutable, the copy is independent.
         */
        protected Field copy(Field nobj, boolean isDeep) {
            nobj.name = this.name;
            return nobj;
        }

        public Field withName(String newValue) {
            setName(newValue);
            return this;
        }
    }
}
