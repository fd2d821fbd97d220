package com.elsatia.model.connector.common.webservices;

/**
 * The style of a SOAP binding (soap:binding@style / soap:operation@style).
 */
public enum WebServiceBindingStyle {
    DOCUMENT, RPC
}
