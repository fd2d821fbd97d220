/*
 * STAND-IN: this module is not part of the connector kit. It stands in for the remote
 * SOAP web services and the OAuth2 token endpoint that the connectors talk to, so that
 * the tests, the example and a user can run everything on this machine.
 */
package com.elsatia.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.crypto.Merlin;
import org.apache.wss4j.common.ext.WSPasswordCallback;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.common.util.KeyUtils;
import org.apache.wss4j.dom.WSConstants;
import org.apache.wss4j.dom.engine.WSSConfig;
import org.apache.wss4j.dom.engine.WSSecurityEngine;
import org.apache.wss4j.dom.engine.WSSecurityEngineResult;
import org.apache.wss4j.dom.handler.RequestData;
import org.apache.wss4j.dom.handler.WSHandlerResult;
import org.apache.wss4j.dom.message.WSSecEncrypt;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.apache.wss4j.dom.message.WSSecSignature;
import org.apache.wss4j.dom.util.WSSecurityUtil;
import org.w3c.dom.Document;

/**
 * WS-Security of the stand-in server, done by WSS4J: checks UsernameTokens (text and digest) against
 * the stub's user and password, verifies and decrypts signed and encrypted requests with the stub's
 * key store, and signs and encrypts the replies to signed and encrypted requests.
 */
class WsSecurity implements CallbackHandler {

    /** User and password that UsernameTokens and HTTP BASIC credentials are checked against. */
    static final String USER = "stub";
    static final String PASSWORD = "stub-pass";

    private static final String KEY_STORE = "stub-keys.p12";
    private static final String KEY_ALIAS = "stub";
    private static final String KEY_PASSWORD = "changeit";

    private final Crypto crypto;

    WsSecurity() throws IOException {
        WSSConfig.init();
        try (InputStream in = WsSecurity.class.getResourceAsStream(KEY_STORE)) {
            if (in == null) {
                throw new IOException("Key store not found: " + KEY_STORE);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEY_PASSWORD.toCharArray());
            Merlin merlin = new Merlin();
            merlin.setKeyStore(keyStore);
            merlin.setTrustStore(keyStore);
            crypto = merlin;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot load key store " + KEY_STORE, e);
        }
    }

    /** @return whether the SOAP message carries a wsse:Security header */
    boolean hasSecurityHeader(Document message) throws SoapFault {
        try {
            return WSSecurityUtil.getSecurityHeader(message, null) != null;
        } catch (WSSecurityException e) {
            throw fault(e);
        }
    }

    /**
     * Processes the Security header of a request: checks its UsernameToken, verifies its signature and
     * decrypts what was encrypted, in place.
     *
     * @return the certificate the request was signed with when it was signed and encrypted (the reply is
     *         then to be secured for it), else null
     */
    X509Certificate process(Document request) throws SoapFault {
        RequestData data = new RequestData();
        data.setWssConfig(WSSConfig.getNewInstance());
        data.setCallbackHandler(this);
        data.setSigVerCrypto(crypto);
        data.setDecCrypto(crypto);
        try {
            WSHandlerResult result = new WSSecurityEngine().processSecurityHeader(request, data);
            Map<Integer, List<WSSecurityEngineResult>> actions = result.getActionResults();
            List<WSSecurityEngineResult> signatures = actions.get(WSConstants.SIGN);
            if (signatures != null && actions.containsKey(WSConstants.ENCR)) {
                return (X509Certificate) signatures.get(0).get(WSSecurityEngineResult.TAG_X509_CERTIFICATE);
            }
            return null;
        } catch (WSSecurityException e) {
            throw fault(e);
        }
    }

    /** Signs the body of a reply with the stub's key, then encrypts it for the client's certificate. */
    void secure(Document reply, X509Certificate client) throws WSSecurityException {
        WSSecHeader header = new WSSecHeader(reply);
        header.insertSecurityHeader();
        WSSecSignature signature = new WSSecSignature(header);
        signature.setUserInfo(KEY_ALIAS, KEY_PASSWORD);
        signature.setKeyIdentifierType(WSConstants.BST_DIRECT_REFERENCE);
        signature.build(crypto);
        WSSecEncrypt encrypt = new WSSecEncrypt(header);
        encrypt.setUseThisCert(client);
        encrypt.setKeyIdentifierType(WSConstants.ISSUER_SERIAL);
        encrypt.build(crypto, KeyUtils.getKeyGenerator(encrypt.getSymmetricEncAlgorithm()).generateKey());
    }

    /** Supplies the stub user's password for UsernameTokens and the stub key's password for its private key. */
    @Override
    public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (!(callback instanceof WSPasswordCallback)) {
                throw new UnsupportedCallbackException(callback);
            }
            WSPasswordCallback pc = (WSPasswordCallback) callback;
            if (pc.getUsage() == WSPasswordCallback.USERNAME_TOKEN) {
                if (USER.equals(pc.getIdentifier())) {
                    pc.setPassword(PASSWORD);
                }
            } else if (KEY_ALIAS.equals(pc.getIdentifier())) {
                pc.setPassword(KEY_PASSWORD);
            }
        }
    }

    private static SoapFault fault(WSSecurityException e) {
        return new SoapFault(e.getFaultCode(), "Security error: " + e.getMessage());
    }
}
