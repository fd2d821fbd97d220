package com.elsatia.model.connector.common.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Signs requests with the private key with alias signingCert (key store property "_signingCert")
 * and verifies the signature of replies with the certificate with alias signatureVerificationCert
 * (key store property "_signVerifyCert").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SignatureConfig extends WSSecurityOption {

    private String signingCert;
    private String signatureVerificationCert;

    public SignatureConfig() {
        setType(Type.SIGNATURE);
    }

    public SignatureConfig(String id, String signingCert, String signatureVerificationCert) {
        super(id, Type.SIGNATURE);
        this.signingCert = signingCert;
        this.signatureVerificationCert = signatureVerificationCert;
    }

    public String getSigningCert() {
        return signingCert;
    }

    public void setSigningCert(String signingCert) {
        this.signingCert = signingCert;
    }

    public String getSignatureVerificationCert() {
        return signatureVerificationCert;
    }

    public void setSignatureVerificationCert(String signatureVerificationCert) {
        this.signatureVerificationCert = signatureVerificationCert;
    }
}
