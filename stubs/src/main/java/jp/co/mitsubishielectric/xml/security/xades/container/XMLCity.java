/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: the XAdES 1.3.2
 * element xades:City, made in its parent's document.
 */
package jp.co.mitsubishielectric.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Document;

/**
 * xades:City 要素
 */
public class XMLCity extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     * @param text 都市名
     */
    public XMLCity(Document doc, Hashtable ns, String text) {
        super(doc, ns, XADES_NS, "City", text);
    }
}
