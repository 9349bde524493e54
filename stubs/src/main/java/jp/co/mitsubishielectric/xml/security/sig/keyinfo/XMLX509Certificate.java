/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: a
 * ds:X509Certificate holding the DER certificate in Base64.
 */
package jp.co.mitsubishielectric.xml.security.sig.keyinfo;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;
import jp.co.mitsubishielectric.xml.utils.codec.Base64;

import org.w3c.dom.Document;

/**
 * ds:X509Certificate 要素
 */
public class XMLX509Certificate extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     * @param certificate 証明書
     * @throws CertificateEncodingException 符号化できない場合
     */
    public XMLX509Certificate(Document doc, Hashtable ns, Certificate certificate)
            throws CertificateEncodingException {
        super(doc, ns, DSIG_NS, "X509Certificate", Base64.encode(certificate.getEncoded()));
    }
}
