package com.elsatia.util;

/**
 * The commons-lang3 ToStringBuilder under this package's name.
 */
public class ToStringBuilder extends org.apache.commons.lang3.builder.ToStringBuilder {

    public ToStringBuilder(Object object, org.apache.commons.lang3.builder.ToStringStyle style) {
        super(object, style);
    }
}
