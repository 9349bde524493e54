/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: the XAdES 1.3.2
 * element xades:SignaturePolicyImplied, made in its parent's document.
 */
package jp.co.mitsubishielectric.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Document;

/**
 * xades:SignaturePolicyImplied 要素
 */
public class XMLSignaturePolicyImplied extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     */
    public XMLSignaturePolicyImplied(Document doc, Hashtable ns) {
        super(doc, ns, XADES_NS, "SignaturePolicyImplied", null);
    }
}
