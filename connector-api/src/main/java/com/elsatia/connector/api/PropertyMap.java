package com.elsatia.connector.api;

import java.util.Map;

/**
 * Settings by key. Values may be any object; the getters convert or cast them.
 */
public interface PropertyMap extends Map<String, Object>, PropertyReader {

    /**
     * @return the value as a String (String.valueOf for other objects), or null when absent.
     */
    @Override
    default String getProperty(String key) {
        Object value = get(key);
        return (value == null) ? null : String.valueOf(value);
    }

    /**
     * @return the value as a String, or defaultValue when the key is absent. A present blank value
     *         is returned as it is.
     */
    default String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return (value == null) ? defaultValue : value;
    }

    /**
     * @return the public certificate store held under the key, or null.
     */
    default PublicKeyStore getPublicKeyStoreProperty(String key) {
        return (PublicKeyStore) get(key);
    }

    /**
     * @return the private key store held under the key, or null.
     */
    default PrivateKeyStore getPrivateKeyStoreProperty(String key) {
        return (PrivateKeyStore) get(key);
    }
}
