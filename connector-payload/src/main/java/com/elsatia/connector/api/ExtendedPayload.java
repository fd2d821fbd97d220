package com.elsatia.connector.api;

/**
 * Defines the methods that represent a connector payload with
 * extended features (metadata access) not available on the base
 * {@link Payload} interface.
 *
 */
public interface ExtendedPayload extends Payload {
	/**
	 * @return The given {@link PayloadMetadata} instance for this payload, set
	 * by connector, for modification by framework during flow processing
	 */
	PayloadMetadata getMetadata();
}
