package com.elsatia.connector.api;

import java.util.Map;
import java.util.logging.Logger;

/**
 * Provides methods for accessing runtime data available to individual units of work.
 */
public interface TrackedData {

    /**
     * Unique object identifier for a unit of work.
     *
     * @return object identifier.
     */
    Object getUniqueId();

    /**
     * Tracking id for a unit of work.
     *
     * @return tracking id.
     */
    Object getTrackingId();

    /**
     * Map of user defined property key values.
     *
     * @return user defined properties as a map of String.
     */
    Map<String,String> getUserDefinedProperties();

    /**
     * Map of dynamic property key values.
     *
     * @return dynamic properties as a map of String.
     * @see #getUserDefinedProperties
     */
    Map<String,String> getDynamicProperties();

    /** @return a Logger for the current context. */
    Logger getLogger();

}
