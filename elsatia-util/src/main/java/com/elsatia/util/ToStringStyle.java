package com.elsatia.util;

/**
 * Gives the commons-lang3 styles, such as {@code MULTI_LINE_STYLE}, under this package's name.
 */
public abstract class ToStringStyle extends org.apache.commons.lang3.builder.ToStringStyle {

    private static final long serialVersionUID = 1L;

    private ToStringStyle() {
    }
}
