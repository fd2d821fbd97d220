package com.elsatia.util.io;

import java.io.Writer;

/**
 * An unsynchronized {@link Writer} into a {@link StringBuilder}; {@link #toString()} gives all that
 * was written.
 */
public class FastStringWriter extends Writer {

    private final StringBuilder buf = new StringBuilder();

    @Override
    public void write(char[] cbuf, int off, int len) {
        buf.append(cbuf, off, len);
    }

    @Override
    public void write(String str) {
        buf.append(str);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return buf.toString();
    }
}
