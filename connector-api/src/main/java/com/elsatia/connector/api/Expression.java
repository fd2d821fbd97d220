package com.elsatia.connector.api;

import com.elsatia.util.HashCodeBuilder;
import com.elsatia.util.ToStringBuilder;
import com.elsatia.util.ToStringStyle;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Expression complex type, the base of the query expressions. It has no fields of its
 * own, so two expressions of the same class are equal here and subclasses add their fields.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Expression")
@XmlSeeAlso({
    SimpleExpression.class
})
public abstract class Expression
    implements Serializable
{

    private static final long serialVersionUID = 1L;

    @Override
    public int hashCode() {
        return new HashCodeBuilder().toHashCode();
    }

    /**
     * Prints no fields, so a subclass's appendSuper adds nothing.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE).toString();
    }

    @Override
    public boolean equals(Object o) {
        // Classes must match exactly, as in the subclasses.
        return (o != null) && (o.getClass() == this.getClass());
    }

    public Expression copy() {
        return copy(true);
    }

    public abstract Expression copy(boolean isDeep);

    /**
     * Copies the Expression fields (there are none) into nobj and returns it.
     */
    protected Expression copy(Expression nobj, boolean isDeep) {
        return nobj;
    }

}
