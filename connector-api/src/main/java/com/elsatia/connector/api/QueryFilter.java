/*
 * Holds a query's optional expression and its list of sorts as a JAXB-bound bean. The bean has
 * value equality, hashing and multi-line text, and all three are built from the same two fields.
 * The with- methods change this instance and return it, so a filter can be built in one chain such
 * as new QueryFilter().withExpression(e).withSorts(s). The sort list is made only when getSorts is
 * first called, and withSorts goes through getSorts, so a filter whose sorts were never touched
 * keeps null in the field.
 */
package com.elsatia.connector.api;

import com.elsatia.util.EqualsBuilder;
import com.elsatia.util.HashCodeBuilder;
import com.elsatia.util.ToStringBuilder;
import com.elsatia.util.ToStringStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The query a QUERY operation runs: an optional expression (for example a SimpleExpression) and
 * the sort order, written as "expression" and "sort" elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "expression",
    "sorts"
})
@XmlRootElement(name = "queryFilter")
public class QueryFilter
    implements Serializable
{

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "expression")
    protected Expression expression;
    // Each Sort is written as its own repeated "sort" element in list order, after the expression,
    // as propOrder requires.
    @XmlElement(name = "sort")
    protected List<Sort> sorts;

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression value) {
        this.expression = value;
    }

    /**
     * @return the live list of sorts, created on first use.
     */
    public List<Sort> getSorts() {
        // The list is made on demand, and the field itself is returned, so adding to the returned
        // list changes this filter.
        if (sorts == null) {
            sorts = new ArrayList<Sort>();
        }
        return this.sorts;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so filters that are equal also hash
        // alike.
        return new HashCodeBuilder()
            .append(expression)
            .append(sorts)
            .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
            .append("expression", expression)
            .append("sorts", sorts)
            .toString();
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // QueryFilter, even with the same fields.
        if ((o == null) || (o.getClass()!= this.getClass())) {
            return false;
        }
        final QueryFilter other = ((QueryFilter) o);
        return new EqualsBuilder()
            .append(expression, other.expression)
            .append(sorts, other.sorts)
            .isEquals();
    }

    public QueryFilter withExpression(Expression newValue) {
        setExpression(newValue);
        return this;
    }

    // A null array is ignored. The given sorts are appended to any already held, not put in their
    // place, so calling withSorts(a) and then withSorts(b) leaves [a, b].
    public QueryFilter withSorts(Sort... newValues) {
        if (newValues != null) {
            getSorts().addAll(Arrays.asList(newValues));
        }
        return this;
    }

}
