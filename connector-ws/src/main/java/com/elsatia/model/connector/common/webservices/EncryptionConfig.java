package com.elsatia.model.connector.common.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Encrypts requests for the certificate with alias encryptKey (key store property "_keyCert") and
 * decrypts replies with the private key with alias decryptKey (key store property "_decryptCert").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class EncryptionConfig extends WSSecurityOption {

    private String encryptKey;
    private String decryptKey;

    public EncryptionConfig() {
        setType(Type.ENCRYPTION);
    }

    public EncryptionConfig(String id, String encryptKey, String decryptKey) {
        super(id, Type.ENCRYPTION);
        this.encryptKey = encryptKey;
        this.decryptKey = decryptKey;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getDecryptKey() {
        return decryptKey;
    }

    public void setDecryptKey(String decryptKey) {
        this.decryptKey = decryptKey;
    }
}
