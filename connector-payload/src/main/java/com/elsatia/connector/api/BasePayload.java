/*
 * No-op payload where reading and metadata give null and writing and closing do nothing, so
 * subclasses override only the operations they support.
 */
package com.elsatia.connector.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base implementation that is useful for subclassing.
 * 
 */
public class BasePayload implements ExtendedPayload {

	@Override
	public InputStream readFrom() throws IOException {
		// Without an override, callers receive null rather than a stream.
		return null;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
	}

	@Override
	public void close() throws IOException {
	}

	@Override
	public PayloadMetadata getMetadata() {
		return null;
	}
}
