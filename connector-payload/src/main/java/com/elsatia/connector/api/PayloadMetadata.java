package com.elsatia.connector.api;

/**
 * A mutable metadata instance that can be retrieved from an 
 * {@link ExtendedPayload} instance. It can be used to provide 
 * values for metadata properties defined in Elsatia platform.
 *
 */
public interface PayloadMetadata {

	/**
	 * Sets tracked property with name identifier.
	 * 
	 * @param name
	 *            The connector-defined property name for a tracked property
	 * @param value
	 *            A value for the given property matching platform-defined type
	 */
	public void setTrackedProperty(final String name, final String value);
	
	/**
	 * Sets user-defined property key/value pair (or in-process Dynamic Document
	 * Property).
	 * 
	 * @param key
	 *            The key value
	 * @param value
	 *            The associated value
	 */
	public void setUserDefinedProperty(final String key, final String value);
}
