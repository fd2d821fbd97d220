/*
 * Collects tracked and user-defined string properties in two separate maps, so a test can record
 * what a connector sets on payload metadata and read it back afterwards.
 */
package com.elsatia.connector.testutil;

import com.elsatia.connector.api.PayloadMetadata;
import com.elsatia.util.SmallMap;

import java.util.Map;

public class SimplePayloadMetadata implements PayloadMetadata {

    private final Map<String, String> _userDefProps = SmallMap.create();
    private final Map<String, String> _trackedProps = SmallMap.create();

    public void setTrackedProperty(String name, String value) {
        _trackedProps.put(name, value);
    }

    public void setUserDefinedProperty(String name, String value) {
        _userDefProps.put(name, value);
    }

    /**
     * Returns the field itself rather than a copy, so later setter calls show up in a map obtained
     * earlier.
     */
    public Map<String, String> getUserDefProps() {
        return _userDefProps;
    }

    public Map<String, String> getTrackedProps() {
        return _trackedProps;
    }


}
