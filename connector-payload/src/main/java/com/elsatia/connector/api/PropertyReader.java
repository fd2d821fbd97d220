package com.elsatia.connector.api;

/**
 * Interface allowing read access to a current set of dynamic operation
 * properties. All properties are string-based.
 * 
 */
public interface PropertyReader {

    /**
     * Get a property, specified by key.
     * 
     * @param key
     *            The property key
     * @return The value for the supplied key, or null if no entry exists.
     */
    public String getProperty(final String key);
}
