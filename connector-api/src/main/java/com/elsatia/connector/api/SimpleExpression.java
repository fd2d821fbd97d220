/*
 * Models one property-operator-arguments condition as a JAXB-bound type: property and operator map
 * to required XML attributes, and each argument maps to an "argument" element. getArguments
 * creates the argument list on first use. The with methods change this object in place and return
 * it for chaining. The shared EMPTY_INSTANCE rejects operator and property changes, reports no
 * arguments, and returns itself when copied. Every other copy gets its own argument list, so
 * changes to a copy do not reach the source.
 */
package com.elsatia.connector.api;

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

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.NormalizedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for SimpleExpression complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SimpleExpression", propOrder = {
    "arguments"
})
public class SimpleExpression
    extends Expression
    implements Serializable
{

    private static final long serialVersionUID = 1L;

    // Stays null until getArguments or a with method needs it, and copy keeps a null list as null.
    @XmlElement(name = "argument")
    protected List<String> arguments;
    @XmlAttribute(name = "operator", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    @XmlSchemaType(name = "normalizedString")
    protected String operator;
    @XmlAttribute(name = "property", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    @XmlSchemaType(name = "normalizedString")
    protected String property;
    
    // The with methods reuse its overridden members, so withOperator and withProperty throw on
    // this shared sentinel. Its getArguments returns an immutable empty list, so withArguments
    // with at least one value throws too.
    public static final SimpleExpression EMPTY_INSTANCE = new SimpleExpression() {
        private static final long serialVersionUID = 0L;

        @Override
        public List<String> getArguments() {
            return Collections.emptyList();
        }

        @Override
        public void setOperator(String value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setProperty(String value) {
            throw new UnsupportedOperationException();
        }

        // Returning itself keeps the sentinel unique, and copy() reaches this method through
        // copy(true), so both copy methods give back the sentinel.
        @Override
        public SimpleExpression copy(boolean isDeep) {
            return this;
        }
    };

    /**
     * Gets the value of the arguments property.
     *
     * @return a live ArrayList (never null) of Strings
     */
    public List<String> getArguments() {
        // Creating the list on first use lets callers add to the returned list directly, as
        // withArguments does.
        if (arguments == null) {
            arguments = new ArrayList<String>();
        }
        return this.arguments;
    }

    /**
     * Gets the value of the operator property.
     * 
     */
    public String getOperator() {
        return operator;
    }

    /**
     * Sets the value of the operator property.
     * 
     */
    public void setOperator(String value) {
        this.operator = value;
    }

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

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(arguments)
            .append(operator)
            .append(property)
            .appendSuper(super.hashCode())
            .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
            .append("arguments", arguments)
            .append("operator", operator)
            .append("property", property)
            .appendSuper(super.toString())
            .toString();
    }

    @Override
    public boolean equals(Object o) {
        // Requiring the exact same class means the anonymous EMPTY_INSTANCE never equals a plain
        // SimpleExpression, even one with the same values.
        if ((o == null) || (o.getClass()!= this.getClass())) {
            return false;
        }
        final SimpleExpression other = ((SimpleExpression) o);
        return new EqualsBuilder()
            .append(arguments, other.arguments)
            .append(operator, other.operator)
            .append(property, other.property)
            .appendSuper(super.equals(o))
            .isEquals();
    }

    @Override
    public SimpleExpression copy() {
        return copy(true);
    }

    @Override
    public SimpleExpression copy(boolean isDeep) {
        return copy(new SimpleExpression(), isDeep);
    }

    protected SimpleExpression copy(SimpleExpression nobj, boolean isDeep) {
        super.copy(nobj, isDeep);
        // The list is copied whatever isDeep is, and its elements are immutable strings, so this
        // new list alone keeps the copy and the source independent.
        nobj.arguments = ((this.arguments!= null)?new ArrayList<String>(this.arguments):null);
        nobj.operator = operator;
        nobj.property = property;
        return nobj;
    }

    public SimpleExpression withArguments(String... newValues) {
        // A null array or collection is ignored rather than treated as an error, leaving the list
        // as it was, possibly still null.
        if (newValues == null) {
            return this;
        }
        List<String> target = this.getArguments();
        target.addAll(Arrays.asList(newValues));
        return this;
    }

    public SimpleExpression withArguments(Collection<? extends String> newValues) {
        if (newValues == null) {
            return this;
        }
        List<String> target = this.getArguments();
        target.addAll(newValues);
        return this;
    }

    public SimpleExpression withOperator(String newValue) {
        setOperator(newValue);
        return this;
    }

    public SimpleExpression withProperty(String newValue) {
        setProperty(newValue);
        return this;
    }

}
