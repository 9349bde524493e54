/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: a ds:KeyName.
 */
package jp.co.mitsubishielectric.xml.security.sig.keyinfo;

import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Document;

/**
 * ds:KeyName 要素
 */
public class XMLKeyName extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     * @param name 鍵名
     */
    public XMLKeyName(Document doc, Hashtable ns, String name) {
        super(doc, ns, DSIG_NS, "KeyName", name);
    }
}
