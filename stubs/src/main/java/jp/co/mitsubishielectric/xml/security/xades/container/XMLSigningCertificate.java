/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: the XAdES 1.3.2
 * element xades:SigningCertificate, made in its parent's document.
 */
package jp.co.mitsubishielectric.xml.security.xades.container;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;
import jp.co.mitsubishielectric.xml.utils.codec.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * xades:SigningCertificate 要素 (証明書ごとに Cert / CertDigest (SHA-256) / IssuerSerial)
 */
public class XMLSigningCertificate extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     * @param certificates 署名者証明書
     * @throws CertificateEncodingException 符号化できない場合
     * @throws NoSuchAlgorithmException SHA-256 が無い場合
     */
    public XMLSigningCertificate(Document doc, Hashtable ns, Certificate[] certificates)
            throws CertificateEncodingException, NoSuchAlgorithmException {
        super(doc, ns, XADES_NS, "SigningCertificate", null);
        for (Certificate certificate : certificates) {
            X509Certificate x509 = (X509Certificate) certificate;
            Element cert = append(XADES_NS, "Cert", null);
            Element digest = append(cert, XADES_NS, "CertDigest", null);
            append(digest, DSIG_NS, "DigestMethod", null).setAttributeNS(null, "Algorithm",
                    "http://www.w3.org/2001/04/xmlenc#sha256");
            append(digest, DSIG_NS, "DigestValue",
                    Base64.encode(MessageDigest.getInstance("SHA-256").digest(x509.getEncoded())));
            Element issuerSerial = append(cert, XADES_NS, "IssuerSerial", null);
            append(issuerSerial, DSIG_NS, "X509IssuerName", x509.getIssuerX500Principal().getName());
            append(issuerSerial, DSIG_NS, "X509SerialNumber", x509.getSerialNumber().toString());
        }
    }
}
