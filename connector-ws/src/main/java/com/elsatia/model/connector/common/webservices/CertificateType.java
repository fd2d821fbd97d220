package com.elsatia.model.connector.common.webservices;

/**
 * Whether a key store entry is used for its public certificate or its private key.
 */
public enum CertificateType {
    PUBLIC, PRIVATE
}
