package com.elsatia.connector.api;

/**
 * Provides means of creating a {@link PayloadMetadata} instance for
 * {@link Payload} wrappers and containers.
 * 
 *
 */
public interface PayloadMetadataFactory {

	/**
	 * @return a {@link PayloadMetadata} instance
	 */
	PayloadMetadata createMetadata();
}
