package com.elsatia.connector.api;

/**
 * Proxy settings of the host runtime.
 */
public interface AtomProxyConfig {

    boolean isProxyEnabled();

    String getProxyHost();

    /**
     * @return the proxy port, or -1 when none is set.
     */
    int getProxyPort();

    String getProxyUser();

    String getProxyPassword();
}
