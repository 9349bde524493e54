/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: the XAdES 1.3.2
 * element xades:UnsignedSignatureProperties, made in its parent's document.
 */
package jp.co.mitsubishielectric.xml.security.xades.container;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Element;

/**
 * xades:UnsignedSignatureProperties 要素
 */
public class XMLUnsignedSignatureProperties extends XMLElementType {
    /**
     * @param parent 親の UnsignedProperties
     * @param children 子要素
     */
    public XMLUnsignedSignatureProperties(XMLUnsignedProperties parent, XMLElementType[] children) {
        super(parent.getDocument(), parent.getNamespaces(), XADES_NS, "UnsignedSignatureProperties", null);
        for (XMLElementType child : children) {
            addChild(child);
        }
    }

    /**
     * @param element UnsignedSignatureProperties 要素
     */
    public XMLUnsignedSignatureProperties(Element element) {
        super(element);
    }
}
