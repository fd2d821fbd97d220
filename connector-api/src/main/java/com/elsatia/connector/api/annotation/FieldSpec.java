/*
 * Describes, for XML binding, a list of per-field entries plus three optional ignore flags for
 * filters, sort and selection. getFields() creates the list lazily and returns the live list, and
 * the with-methods append to it. copy() gives the new object its own list and, by default, a copy
 * of each non-null entry. EMPTY_INSTANCE is a shared variant whose list is always empty and whose
 * setters throw.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "",
        propOrder = {
            "fields"
        })
@XmlRootElement(name = "fieldSpec")
public class FieldSpec implements Serializable {

    private final static long serialVersionUID = 1L;
    // Bound as repeated field elements. It stays null until getFields() or unmarshalling fills it,
    // and equals, hashCode and toString read this raw field instead of calling getFields().
    @XmlElement(name = "field")
    protected List<FieldSpecField> fields;
    // The three ignore flags are Booleans: null means the attribute was absent, which is a
    // different value from an explicit false.
    @XmlAttribute(name = "ignoreForFilters")
    protected Boolean ignoreForFilters;
    @XmlAttribute(name = "ignoreForSort")
    protected Boolean ignoreForSort;
    @XmlAttribute(name = "ignoreForSelection")
    protected Boolean ignoreForSelection;
    public final static FieldSpec EMPTY_INSTANCE = new FieldSpec() {

        private final static long serialVersionUID = 0L;

        // Returns an immutable empty list, so withFields on this instance throws once it has an
        // element to add. With an empty array or collection nothing is added, and no exception
        // occurs.
        @Override
        public List<FieldSpecField> getFields() {
            return Collections.emptyList();
        }

        @Override
        public void setIgnoreForFilters(Boolean value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setIgnoreForSort(Boolean value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setIgnoreForSelection(Boolean value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public FieldSpec copy(boolean isDeep) {
            return this;
        }
    };

    // Creates the backing list on first call and returns it live, so callers that add, remove or
    // reorder entries change this object directly.
    public List<FieldSpecField> getFields() {
        if (fields == null) {
            fields = new ArrayList<FieldSpecField>();
        }
        return this.fields;
    }

    public Boolean isIgnoreForFilters() {
        return ignoreForFilters;
    }

    public void setIgnoreForFilters(Boolean value) {
        this.ignoreForFilters = value;
    }

    public Boolean isIgnoreForSort() {
        return ignoreForSort;
    }

    public void setIgnoreForSort(Boolean value) {
        this.ignoreForSort = value;
    }

    public Boolean isIgnoreForSelection() {
        return ignoreForSelection;
    }

    public void setIgnoreForSelection(Boolean value) {
        this.ignoreForSelection = value;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(this.fields)
            .append(this.ignoreForFilters)
            .append(this.ignoreForSort)
            .append(this.ignoreForSelection)
            .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
            .append("fields", this.fields)
            .append("ignoreForFilters", this.ignoreForFilters)
            .append("ignoreForSort", this.ignoreForSort)
            .append("ignoreForSelection", this.ignoreForSelection)
            .toString();
    }

    @Override
    public boolean equals(Object o) {
        if ((o == null) || (o.getClass() != this.getClass())) {
            return false;
        }
        final FieldSpec other = ((FieldSpec) o);
        return new EqualsBuilder()
            .append(this.fields, other.fields)
            .append(this.ignoreForFilters, other.ignoreForFilters)
            .append(this.ignoreForSort, other.ignoreForSort)
            .append(this.ignoreForSelection, other.ignoreForSelection)
            .isEquals();
    }

    public FieldSpec copy() {
        return copy(true);
    }

    public FieldSpec copy(boolean isDeep) {
        return copy(new FieldSpec(), isDeep);
    }

    // Builds a new ArrayList over the current entries, so the copy never shares the list itself; a
    // null list stays null.
    protected FieldSpec copy(FieldSpec nobj, boolean isDeep) {
        nobj.fields = ((this.fields != null) ? new ArrayList<FieldSpecField>(this.fields) : null);
        nobj.ignoreForFilters = this.ignoreForFilters;
        nobj.ignoreForSort = this.ignoreForSort;
        nobj.ignoreForSelection = this.ignoreForSelection;
        // With isDeep, each non-null entry is replaced in place by its own copy and null entries
        // are left as they are. Without it, both objects point to the same entry objects. Example:
        // entries [a, null] become [copy of a, null] when deep and [a, null] when shallow.
        if (isDeep && (nobj.fields != null)) {
            ListIterator<FieldSpecField> iter = nobj.fields.listIterator();
            while (iter.hasNext()) {
                FieldSpecField item = iter.next();
                if (item != null) {
                    iter.set(item.copy());
                }
            }
        }
        return nobj;
    }

    // Appends rather than replaces: withFields(a) followed by withFields(b, c) leaves [a, b, c]. A
    // null array is ignored, but null elements inside an array are added.
    public FieldSpec withFields(FieldSpecField... newValues) {
        if (newValues == null) {
            return this;
        }
        getFields().addAll(Arrays.asList(newValues));
        return this;
    }

    // Follows the same appending rule for a collection; a null collection changes nothing.
    public FieldSpec withFields(Collection<? extends FieldSpecField> newValues) {
        if (newValues == null) {
            return this;
        }
        getFields().addAll(newValues);
        return this;
    }

    public FieldSpec withIgnoreForFilters(Boolean newValue) {
        setIgnoreForFilters(newValue);
        return this;
    }

    public FieldSpec withIgnoreForSort(Boolean newValue) {
        setIgnoreForSort(newValue);
        return this;
    }

    public FieldSpec withIgnoreForSelection(Boolean newValue) {
        setIgnoreForSelection(newValue);
        return this;
    }
}
