package com.elsatia.connector.api;

import java.security.KeyStore;

/**
 * A loaded store of public certificates.
 */
public interface PublicKeyStore {

    KeyStore getKeyStore();

    /**
     * @return a stable id of this store.
     */
    String getUniqueId();
}
