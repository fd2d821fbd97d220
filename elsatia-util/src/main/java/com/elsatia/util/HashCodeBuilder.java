package com.elsatia.util;

/**
 * The commons-lang3 HashCodeBuilder under this package's name.
 */
public class HashCodeBuilder extends org.apache.commons.lang3.builder.HashCodeBuilder {
}
