package com.elsatia.connector.api;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A wrapper interface for business data allowing access as an
 * {@link InputStream} or by writing to an {@link OutputStream}. Used by
 * connector operations to send/receive typed data from Elsatia.
 */
public interface Payload extends Closeable {

    /**
     * Returns an {@link InputStream} containing this payload's contents.
     * 
     * @return this payload's contents as an {@link InputStream}
     * @throws IOException
     *             If an I/O error occurs
     */
    InputStream readFrom() throws IOException;

    /**
     * Writes this payload's contents to the given {@link OutputStream}.
     * 
     * @param out
     *            The {@link OutputStream} to write the payload to
     * @throws IOException
     *             If an I/O error occurs
     */
    void writeTo(OutputStream out) throws IOException;
}
