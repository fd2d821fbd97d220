package com.elsatia.connector.api;

/**
 * The context a connector is initialized with.
 */
public interface AtomContext {

    /**
     * @return the configuration of the host runtime.
     */
    AtomConfig getConfig();
}
