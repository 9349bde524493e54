/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: a ds:Transform.
 */
package jp.co.mitsubishielectric.xml.security.sig.transform;

import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Document;

/**
 * ds:Transform 要素
 */
public class XMLTransform extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     * @param algorithm 変換アルゴリズム
     */
    public XMLTransform(Document doc, Hashtable ns, String algorithm) {
        super(doc, ns, DSIG_NS, "Transform", null);
        getElement().setAttributeNS(null, "Algorithm", algorithm);
    }
}
