package com.elsatia.connector.ws;

import com.elsatia.connector.api.BrowseContext;
import com.elsatia.connector.api.ConnectorException;
import com.elsatia.connector.api.ObjectDefinitionRole;
import com.elsatia.connector.api.OperationContext;
import com.elsatia.connector.api.Payload;
import com.elsatia.connector.api.PrivateKeyStore;
import com.elsatia.connector.api.PublicKeyStore;
import com.elsatia.connector.api.ResponseUtil;
import com.elsatia.connector.api.network.NetworkAuthenticator;
import com.elsatia.connector.util.BaseConnection;
import com.elsatia.connector.util.ConnectorCache;
import com.elsatia.connector.util.network.SimpleNetworkAuthenticator;
import com.elsatia.model.connector.common.webservices.CertificateType;
import com.elsatia.model.connector.common.webservices.EncryptionConfig;
import com.elsatia.model.connector.common.webservices.SignatureConfig;
import com.elsatia.model.connector.common.webservices.UserTokenPasswordType;
import com.elsatia.model.connector.common.webservices.WSSecurityOption;
import com.elsatia.model.connector.common.webservices.WSSecurityOptions;
import com.elsatia.model.connector.common.webservices.WebServiceAuthenticationType;
import com.elsatia.model.connector.common.webservices.WebServiceBindingOperation;
import com.elsatia.model.connector.common.webservices.WebServiceDescription;
import com.elsatia.model.connector.common.webservices.WebServiceOperation;
import com.elsatia.util.CollectionUtil;
import com.elsatia.util.DOMUtil;
import com.elsatia.util.NumberUtil;
import com.elsatia.util.StringUtil;
import com.elsatia.webservices.KeyStoreInfo;
import com.elsatia.webservices.WSDLUtil;
import com.elsatia.webservices.WSSecurityInfo;
import com.elsatia.webservices.WebServiceException;
import com.elsatia.webservices.WebServiceExecutor;
import com.elsatia.webservices.WebServiceExecutorFactory;
import com.elsatia.webservices.WebServiceResponse;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The WSConnection provides access to the Web Service configured in the
 * connection properties of a {@link BrowseContext}.
 */
public class WSConnection extends BaseConnection<BrowseContext> {

    /**
     * Logging support specifically targeted for this connector
     */
    private static final Logger LOG = Logger.getLogger(WSConnector.LOG.getName());

    ////////////////////////////////////////////////////////////////////////////
    // Property/Cookie names and values
    ////////////////////////////////////////////////////////////////////////////

    public static final String URL_PROPERTY = "url";

    public static final String USERNAME_PROPERTY = "username";

    public static final String PASSWORD_PROPERTY = "password";

    public static final String AUTH_TYPE_PROPERTY = "authenticationType";

    /**
     * This key also prefixes the per-option keystore property names read in getWSSecurityInfo, as
     * "wsssecurityOptions_<option id>_<suffix>".
     */
    public static final String WS_SECURITY_PROPERTY = "wsssecurityOptions";

    /**
     * Status code reported for every response that is not a fault, unless getSuccessCode is
     * overridden.
     */
    public static final String DEFAULT_SUCCESS_CODE = "OK";


    ////////////////////////////////////////////////////////////////////////////
    // Instance Variables
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Cached web service address
     */
    private String _url;

    /**
     * Created lazily by getCache and then kept for the life of this connection.
     */
    private WSCache _cache;

    /**
     * Cached WebServiceOperation
     */
    private WebServiceOperation _op;

    ////////////////////////////////////////////////////////////////////////////
    // Construction
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs the connection
     * @param context browse context to be used when extracting connection
     * information
     */
    public WSConnection(BrowseContext context) {
        super(context);
    }

    /**
     * @see com.elsatia.connector.util.BaseConnection#getConnector()
     */
    @Override
    public WSConnector getConnector() {
        return (WSConnector) super.getConnector();
    }

    /**
     * Gets the web service address from the context properties.
     * @return web service address as a string
     */
    public String getUrl() {
       // Resolved on first use only. If the url is blank, getUrlFromContext throws and _url stays
       // null, so every later call throws again.
       if (_url == null) {
           _url = getUrlFromContext();
       }
       return _url;
    }

    /**
     * Gets the username from the context properties.
     * @return username associated with the connection
     */
    public String getUsername() {
        return getContext().getConnectionProperties().getProperty(USERNAME_PROPERTY);
    }

    /**
     * Gets the password from the context properties.
     * @return password associated with the connection
     */
    public String getPassword() {
        return getContext().getConnectionProperties().getProperty(PASSWORD_PROPERTY);
    }

    /**
     * Gets the web service security options object from the context properties.
     *
     * @return web service security options object
     */
    @SuppressWarnings("deprecation")
    public WSSecurityInfo getWSSecurityInfo() {
        //get the object from the context, if null, return null
        WSSecurityOptions wsSecurityOptions =
                (WSSecurityOptions)getContext().getConnectionProperties().get(WS_SECURITY_PROPERTY);
        // No options configured means no security info. configureCustomWSSecurity passes this null
        // straight to the executor.
        if(wsSecurityOptions == null) {
            return null;
        }

        //create a web service security info object by copying ws security opts
        WSSecurityInfo securityInfo = new WSSecurityInfo(wsSecurityOptions);

        //using the web service security options in the info object, add in
        //the appropriately mapped keystores
        for(WSSecurityOption securityOption : securityInfo.getWsSecurityOptions().getOptions()) {
            // Keystores are looked up by option id. For example, an encryption option with id "3"
            // reads its public key from "wsssecurityOptions_3_keyCert". Options of any other type
            // add no keystores.
            switch(securityOption.getType()) {
                case ENCRYPTION:
                    EncryptionConfig encryptionConfig = (EncryptionConfig)securityOption;
                    //only copy the encrypt key if it is not empty
                    if(!StringUtil.isEmpty(encryptionConfig.getEncryptKey())) {
                        PublicKeyStore encryptKeystore =
                                getContext().getConnectionProperties().getPublicKeyStoreProperty(
                                        WS_SECURITY_PROPERTY+"_"+securityOption.getId()+"_keyCert");
                        if(encryptKeystore != null) {
                            // Public keystores are added without a password. Private keystores
                            // below carry the keystore's own password.
                            securityInfo.getKeystores().add(new KeyStoreInfo(
                                        encryptKeystore.getKeyStore(),
                                        CertificateType.PUBLIC,
                                        encryptionConfig.getEncryptKey(),
                                        encryptKeystore.getUniqueId()));
                        }
                    }
                    //only copy the decrypt key if it is not empty
                    if(!StringUtil.isEmpty(encryptionConfig.getDecryptKey())) {
                        PrivateKeyStore decryptKeystore =
                                getContext().getConnectionProperties().getPrivateKeyStoreProperty(
                                        WS_SECURITY_PROPERTY+"_"+securityOption.getId()+"_decryptCert");
                        if(decryptKeystore != null) {
                            securityInfo.getKeystores().add(new KeyStoreInfo(
                                    decryptKeystore.getKeyStore(),
                                    CertificateType.PRIVATE,
                                    decryptKeystore.getPassword(),
                                    encryptionConfig.getDecryptKey(),
                                    decryptKeystore.getUniqueId()));
                        }
                    }
                    break;
                case SIGNATURE:
                    SignatureConfig signatureConfig = (SignatureConfig)securityOption;
                    //only copy the signing key if it is not empty
                    if(!StringUtil.isEmpty(signatureConfig.getSigningCert())) {
                        PrivateKeyStore signKeystore =
                                getContext().getConnectionProperties().getPrivateKeyStoreProperty(
                                        WS_SECURITY_PROPERTY+"_"+securityOption.getId()+"_signingCert");
                        if(signKeystore != null) {
                            securityInfo.getKeystores().add(new KeyStoreInfo(
                                            signKeystore.getKeyStore(),
                                            CertificateType.PRIVATE,
                                            signKeystore.getPassword(),
                                            signatureConfig.getSigningCert(),
                                            signKeystore.getUniqueId()));
                        }
                    }
                    //only copy the verification key if it is not empty
                    if(!StringUtil.isEmpty(signatureConfig.getSignatureVerificationCert())) {
                        PublicKeyStore signVerifyKeystore =
                                getContext().getConnectionProperties().getPublicKeyStoreProperty(
                                        WS_SECURITY_PROPERTY+"_"+securityOption.getId()+"_signVerifyCert");
                        if(signVerifyKeystore != null) {
                            securityInfo.getKeystores().add(new KeyStoreInfo(
                                            signVerifyKeystore.getKeyStore(),
                                            CertificateType.PUBLIC,
                                            signatureConfig.getSignatureVerificationCert(),
                                            signVerifyKeystore.getUniqueId()));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return securityInfo;
    }

    /**
     * Get the desired authentication type configured for this connection as
     * enum member of {@link WebServiceAuthenticationType}
     *
     * @return auth type for this connection
     */
    public WebServiceAuthenticationType getAuthType() {
        // NONE is passed as the default when converting the stored property to the enum.
        return NumberUtil.toEnum(WebServiceAuthenticationType.class,
                getContext().getConnectionProperties().getProperty(AUTH_TYPE_PROPERTY),
                WebServiceAuthenticationType.NONE);
    }

    public NetworkAuthenticator createAuthenticator() {
        // Only network authentication produces an authenticator. configureSecurity adds nothing to
        // the executor for that type, so credentials reach the request only through this object.
        if (getAuthType() == WebServiceAuthenticationType.NETWORK_AUTHENTICATION) {
            return new SimpleNetworkAuthenticator(getUsername(), getPassword());
        }
        return null;
    }

    /**
     * Returns the default url, can by overriden by implementations
     *
     * @return default url
     */
    public String getDefaultUrl() {
        // A null default means the url property must be set, or getUrlFromContext throws.
        return null;
    }

    /**
     * Gets the URL from the context property {@value URL_PROPERTY}
     *
     * @return WS URL
     */
    protected String getUrlFromContext() {
        // The property wins over the default. A blank value from either source fails the
        // connection.
        String url = getContext().getConnectionProperties().getProperty(URL_PROPERTY, getDefaultUrl());
        if (StringUtil.isBlank(url)) {
            throw new ConnectorException("Missing web service url");
        }
        return url;
    }

    public WSCache getCache() {
        if (_cache == null) {

            // The key holds the url and username, plus the password and auth type unless auth is
            // NONE. Changing any of these selects a different cache entry.
            WSCache.Key key = getConnector().createCacheKey(this);

            BrowseContext context = getContext();
            // Browse-only contexts drop any cached entry first, so browsing rebuilds the cache.
            // Operation contexts reuse whatever is cached.
            if (!(context instanceof OperationContext)) {
                ConnectorCache.clearCache(key, context);
            }

            _cache = ConnectorCache.getCache(key, context, getConnector());
        }

        return _cache;
    }

    public WebServiceOperation getWsOperation() {
        if (_op == null) {
            // The operation must declare exactly one required definition role. The cookie stored
            // for that role is parsed into the operation.
            Collection<ObjectDefinitionRole> roles = getOperationContext().getOperationType().getRequiredDefinitionRoles();
            if (roles.size() != 1) {
                throw new IllegalStateException("Unexpected number of roles " + roles.size());
            }
            _op = WSBrowser.parseCookie(getOperationContext().getObjectDefinitionCookie(roles.iterator().next()));
        }
        return _op;
    }

    ////////////////////////////////////////////////////////////////////////////
    // WebserviceExecutor creation
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Create an instance of a WebServiceExecutor
     * to perform the service operation to be executed.
     *
     * @param operationName Name of the service operation to be executed
     *
     * @return Instance of a WebServiceExecutor to perform the
     *         service operation to be executed.
     */
    public WebServiceExecutor createExecutor(String operationName) {
        // Retrieve the WebServiceOperation cookie for the operation
        WebServiceOperation operation = getWsOperation();
        // If no operation is available, the factory is asked for an executor with a null
        // description.
        WebServiceDescription description = null;
        if (operation != null) {
            description = operation.getWebServiceMetaData().getWebServiceDescription();
        }
        // Get a WebServiceExecutor for the service description
        WebServiceExecutor executor = WebServiceExecutorFactory.getInstance().getExecutor(description);
        // ... and configure it
        configureExecutor(operation, operationName, executor);
        return executor;
    }

    /**
     * Configure a WebServiceExecutor
     * to perform a service operation.
     *
     * @param operation     Instance of a WebServiceOperation from
     *                      which the operation will be configured.
     * @param operationName Name of the operation to be configured
     * @param executor      WebServiceExecutor to be configured for the
     *                      operation.
     */
    protected void configureExecutor(
            WebServiceOperation operation,
            String operationName,
            WebServiceExecutor executor) {

        // We can always configure the operationName,
        // message exchange pattern
        // and whether or not to return the results (or response)
        executor.setOperationName(operationName);
        executor.setMep(0);
        // Results are requested so that toPayload has a response body to turn into the output
        // document.
        executor.setReturnResults(true);
        // This may be null when SSL context creation failed; see getSSLContext.
        executor.setSSLContext(getSSLContext());

        // Without a cookie from the browse operation only the basic
        //   settings above can be applied
        if (operation == null) {
            // Without an operation there is no SOAP action, URL, binding or authentication. Only
            // the settings above apply.
            return;
        }
        // From here on, settings come from the operation cookie. The executor URL is the one
        // stored there, not getUrl(), which only feeds the cache key.
        executor.setSoapAction(operation.getSoapAction());

        // Set the URL specified by the WebServiceOperation (not that entered
        //  in the process)
        executor.setUrl(operation.getWebServiceConnection().getUrl());

        final Map<String, String> arrayTypeNsMap = WSDLUtil.getArrayTypeNsProperties(operation);
        // An empty or null map leaves the executor's array-type namespaces untouched.
        if(!CollectionUtil.isEmpty(arrayTypeNsMap)) {
            executor.setArrayTypeNsMap(arrayTypeNsMap);
        }
        // Retrieve the binding operation for the supplied operation name
        WebServiceBindingOperation bindingOp = WSDLUtil.getBindingOperation(operation, operationName);
        // Security is applied only after a binding operation is found. An operation name that is
        // not in the binding gets no authentication settings.
        if (bindingOp == null) {
            return;
        }

        // Security is configured after the binding so it is layered on top of the binding
        // configuration.
        executor.configure(bindingOp);
        configureSecurity(executor);
    }

   protected SSLContext getSSLContext() {
       SSLContext sslContext = null;
       try {
           // Both key arguments are null, so no connection-specific keys are supplied.
           sslContext = getContext().getSSLContext(null,null);
       } catch (GeneralSecurityException e) {
           // A failure is logged and null is returned rather than failing the operation.
           LOG.log(Level.WARNING, "Security Exception received creating SSL context for web service connection", e);
       }
       return sslContext;
   }


    ////////////////////////////////////////////////////////////////////////////
    // Security Configuration
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Configures the executor according to authentication settings defined in
     * the connection configuration.
     *
     * @param executor Executor to be configured
     */
    protected void configureSecurity(WebServiceExecutor executor) {
        switch (getAuthType()) {
            case BASIC:
                configureBasicAuthSecurity(executor);
                break;
            case BASIC_NONPREEMPTIVE:
                configureBasicAuthNonPreemptiveSecurity(executor);
                break;
            case WSSECURITY:
                // The generic WS-Security type is rejected. The password type must be chosen
                // explicitly.
                throw new UnsupportedOperationException(
                        "Please use WSSECURITY_TEXT or WSSECURITY_DIGEST");
            case WSSECURITY_TEXT:
                configureUsernameWSSecurity(UserTokenPasswordType.TEXT, executor);
                break;
            case WSSECURITY_DIGEST:
                configureUsernameWSSecurity(UserTokenPasswordType.DIGEST, executor);
                break;
            case WSSECURITY_CUSTOM:
                configureCustomWSSecurity(executor);
                break;
            // Network authentication is handled by createAuthenticator, not by the executor.
            case NETWORK_AUTHENTICATION:
            case NONE:
                // intentionally left blank
                // No authentication
                break;
            default:
                // Any enum member not mapped above fails every execution here.
                throw new RuntimeException("Unexpected auth type " + getAuthType());
        }
    }

    /**
     * Configure custom WS Security
     *
     * @param executor Executor to be configured
     */
    protected void configureCustomWSSecurity(WebServiceExecutor executor) {
        // This receives null when no WS-Security options are configured.
        executor.configureCustomWSSecurity(getWSSecurityInfo());
    }

    /**
     * Configures the executor for http basic authentication usage
     *
     * @param executor Executor to be configured
     */
    protected void configureBasicAuthSecurity(WebServiceExecutor executor) {
        executor.configureBasicAuthSecurity(getUsername(), getPassword());
    }

    /**
     * Configures the executor for http basic non-preemptive authentication
     *
     * @param executor Executor to be configured
     */
    protected void configureBasicAuthNonPreemptiveSecurity(WebServiceExecutor executor) {
        executor.configureBasicAuthNonPreemptiveSecurity(getUsername(), getPassword());
    }

    /**
     * Configures the executor for WS Security usage of the username token for
     * authentication with a Password Type as defined in the supplied arguement.
     *
     * @param pwdType UserTokenPasswordType to be used
     * @param executor Executor to be configured
     */
    protected void configureUsernameWSSecurity(UserTokenPasswordType pwdType, WebServiceExecutor executor) {
        executor.configureUsernameWSSecurity(pwdType, getUsername(), getPassword());
    }

 
    /**
     * Should this exception type thrown during ws execution cause the operation to be
     * canceled?
     * 
     */
    public boolean isFatalException(Throwable t) {
        // By default nothing is fatal, so each failed document is recorded and the rest still run.
        // An override may return true only for RuntimeExceptions, because the caller casts the
        // throwable before rethrowing.
        return false;
    }

    /**
     * Judges if server side disposition of the response message constitutes an application fault.
     *
     * @return true if the resultant status of the XML message corresponds to an exception on the server side
     */
    public boolean isApplicationFault(WebServiceResponse wsResponse) {
        // By default every fault is reported as an application error rather than a failure.
        return true;
    }
 
    /**
     * @return the code for a successful result
     */
    public String getSuccessCode() {
        return DEFAULT_SUCCESS_CODE;
    }

    /**
     * @return The message returned in code message when successfull, by default, there's none.
     */
    public String getSuccessMessage() {
        // Null means non-fault results carry no status message.
        return null;
    } 
    
    /**
     * @return the result code for an application failure
     */
    public String getErrorCode(WebServiceResponse wsResponse) {
        return wsResponse.getErrorCode();
    }
    
    /**
     * @return the error message of the web service fault followed by its details, or "Unknown failure" if the fault has no message
     */
    public String getErrorMessage(WebServiceResponse wsResponse) {

        // A blank raw message becomes "Unknown failure". For example, "Server error" with details
        // <detail><code>42</code><info><reason>bad</reason></info></detail> gives "Server error;
        // code=42; info.reason=bad".
        StringBuilder sb = new StringBuilder(StringUtil.defaultIfBlank(wsResponse.getRawErrorMessage(), "Unknown failure"));
        Document detailsDoc = wsResponse.getErrorDetails();

        if (detailsDoc != null) {
            for (Element detail : DOMUtil.elementIterable(detailsDoc.getDocumentElement().getChildNodes())) {
                // Each top-level detail element starts with an empty path, so the document
                // element's own name never appears.
                appendErrorDetail(detail, sb, new ArrayList<>());
            }
        }

        return sb.toString();
    }   
    
    public Payload toPayload(WebServiceResponse wsResponse) throws WebServiceException {
        if (wsResponse == null) {
            return null;
        }
        // A null response or body yields a null payload, which the operation records as an empty
        // result.
        Object responseBody = wsResponse.getCurrentResponseBody();

        if (responseBody == null) {
            return null;
        }
        // DOM bodies are converted directly, anything else is read from the response stream
        if (responseBody instanceof Node) {
            return ResponseUtil.toPayload((Node)responseBody);
        } else {
            return ResponseUtil.toPayload(wsResponse.getResponseBodyStream());
        }
    }

    /**
     * The path holds local names from the top-level detail down to the current element. Only leaf
     * elements contribute text. Text mixed in beside child elements is ignored.
     */
    protected static void appendErrorDetail(Element detail, StringBuilder sb, List<String> path) {
        path.add(DOMUtil.getLocalName(detail));
        try {
            Iterable<Element> childEls = DOMUtil.elementIterable(detail.getChildNodes());
            if(childEls.iterator().hasNext()) {
                for (Element childEl : childEls) {
                    appendErrorDetail(childEl, sb, path);
                }
            }
            else {
                // Leaves whose text is blank after trimming add nothing, not even their path.
                String text = StringUtil.trimToNull(detail.getTextContent());
                if (text != null) {
                    sb.append("; ");
                    StringUtil.join(sb, ".", path);
                    sb.append("=").append(text);
                }
            }
        }
        finally {
            // The current name is removed even on exceptions, so siblings and later details see
            // the correct path.
            path.remove(path.size() - 1);
        }
    }

}
