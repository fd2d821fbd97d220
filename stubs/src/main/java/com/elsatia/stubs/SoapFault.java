/*
 * STAND-IN: this module is not part of the connector kit. It stands in for the remote
 * SOAP web services and the OAuth2 token endpoint that the connectors talk to, so that
 * the tests, the example and a user can run everything on this machine.
 */
package com.elsatia.stubs;

import javax.xml.namespace.QName;

/**
 * A SOAP fault that the stand-in server answers with. The code is given by its SOAP 1.1 name
 * ({@link #CLIENT}, {@link #SERVER}, {@link #VERSION_MISMATCH}); SOAP 1.2 replies use Sender,
 * Receiver and VersionMismatch instead.
 */
class SoapFault extends Exception {

    private static final long serialVersionUID = 1L;

    static final String CLIENT = "Client";
    static final String SERVER = "Server";
    static final String VERSION_MISMATCH = "VersionMismatch";

    private final String code;
    private final QName subcode;
    private final String reason;

    /**
     * @param code the SOAP 1.1 name of the fault code
     * @param message the fault string
     * @param reason the text of the {@code <tns:error><reason>} detail, or null for a fault without detail
     */
    SoapFault(String code, String message, String reason) {
        super(message);
        this.code = code;
        this.subcode = null;
        this.reason = reason;
    }

    /**
     * A client fault with a qualified code (such as a WS-Security fault code), used as the faultcode in
     * SOAP 1.1 and as the Subcode in SOAP 1.2.
     */
    SoapFault(QName subcode, String message) {
        super(message);
        this.code = CLIENT;
        this.subcode = subcode;
        this.reason = null;
    }

    String getCode() {
        return code;
    }

    /** @return the SOAP 1.2 name of the fault code */
    String getCode12() {
        if (CLIENT.equals(code)) {
            return "Sender";
        }
        return SERVER.equals(code) ? "Receiver" : code;
    }

    QName getSubcode() {
        return subcode;
    }

    String getReason() {
        return reason;
    }
}
