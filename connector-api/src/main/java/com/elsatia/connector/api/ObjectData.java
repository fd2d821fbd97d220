package com.elsatia.connector.api;

import java.io.IOException;
import java.io.InputStream;

/**
 * A tracked input document.
 */
public interface ObjectData extends TrackedData {

    /**
     * @return the document content.
     */
    InputStream getData();

    /**
     * @return the content length in bytes.
     */
    long getDataSize() throws IOException;
}
