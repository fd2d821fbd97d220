package com.elsatia.model.connector.common.webservices;

/**
 * How the password of a WS-Security UsernameToken is sent.
 */
public enum UserTokenPasswordType {
    TEXT, DIGEST
}
