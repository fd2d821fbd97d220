package com.elsatia.util;

/**
 * The commons-lang3 EqualsBuilder under this package's name.
 */
public class EqualsBuilder extends org.apache.commons.lang3.builder.EqualsBuilder {
}
