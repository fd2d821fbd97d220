package com.elsatia.webservices;

import com.elsatia.model.connector.common.webservices.CertificateType;
import com.elsatia.model.connector.common.webservices.WSSecurityOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything custom WS-Security needs: the options in the order they are applied and the key
 * stores, with the aliases, that the options name.
 */
public class WSSecurityInfo {

    private final WSSecurityOptions _wsSecurityOptions;
    private final List<KeyStoreInfo> _keystores = new ArrayList<KeyStoreInfo>();

    /**
     * @param options the connection's options; the list is copied, its option objects are kept
     */
    public WSSecurityInfo(WSSecurityOptions options) {
        _wsSecurityOptions = new WSSecurityOptions();
        _wsSecurityOptions.getOptions().addAll(options.getOptions());
    }

    public WSSecurityOptions getWsSecurityOptions() {
        return _wsSecurityOptions;
    }

    /**
     * @return the key stores, a mutable list
     */
    public List<KeyStoreInfo> getKeystores() {
        return _keystores;
    }

    /**
     * @return the first key store of the given type registered under the alias, or null
     */
    public KeyStoreInfo getKeystore(CertificateType type, String alias) {
        for (KeyStoreInfo info : _keystores) {
            if (info.getType() == type && info.getAlias().equals(alias)) {
                return info;
            }
        }
        return null;
    }
}
