/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: a ds:X509CRL
 * holding the DER CRL in Base64.
 */
package jp.co.mitsubishielectric.xml.security.sig.keyinfo;

import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;
import jp.co.mitsubishielectric.xml.utils.codec.Base64;

import org.w3c.dom.Document;

/**
 * ds:X509CRL 要素
 */
public class XMLX509CRL extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     * @param crl CRL
     * @throws CRLException 符号化できない場合
     */
    public XMLX509CRL(Document doc, Hashtable ns, X509CRL crl) throws CRLException {
        super(doc, ns, DSIG_NS, "X509CRL", Base64.encode(crl.getEncoded()));
    }
}
