/*
 * Holds an XML-bound pair of a required data type and an optional format string. Callers fill it
 * through setters or the chaining with-methods, duplicate it with copy(), and compare instances by
 * both values. EMPTY_INSTANCE is a shared read-only variant: its setters throw, so its
 * with-methods throw too, and copying it yields the same object.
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
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes dataType and format directly, without calling the
 * setters. The empty type name makes the type anonymous, and the root element annotation lets a
 * dataFormat element stand on its own.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "dataFormat")
public class DataFormat implements Serializable {

    private final static long serialVersionUID = 1L;
    @XmlAttribute(name = "dataType", required = true)
    protected DataType dataType;
    @XmlAttribute(name = "format")
    protected String format;
    /**
     * Shared read-only value. Because equals compares runtime classes, this anonymous subclass
     * never equals a plain DataFormat, even when both hold the same null values.
     */
    public final static DataFormat EMPTY_INSTANCE = new DataFormat() {

        private final static long serialVersionUID = 0L;

        @Override
        public void setDataType(DataType value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setFormat(String value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public DataFormat copy(boolean isDeep) {
            return this;
        }
    };

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType value) {
        this.dataType = value;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String value) {
        this.format = value;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(this.dataType)
            .append(this.format)
            .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
            .append("dataType", this.dataType)
            .append("format", this.format)
            .toString();
    }

    @Override
    public boolean equals(Object o) {
        if ((o == null) || (o.getClass() != this.getClass())) {
            return false;
        }
        final DataFormat other = ((DataFormat) o);
        return new EqualsBuilder()
            .append(this.dataType, other.dataType)
            .append(this.format, other.format)
            .isEquals();
    }

    public DataFormat copy() {
        return copy(true);
    }

    public DataFormat copy(boolean isDeep) {
        return copy(new DataFormat(), isDeep);
    }

    /**
     * Copies by plain assignment into the target that copy(boolean) creates, so the copy shares
     * the same DataType reference as this object.
     */
    protected DataFormat copy(DataFormat nobj, boolean isDeep) {
        nobj.dataType = this.dataType;
        nobj.format = this.format;
        return nobj;
    }

    public DataFormat withDataType(DataType newValue) {
        setDataType(newValue);
        return this;
    }

    public DataFormat withFormat(String newValue) {
        setFormat(newValue);
        return this;
    }
}
