/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: a ds:KeyInfo.
 */
package jp.co.mitsubishielectric.xml.security.sig.keyinfo;

import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Document;

/**
 * ds:KeyInfo 要素
 */
public class XMLKeyInfo extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     */
    public XMLKeyInfo(Document doc, Hashtable ns) {
        super(doc, ns, DSIG_NS, "KeyInfo", null);
    }

    public void addX509Data(XMLX509Data data) {
        addChild(data);
    }

    public void addKeyName(XMLKeyName name) {
        addChild(name);
    }
}
