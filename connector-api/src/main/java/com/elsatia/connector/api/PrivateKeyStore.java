package com.elsatia.connector.api;

import java.security.KeyStore;

/**
 * A loaded store holding a private key, with the password of the store and its keys.
 */
public interface PrivateKeyStore {

    KeyStore getKeyStore();

    String getPassword();

    /**
     * @return a stable id of this store.
     */
    String getUniqueId();
}
