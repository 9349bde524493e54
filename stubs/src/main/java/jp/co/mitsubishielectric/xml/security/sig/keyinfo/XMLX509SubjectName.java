/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: a ds:X509SubjectName.
 */
package jp.co.mitsubishielectric.xml.security.sig.keyinfo;

import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Document;

/**
 * ds:X509SubjectName 要素
 */
public class XMLX509SubjectName extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     * @param name 主体者名
     */
    public XMLX509SubjectName(Document doc, Hashtable ns, String name) {
        super(doc, ns, DSIG_NS, "X509SubjectName", name);
    }
}
