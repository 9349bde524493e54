/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: the XAdES 1.3.2
 * element xades:SignaturePolicyIdentifier, made in its parent's document.
 */
package jp.co.mitsubishielectric.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Document;

/**
 * xades:SignaturePolicyIdentifier 要素
 */
public class XMLSignaturePolicyIdentifier extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     * @param implied SignaturePolicyImplied
     */
    public XMLSignaturePolicyIdentifier(Document doc, Hashtable ns, XMLSignaturePolicyImplied implied) {
        super(doc, ns, XADES_NS, "SignaturePolicyIdentifier", null);
        addChild(implied);
    }
}
