package com.elsatia.connector.testutil;

import com.elsatia.connector.api.PropertyMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Modifiable {@link PropertyMap}: string properties, other objects and key stores by name.
 */
public class MutablePropertyMap extends HashMap<String, Object> implements PropertyMap {

    private static final long serialVersionUID = 1L;

    public MutablePropertyMap() {
    }

    /**
     * @param properties the properties to copy.
     */
    public MutablePropertyMap(Map<String, ?> properties) {
        super(properties);
    }
}
