package com.elsatia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A temporary buffer: write to it, then read everything written through {@link #toInputStream()}.
 * The returned stream stays valid after this stream is closed.
 */
public class TempOutputStream extends ByteArrayOutputStream {

    public synchronized InputStream toInputStream() {
        return new ByteArrayInputStream(buf, 0, count);
    }
}
