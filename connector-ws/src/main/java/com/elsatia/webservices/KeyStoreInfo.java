package com.elsatia.webservices;

import com.elsatia.model.connector.common.webservices.CertificateType;

import java.security.KeyStore;

/**
 * Ties a key store of the connection to the alias of the key or certificate a WS-Security option
 * uses from it.
 */
public class KeyStoreInfo {

    private final KeyStore _keyStore;
    private final CertificateType _type;
    private final String _password;
    private final String _alias;
    private final String _uniqueId;

    /**
     * For a PUBLIC certificate, which needs no password.
     */
    public KeyStoreInfo(KeyStore keyStore, CertificateType type, String alias, String uniqueId) {
        this(keyStore, type, null, alias, uniqueId);
    }

    /**
     * For a PRIVATE key, read with the given password.
     */
    public KeyStoreInfo(KeyStore keyStore, CertificateType type, String password, String alias, String uniqueId) {
        _keyStore = keyStore;
        _type = type;
        _password = password;
        _alias = alias;
        _uniqueId = uniqueId;
    }

    public KeyStore getKeyStore() {
        return _keyStore;
    }

    public CertificateType getType() {
        return _type;
    }

    public String getPassword() {
        return _password;
    }

    public String getAlias() {
        return _alias;
    }

    public String getUniqueId() {
        return _uniqueId;
    }
}
