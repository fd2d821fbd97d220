package com.elsatia.model.connector.common.webservices;

/**
 * Authentication types of the web service connection (the names are the values of the authenticationType
 * property).
 */
public enum WebServiceAuthenticationType {
    NONE, BASIC, BASIC_NONPREEMPTIVE, WSSECURITY, WSSECURITY_TEXT, WSSECURITY_DIGEST, WSSECURITY_CUSTOM,
    NETWORK_AUTHENTICATION
}
