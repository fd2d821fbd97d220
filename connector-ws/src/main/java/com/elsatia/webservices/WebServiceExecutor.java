/*
 * Turns each request document into a SOAP Envelope for the executor's protocol and secures it: a
 * UsernameToken, then signing and encryption in the order of the custom options. It then POSTs the
 * bytes with the SOAP action and, if set, HTTP BASIC credentials, and reads the reply into a
 * WebServiceResponse. Reply WS-Security is processed before the response is built, and a non-fault
 * reply fails when a signature was expected on the Body but not found. The setters and configure
 * methods must all be called before execute, which reads them but never changes them.
 */
package com.elsatia.webservices;

import com.elsatia.model.connector.common.webservices.CertificateType;
import com.elsatia.util.DOMUtil;
import com.elsatia.util.IOUtil;
import com.elsatia.util.XMLUtil;
import com.elsatia.model.connector.common.webservices.EncryptionConfig;
import com.elsatia.model.connector.common.webservices.SignatureConfig;
import com.elsatia.model.connector.common.webservices.UserTokenPasswordType;
import com.elsatia.model.connector.common.webservices.WSSecurityOption;
import com.elsatia.model.connector.common.webservices.WebServiceBindingOperation;
import com.elsatia.model.connector.common.webservices.WebServiceParameterList;
import com.elsatia.model.connector.common.webservices.WebServiceProtocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.crypto.Merlin;
import org.apache.wss4j.common.ext.WSPasswordCallback;
import org.apache.wss4j.common.util.KeyUtils;
import org.apache.wss4j.dom.WSConstants;
import org.apache.wss4j.dom.WSDataRef;
import org.apache.wss4j.dom.engine.WSSConfig;
import org.apache.wss4j.dom.engine.WSSecurityEngine;
import org.apache.wss4j.dom.engine.WSSecurityEngineResult;
import org.apache.wss4j.dom.handler.WSHandlerResult;
import org.apache.wss4j.dom.message.WSSecEncrypt;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.apache.wss4j.dom.message.WSSecSignature;
import org.apache.wss4j.dom.message.WSSecUsernameToken;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Calls one operation of a SOAP 1.1 or 1.2 web service: each request document is put in a SOAP
 * Envelope (unless it already is one), secured as configured, POSTed to the endpoint, and the reply
 * Envelope is read back into a {@link WebServiceResponse}. One executor serves every document of an
 * operation request; it keeps no state between documents.
 */
public class WebServiceExecutor {

    /**
     * Default encodingStyle for "encoded" inputs that name none, and the namespace of the
     * soapenc:arrayType attribute and its prefix declaration.
     */
    private static final String SOAP_ENCODING_NS = "http://schemas.xmlsoap.org/soap/encoding/";

    static {
        // Initialises WSS4J once when the class loads, before any security header is built in
        // secureRequest or processed in processReplySecurity.
        WSSConfig.init();
    }

    /**
     * Fixes the envelope namespace, the Content-Type and the Body name that isBodySigned looks
     * for; it never changes after construction.
     */
    private final WebServiceProtocol _protocol;
    private String _operationName;
    private int _mep;
    private boolean _returnResults;
    private SSLContext _sslContext;
    private String _soapAction;
    private String _url;
    private Map<String, String> _arrayTypeNsMap;
    private WebServiceBindingOperation _bindingOp;
    /**
     * Complete header value "Basic <base64>", or null when no BASIC credentials were configured;
     * whether it goes out on the first POST depends on _preemptive.
     */
    private String _basicAuthorization;
    private boolean _preemptive;
    /**
     * Non-null only after configureUsernameWSSecurity; secureRequest uses it as the sign that a
     * UsernameToken is wanted.
     */
    private UserTokenPasswordType _tokenPasswordType;
    private String _tokenUser;
    private String _tokenPassword;
    /**
     * When null, neither requests nor replies get custom WS-Security.
     */
    private WSSecurityInfo _securityInfo;

    public WebServiceExecutor(WebServiceProtocol protocol) {
        _protocol = protocol;
    }

    public void setOperationName(String operationName) {
        _operationName = operationName;
    }

    /**
     * @param mep message exchange pattern: 0 for request-response, any other value for one-way
     *            (the reply is then not read unless the call failed)
     */
    public void setMep(int mep) {
        _mep = mep;
    }

    /**
     * @param returnResults whether the reply body is kept in the response (a fault always is)
     */
    public void setReturnResults(boolean returnResults) {
        _returnResults = returnResults;
    }

    /**
     * @param sslContext context for https endpoints, null for the JVM default
     */
    public void setSSLContext(SSLContext sslContext) {
        _sslContext = sslContext;
    }

    public void setSoapAction(String soapAction) {
        _soapAction = soapAction;
    }

    /**
     * @param url the endpoint the requests are POSTed to
     */
    public void setUrl(String url) {
        _url = url;
    }

    /**
     * @param arrayTypeNsMap the SOAP-encoded arrays of the operation: local name of the array
     *                       element to its item type as "{namespace}localPart"
     */
    public void setArrayTypeNsMap(Map<String, String> arrayTypeNsMap) {
        _arrayTypeNsMap = arrayTypeNsMap;
    }

    /**
     * @param bindingOp the binding of the operation; an "encoded" input gets its encodingStyle on the
     *                  body element
     */
    public void configure(WebServiceBindingOperation bindingOp) {
        _bindingOp = bindingOp;
    }

    /**
     * HTTP BASIC credentials, sent with every request.
     */
    public void configureBasicAuthSecurity(String user, String pwd) {
        _basicAuthorization = basicAuthorization(user, pwd);
        // With preemptive set, execute passes the header to the first POST and never retries.
        _preemptive = true;
    }

    /**
     * HTTP BASIC credentials, sent only again after the server answered 401 with a Basic challenge.
     */
    public void configureBasicAuthNonPreemptiveSecurity(String user, String pwd) {
        _basicAuthorization = basicAuthorization(user, pwd);
        // Keeps the header for a second POST that execute makes only after a 401 whose
        // WWW-Authenticate names Basic.
        _preemptive = false;
    }

    /**
     * A WS-Security UsernameToken in every request, its password as text or as a digest (with a
     * nonce and the creation time).
     */
    public void configureUsernameWSSecurity(UserTokenPasswordType type, String user, String pwd) {
        _tokenPasswordType = type;
        _tokenUser = user;
        _tokenPassword = pwd;
    }

    /**
     * Custom WS-Security: requests are signed and encrypted, replies decrypted and their signature
     * verified, as the options say, with the keys and certificates of the info's key stores.
     *
     * @param info the options and key stores, or null for none
     */
    public void configureCustomWSSecurity(WSSecurityInfo info) {
        _securityInfo = info;
    }

    /**
     * Sends one request and reads the reply.
     *
     * @return the reply; a SOAP fault is a response, not an exception
     * @throws WebServiceException when the endpoint cannot be reached, answers with an HTTP error
     *                             that is no SOAP fault, or its reply fails WS-Security
     */
    public WebServiceResponse execute(WebServiceRequest request) throws Exception {
        // Checked before any document work, so a missing endpoint fails without parsing or signing
        // anything.
        if (_url == null) {
            throw new WebServiceException("No endpoint address for operation " + _operationName);
        }
        Document envelope = toEnvelope(request.getDocument());
        // Security runs on the finished envelope, because signing and encryption work on the Body
        // and the security header belongs to the Envelope.
        secureRequest(envelope);
        // Serialized once, so a retried POST sends the very same bytes, signature and nonce
        // included.
        byte[] message = toBytes(envelope);
        try {
            HttpURLConnection conn = post(message, _preemptive ? _basicAuthorization : null);
            // String.valueOf turns a missing WWW-Authenticate header into "null", which does not
            // contain "basic", so that 401 is read as a normal reply with no retry.
            if (!_preemptive && _basicAuthorization != null
                    && conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED
                    && String.valueOf(conn.getHeaderField("WWW-Authenticate")).toLowerCase().contains("basic")) {
                // Drains the 401 body and closes its stream before the second request is made.
                readAll(conn.getErrorStream());
                conn = post(message, _basicAuthorization);
            }
            return readResponse(conn);
        } catch (IOException e) {
            // Only IO failures are wrapped here; WebServiceExceptions from readResponse pass
            // through as they are.
            throw new WebServiceException("Calling " + _url + " failed: " + e, e);
        }
    }

    private Document toEnvelope(Document input) {
        String ns = _protocol.getEnvelopeNamespace();
        Document doc = input;
        // A document whose root is already a SOAP 1.1 or 1.2 Envelope is used as given, even if
        // its version is not the executor's protocol.
        if (!isEnvelope(input.getDocumentElement())) {
            doc = DOMUtil.newDocumentNS();
            Element envelope = doc.createElementNS(ns, "soapenv:Envelope");
            envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:soapenv", ns);
            doc.appendChild(envelope);
            Element body = doc.createElementNS(ns, "soapenv:Body");
            envelope.appendChild(body);
            // Imports a deep copy, so the caller's document is left unchanged and nodes can be
            // added to the new document.
            body.appendChild(doc.importNode(input.getDocumentElement(), true));
        }
        // child and firstElement both accept null, so an envelope without a Body gives a null
        // content and skips the steps below.
        Element content = firstElement(child(doc.getDocumentElement(), "Body"));
        if (content != null) {
            WebServiceParameterList inputs = _bindingOp == null ? null : _bindingOp.getInputs();
            // Example: a binding input with use "encoded" and no encodingStyle gives the first
            // Body element soapenv:encodingStyle set to SOAP_ENCODING_NS. An attribute already
            // present is kept.
            if (inputs != null && "encoded".equals(inputs.getUse()) && !content.hasAttributeNS(ns, "encodingStyle")) {
                content.setAttributeNS(ns, "soapenv:encodingStyle",
                        inputs.getEncodingStyle() == null ? SOAP_ENCODING_NS : inputs.getEncodingStyle());
            }
            if (_arrayTypeNsMap != null) {
                addArrayTypes(content);
            }
        }
        return doc;
    }

    /**
     * Gives each array element named in the array-type map its soapenc:arrayType, "pfx:T[n]" for n
     * items of type T.
     */
    private void addArrayTypes(Element content) {
        // Matches every descendant element of content in document order, but not content itself;
        // adding attributes in the loop does not change the list.
        NodeList elements = content.getElementsByTagNameNS("*", "*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element array = (Element) elements.item(i);
            String itemType = _arrayTypeNsMap.get(array.getLocalName());
            // Elements whose local name is not in the map, and arrays that already have an
            // arrayType, are left as they are.
            if (itemType == null || array.hasAttributeNS(SOAP_ENCODING_NS, "arrayType")) {
                continue;
            }
            // QName.valueOf reads "{namespace}localPart"; a value without braces gives an empty
            // namespace and so a type name with no prefix.
            QName type = QName.valueOf(itemType);
            String typeName = type.getLocalPart();
            if (!type.getNamespaceURI().isEmpty()) {
                // Reuses a prefix already in scope for the type's namespace; otherwise it declares
                // one on the array, named after the element's list index.
                String prefix = array.lookupPrefix(type.getNamespaceURI());
                if (prefix == null) {
                    prefix = "ns" + i;
                    array.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, type.getNamespaceURI());
                }
                typeName = prefix + ":" + typeName;
            }
            int items = 0;
            // Only element children count as items, so whitespace text between items does not
            // change n.
            for (Element item = firstElement(array); item != null; item = nextElement(item)) {
                items++;
            }
            array.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:soapenc", SOAP_ENCODING_NS);
            array.setAttributeNS(SOAP_ENCODING_NS, "soapenc:arrayType", typeName + "[" + items + "]");
        }
    }

    /**
     * Adds the UsernameToken, and signs and encrypts with the custom options in their order.
     */
    private void secureRequest(Document envelope) throws Exception {
        // With neither a token nor custom options there is no security header, and the envelope
        // goes out as it is.
        if (_tokenPasswordType == null && _securityInfo == null) {
            return;
        }
        WSSecHeader header = new WSSecHeader(envelope);
        header.insertSecurityHeader();
        // The token is built before any custom option, so a later signature or encryption step
        // finds it already in the header.
        if (_tokenPasswordType != null) {
            WSSecUsernameToken token = new WSSecUsernameToken(header);
            // Any type other than DIGEST sends the password as plain text.
            if (_tokenPasswordType == UserTokenPasswordType.DIGEST) {
                token.setPasswordType(WSConstants.PASSWORD_DIGEST);
                token.addNonce();
                token.addCreated();
            } else {
                token.setPasswordType(WSConstants.PASSWORD_TEXT);
            }
            token.setUserInfo(_tokenUser, _tokenPassword);
            token.build();
        }
        if (_securityInfo != null) {
            // Options are applied in list order, so signing before encrypting signs the plain
            // Body, while the reverse order signs the encrypted one. An option whose alias is
            // unset is skipped.
            for (WSSecurityOption option : _securityInfo.getWsSecurityOptions().getOptions()) {
                if (option.getType() == WSSecurityOption.Type.SIGNATURE
                        && isSet(((SignatureConfig) option).getSigningCert())) {
                    // Fails with a WebServiceException when no PRIVATE key store is registered
                    // under the alias.
                    KeyStoreInfo key = getKeystore(CertificateType.PRIVATE, ((SignatureConfig) option).getSigningCert());
                    WSSecSignature signature = new WSSecSignature(header);
                    signature.setUserInfo(key.getAlias(), key.getPassword());
                    // The signing certificate travels in the message as a BinarySecurityToken;
                    // with no parts set, WSS4J signs the SOAP Body.
                    signature.setKeyIdentifierType(WSConstants.BST_DIRECT_REFERENCE);
                    signature.build(crypto(key.getKeyStore()));
                } else if (option.getType() == WSSecurityOption.Type.ENCRYPTION
                        && isSet(((EncryptionConfig) option).getEncryptKey())) {
                    // Encryption needs the receiver's certificate, so the alias is looked up among
                    // the PUBLIC stores.
                    KeyStoreInfo cert = getKeystore(CertificateType.PUBLIC, ((EncryptionConfig) option).getEncryptKey());
                    WSSecEncrypt encrypt = new WSSecEncrypt(header);
                    encrypt.setUserInfo(cert.getAlias());
                    encrypt.setKeyIdentifierType(WSConstants.ISSUER_SERIAL);
                    // A new symmetric key is made for every request, for the algorithm the
                    // encryptor is set to; the certificate only wraps that key.
                    encrypt.build(crypto(cert.getKeyStore()),
                            KeyUtils.getKeyGenerator(encrypt.getSymmetricEncAlgorithm()).generateKey());
                }
            }
        }
        // Options that were present but all had blank aliases leave an empty header, which is
        // removed again.
        if (header.isEmpty()) {
            header.removeSecurityHeader();
        }
    }

    private HttpURLConnection post(byte[] message, String authorization) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(_url).openConnection();
        // A given context applies only to https URLs; for plain http the setting is ignored.
        if (_sslContext != null && conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(_sslContext.getSocketFactory());
        }
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        String action = _soapAction == null ? "" : _soapAction;
        // SOAP 1.2 carries the action as a Content-Type parameter and leaves it out when empty.
        // SOAP 1.1 always sends a quoted SOAPAction header, "\"\"" when there is no action.
        if (_protocol == WebServiceProtocol.SOAP12) {
            conn.setRequestProperty("Content-Type", _protocol.getContentType() + "; charset=UTF-8"
                    + (action.isEmpty() ? "" : "; action=\"" + action + "\""));
        } else {
            conn.setRequestProperty("Content-Type", _protocol.getContentType() + "; charset=UTF-8");
            conn.setRequestProperty("SOAPAction", "\"" + action + "\"");
        }
        if (authorization != null) {
            conn.setRequestProperty("Authorization", authorization);
        }
        // try-with-resources closes the output stream, which finishes the request body before the
        // caller reads the status.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(message);
        }
        return conn;
    }

    private WebServiceResponse readResponse(HttpURLConnection conn) throws Exception {
        int status = conn.getResponseCode();
        boolean ok = status >= 200 && status < 300;
        // Non-2xx bodies come from the error stream, which may be null; readAll then returns an
        // empty array.
        byte[] reply = readAll(ok ? conn.getInputStream() : conn.getErrorStream());
        Document envelope = null;
        // A one-way call with a 2xx status does not parse its reply; any call with an error status
        // parses it so that a fault can be read.
        if (reply.length > 0 && (_mep == 0 || !ok)) {
            try {
                envelope = parse(new ByteArrayInputStream(reply));
            } catch (WebServiceException e) {
                // not XML: handled as no envelope below
            }
            // XML whose root is not an Envelope counts as no envelope, the same as a body that is
            // not XML.
            if (envelope != null && !isEnvelope(envelope.getDocumentElement())) {
                envelope = null;
            }
            if (envelope == null && ok) {
                throw new WebServiceException("The reply of " + _url + " is not a SOAP envelope");
            }
        }
        // Example: a 500 with an HTML page throws here, while a 500 carrying a SOAP Fault envelope
        // goes on and becomes a fault response.
        if (envelope == null && !ok) {
            throw new WebServiceException("HTTP " + status + " " + conn.getResponseMessage() + " from " + _url);
        }
        // Without an envelope there is nothing to verify, so an empty one-way reply counts as
        // signed.
        boolean signed = envelope == null || processReplySecurity(envelope);
        WebServiceResponse response = new WebServiceResponse(
                envelope == null ? null : firstElement(child(envelope.getDocumentElement(), "Body")));
        // A fault is returned even when its Body is unsigned, so the caller still sees the
        // server's error.
        if (!signed && !response.isFault()) {
            throw new WebServiceException("The reply of " + _url + " has no signed body");
        }
        if (!_returnResults && !response.isFault()) {
            // Fault bodies are always kept; other replies are dropped when results are not wanted.
            response.close();
        }
        return response;
    }

    /**
     * Decrypts the reply and verifies its signature with the custom options' keys.
     *
     * @return false when a signature had to be verified but the body was not signed
     */
    private boolean processReplySecurity(Document envelope) throws Exception {
        if (_securityInfo == null) {
            return true;
        }
        KeyStoreInfo verify = null;
        KeyStoreInfo decrypt = null;
        // Each option overwrites the earlier ones, so if several set a verification or decryption
        // alias, the last one is used.
        for (WSSecurityOption option : _securityInfo.getWsSecurityOptions().getOptions()) {
            if (option.getType() == WSSecurityOption.Type.SIGNATURE
                    && isSet(((SignatureConfig) option).getSignatureVerificationCert())) {
                verify = getKeystore(CertificateType.PUBLIC, ((SignatureConfig) option).getSignatureVerificationCert());
            } else if (option.getType() == WSSecurityOption.Type.ENCRYPTION
                    && isSet(((EncryptionConfig) option).getDecryptKey())) {
                decrypt = getKeystore(CertificateType.PRIVATE, ((EncryptionConfig) option).getDecryptKey());
            }
        }
        // When no option asks for reply security, the reply is not checked and counts as signed.
        if (verify == null && decrypt == null) {
            return true;
        }
        final String keyPassword = decrypt == null ? null : decrypt.getPassword();
        // Answers every WSS4J password request with the decryption key's password; that is null
        // when there is no decryption key.
        CallbackHandler passwords = (Callback[] callbacks) -> {
            for (Callback callback : callbacks) {
                if (callback instanceof WSPasswordCallback) {
                    ((WSPasswordCallback) callback).setPassword(keyPassword);
                }
            }
        };
        // Passing null for the signature or decryption crypto leaves WSS4J without keys for that
        // step.
        WSHandlerResult result = new WSSecurityEngine().processSecurityHeader(envelope, null, passwords,
                verify == null ? null : trustOnly(verify), decrypt == null ? null : crypto(decrypt.getKeyStore()));
        // Without a verification certificate there is no Body signature to require.
        return verify == null || isBodySigned(result);
    }

    private boolean isBodySigned(WSHandlerResult result) {
        // Only results of SIGN actions are checked; a result with no SIGN entry, or none at all,
        // gives false.
        List<WSSecurityEngineResult> signatures = result == null ? null : result.getActionResults().get(WSConstants.SIGN);
        // The Body is looked for in the executor's own protocol namespace, not in the reply's.
        QName body = new QName(_protocol.getEnvelopeNamespace(), "Body");
        if (signatures != null) {
            for (WSSecurityEngineResult signature : signatures) {
                @SuppressWarnings("unchecked")
                List<WSDataRef> refs = (List<WSDataRef>) signature.get(WSSecurityEngineResult.TAG_DATA_REF_URIS);
                // Any signature that covers the Body element is enough; other signed parts do not
                // matter.
                for (WSDataRef ref : refs) {
                    if (body.equals(ref.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private KeyStoreInfo getKeystore(CertificateType type, String alias) throws WebServiceException {
        // Only used when _securityInfo is set; a missing store fails the whole call instead of
        // returning null.
        KeyStoreInfo info = _securityInfo.getKeystore(type, alias);
        if (info == null) {
            throw new WebServiceException("No " + type + " key store for alias " + alias);
        }
        return info;
    }

    private static Crypto crypto(KeyStore keyStore) {
        Merlin merlin = new Merlin();
        merlin.setKeyStore(keyStore);
        // One store acts as both key store and trust store, so its own certificates are trusted.
        merlin.setTrustStore(keyStore);
        return merlin;
    }

    /**
     * @return a crypto that trusts the certificate of the alias and nothing else
     */
    private static Crypto trustOnly(KeyStoreInfo info) throws GeneralSecurityException, IOException, WebServiceException {
        Certificate cert = info.getKeyStore().getCertificate(info.getAlias());
        if (cert == null) {
            throw new WebServiceException("No certificate with alias " + info.getAlias());
        }
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        // load with nulls creates an empty in-memory store, so the alias's certificate is its only
        // entry.
        trust.load(null, null);
        trust.setCertificateEntry(info.getAlias(), cert);
        return crypto(trust);
    }

    static String basicAuthorization(String user, String pwd) {
        // Nulls become empty strings, so null user and password give the credentials ":"; the pair
        // is then base64-encoded as UTF-8.
        String credentials = (user == null ? "" : user) + ":" + (pwd == null ? "" : pwd);
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isSet(String value) {
        // Null, empty and whitespace-only aliases all count as unset.
        return value != null && !value.trim().isEmpty();
    }

    private static boolean isEnvelope(Element element) {
        // Both SOAP versions are accepted whatever the executor's protocol is.
        return "Envelope".equals(element.getLocalName())
                && (WebServiceProtocol.SOAP11.getEnvelopeNamespace().equals(element.getNamespaceURI())
                || WebServiceProtocol.SOAP12.getEnvelopeNamespace().equals(element.getNamespaceURI()));
    }

    /**
     * @return the first child element of parent (which may be null) with the local name, or null
     */
    static Element child(Element parent, String localName) {
        for (Element el = firstElement(parent); el != null; el = nextElement(el)) {
            if (localName.equals(el.getLocalName())) {
                return el;
            }
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        // A null parent gives null, which lets calls such as child(child(x, "Code"), "Value") be
        // chained safely.
        Node n = parent == null ? null : parent.getFirstChild();
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static Element nextElement(Element element) {
        Node n = element.getNextSibling();
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        // The stream is closed even when reading fails.
        try {
            return IOUtil.toByteArray(in);
        } finally {
            in.close();
        }
    }

    static Document parse(InputStream in) throws WebServiceException {
        try {
            // Namespace awareness is needed: isEnvelope, child and the Body checks all compare
            // local names and namespace URIs.
            return newBuilderFactory().newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new WebServiceException("Cannot read XML: " + e.getMessage(), e);
        }
    }

    static byte[] toBytes(Node node) throws WebServiceException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A default Transformer copies the node as it is, with no indentation added.
            XMLUtil.getTransformerFactory().newTransformer().transform(new DOMSource(node), new StreamResult(out));
        } catch (TransformerException e) {
            throw new WebServiceException("Cannot write XML: " + e.getMessage(), e);
        }
        return out.toByteArray();
    }

    private static DocumentBuilderFactory newBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory;
    }
}
