/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: the XAdES 1.3.2
 * element xades:SignedProperties, made in its parent's document.
 */
package jp.co.mitsubishielectric.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * xades:SignedProperties 要素
 */
public class XMLSignedProperties extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     * @param properties SignedSignatureProperties
     */
    public XMLSignedProperties(Document doc, Hashtable ns, XMLSignedSignatureProperties properties) {
        super(doc, ns, XADES_NS, "SignedProperties", null);
        addChild(properties);
    }

    /**
     * @param element SignedProperties 要素
     */
    public XMLSignedProperties(Element element) {
        super(element);
    }

    public void setSignedDataObjectProperties(XMLSignedDataObjectProperties properties) {
        setChild(properties);
    }

    /**
     * @return SignedSignatureProperties、無ければ null
     */
    public XMLSignedSignatureProperties getSignedSignatureProperties() {
        Element e = child(XADES_NS, "SignedSignatureProperties", 0);
        return e == null ? null : new XMLSignedSignatureProperties(e);
    }
}
