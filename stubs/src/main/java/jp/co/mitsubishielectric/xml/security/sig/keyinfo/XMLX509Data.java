/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: a ds:X509Data.
 */
package jp.co.mitsubishielectric.xml.security.sig.keyinfo;

import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Document;

/**
 * ds:X509Data 要素
 */
public class XMLX509Data extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     */
    public XMLX509Data(Document doc, Hashtable ns) {
        super(doc, ns, DSIG_NS, "X509Data", null);
    }

    public void addX509SubjectName(XMLX509SubjectName name) {
        addChild(name);
    }

    public void addX509SKI(XMLX509SKI ski) {
        addChild(ski);
    }

    public void addX509IssuerSerial(XMLX509IssuerSerial issuerSerial) {
        addChild(issuerSerial);
    }

    public void addX509Certificate(XMLX509Certificate certificate) {
        addChild(certificate);
    }

    public void addX509CRL(XMLX509CRL crl) {
        addChild(crl);
    }
}
