package com.elsatia.connector.api;

/**
 * Interface allowing write access to a current set of dynamic operation
 * properties. All properties are string-based.
 * 
 */
public interface PropertyWriter {

    /**
     * Set the value for a specified key, in the current set of dynamic
     * properties.
     * 
     * @param key
     *            The property key
     * @param value
     *            The value to set
     */
    public void setProperty(final String key, final String value);
}
