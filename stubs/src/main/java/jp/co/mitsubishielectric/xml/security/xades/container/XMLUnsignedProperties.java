/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: the XAdES 1.3.2
 * element xades:UnsignedProperties, made in its parent's document.
 */
package jp.co.mitsubishielectric.xml.security.xades.container;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Element;

/**
 * xades:UnsignedProperties 要素
 */
public class XMLUnsignedProperties extends XMLElementType {
    /**
     * @param parent 親の QualifyingProperties
     */
    public XMLUnsignedProperties(XMLQualifyingProperties parent) {
        super(parent.getDocument(), parent.getNamespaces(), XADES_NS, "UnsignedProperties", null);
    }

    /**
     * @param element UnsignedProperties 要素
     */
    public XMLUnsignedProperties(Element element) {
        super(element);
    }

    /**
     * @return UnsignedSignatureProperties、無ければ null
     */
    public XMLUnsignedSignatureProperties getUnsignedSignatureProperties() {
        Element e = child(XADES_NS, "UnsignedSignatureProperties", 0);
        return e == null ? null : new XMLUnsignedSignatureProperties(e);
    }

    public void setUnsignedSignatureProperties(XMLUnsignedSignatureProperties properties) {
        setChild(properties);
    }
}
