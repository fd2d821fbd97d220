package com.elsatia.connector.api;

/**
 * Proxy settings of the host runtime.
 */
public interface AtomProxyConfig {
}
