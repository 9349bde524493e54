/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: the XAdES 1.3.2
 * element xades:CountryName, made in its parent's document.
 */
package jp.co.mitsubishielectric.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Document;

/**
 * xades:CountryName 要素
 */
public class XMLCountryName extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     * @param text 国名
     */
    public XMLCountryName(Document doc, Hashtable ns, String text) {
        super(doc, ns, XADES_NS, "CountryName", text);
    }
}
