/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: a
 * ds:X509IssuerSerial.
 */
package jp.co.mitsubishielectric.xml.security.sig.keyinfo;

import java.math.BigInteger;
import java.util.Hashtable;

import javax.security.auth.x500.X500Principal;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Document;

/**
 * ds:X509IssuerSerial 要素
 */
public class XMLX509IssuerSerial extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     * @param issuer 発行者
     * @param serial シリアル番号
     */
    public XMLX509IssuerSerial(Document doc, Hashtable ns, X500Principal issuer, BigInteger serial) {
        super(doc, ns, DSIG_NS, "X509IssuerSerial", null);
        append(DSIG_NS, "X509IssuerName", issuer.getName());
        append(DSIG_NS, "X509SerialNumber", serial.toString());
    }
}
