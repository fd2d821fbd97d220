package com.elsatia.connector.testutil;

import com.elsatia.connector.api.AtomConfig;
import com.elsatia.connector.api.AtomContext;
import com.elsatia.connector.api.PrivateKeyStore;
import com.elsatia.connector.api.PublicKeyStore;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Atom context over a shared {@link AtomConfig}; the base of the test contexts.
 */
public class SimpleAtomContext implements AtomContext {

    private final AtomConfig _config;

    public SimpleAtomContext(AtomConfig config) {
        _config = config;
    }

    /**
     * @return the config given to the constructor, not a copy.
     */
    @Override
    public AtomConfig getConfig() {
        return _config;
    }

    /**
     * Builds an SSL context that trusts the certificates of <code>publicKeyStore</code> and
     * presents the keys of <code>privateKeyStore</code>. A null store leaves that side to the JVM
     * defaults; with neither store the JVM default context is returned.
     *
     * @param publicKeyStore the trusted certificates, may be <code>null</code>.
     * @param privateKeyStore the client keys and their password, may be <code>null</code>.
     * @return the SSL context.
     * @throws GeneralSecurityException when a store cannot be used.
     */
    protected SSLContext createSSLContext(PublicKeyStore publicKeyStore, PrivateKeyStore privateKeyStore)
            throws GeneralSecurityException {
        if (publicKeyStore == null && privateKeyStore == null) {
            return SSLContext.getDefault();
        }
        TrustManager[] trustManagers = null;
        if (publicKeyStore != null) {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(publicKeyStore.getKeyStore());
            trustManagers = tmf.getTrustManagers();
        }
        KeyManager[] keyManagers = null;
        if (privateKeyStore != null) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            String password = privateKeyStore.getPassword();
            kmf.init(privateKeyStore.getKeyStore(), password == null ? new char[0] : password.toCharArray());
            keyManagers = kmf.getKeyManagers();
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers, trustManagers, null);
        return context;
    }
}
