/*
 * Wraps one test document as connector input and reads its single data object according to the
 * interface a caller uses: as a content stream, as a query filter, or as an object id string. A
 * numeric id becomes both the unique and the tracking id, and equality, hashing and the string
 * form are all based on it. Streams that support marking are marked at construction, so each call
 * to getData rewinds them to that point.
 */
package com.elsatia.connector.testutil;

import com.elsatia.connector.api.FilterData;
import com.elsatia.connector.api.ObjectData;
import com.elsatia.connector.api.ObjectIdData;
import com.elsatia.connector.api.QueryFilter;
import com.elsatia.connector.api.TrackedData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Logger;

public class SimpleTrackedData implements TrackedData, ObjectData, ObjectIdData, FilterData {

    private static final Logger logger = Logger.getLogger("com.elsatia.connector.testutil");

    private final String _id;
    private final Object _data;
    private final Map<String, String> _userDefProps;
    private final Map<String, String> _dynamicProps;

    public SimpleTrackedData(int id, Object data) {
        this(id, data, null);
    }

    public SimpleTrackedData(int id, Object data, Map<String, String> userDefProps) {
        this(id, data, userDefProps, null);
    }

    public SimpleTrackedData(int id, Object data, Map<String, String> userDefProps,
            Map<String, String> dynamicProps) {
        // The number is prefixed, so 7 gives the id "ID:7".
        _id = "ID:" + id;
        _data = data;
        // Null property maps become empty maps, so the property getters never return null.
        _userDefProps = (userDefProps != null) ? userDefProps : Collections.<String, String> emptyMap();
        _dynamicProps = (dynamicProps != null) ? dynamicProps : Collections.<String, String> emptyMap();
        // The largest read limit keeps the mark valid for any read shorter than Integer.MAX_VALUE
        // bytes, so getData can rewind to here.
        if (_data instanceof InputStream && ((InputStream) _data).markSupported()) {
            ((InputStream) _data).mark(Integer.MAX_VALUE);
        }
    }

    @Override
    public Object getUniqueId() {
        return _id;
    }

    @Override
    public Object getTrackingId() {
        return getUniqueId();
    }

    @Override
    public Map<String, String> getUserDefinedProperties() {
        return Collections.unmodifiableMap(_userDefProps);
    }

    @Override
    public Map<String, String> getDynamicProperties() {
        return Collections.unmodifiableMap(_dynamicProps);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public QueryFilter getFilter() {
        // The cast throws ClassCastException when the data was not given as a QueryFilter; getData
        // and getObjectId likewise need a stream and a string.
        return (QueryFilter) _data;
    }

    @Override
    public long getDataSize() throws IOException {
        InputStream data = getData();
        if (data instanceof ByteArrayInputStream) {
            // After getData rewinds, available() on a byte array stream is the count from the
            // marked position to the end, found without reading.
            return data.available();
        } else {
            // Other streams are counted by reading them to the end in 32 KB chunks; this consumes
            // the stream, and the next getData rewinds it only if it supports marking.
            long streamLen = 0;
            int size = 32 * 1024;
            byte[] buf = new byte[size];
            int len;
            while ((len = data.read(buf, 0, size)) != -1) {
                streamLen += len;
            }
            return streamLen;
        }
    }

    @Override
    public InputStream getData() {
        if (((InputStream) _data).markSupported()) {
            try {
                ((InputStream) _data).reset();
            } catch (IOException e) {
                // A failed reset is rethrown unchecked because getData declares no checked
                // exception.
                throw new RuntimeException(e);
            }
        }
        return (InputStream) _data;
    }

    @Override
    public String getObjectId() {
        return (String) _data;
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Equal only for exactly the same class with equal ids; data and properties play no part,
        // which keeps it consistent with hashCode.
        return this == o
                || o != null
                && getClass() == o.getClass()
                && getUniqueId().equals(((SimpleTrackedData) o).getUniqueId());
    }

    @Override
    public String toString() {
        return getUniqueId().toString();
    }
}
