/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: the XAdES 1.3.2
 * element xades:QualifyingProperties, made in its parent's document.
 */
package jp.co.mitsubishielectric.xml.security.xades.container;

import jp.co.mitsubishielectric.xml.security.XMLElementType;
import jp.co.mitsubishielectric.xml.security.sig.XMLObject;

import org.w3c.dom.Element;

/**
 * xades:QualifyingProperties 要素
 */
public class XMLQualifyingProperties extends XMLElementType {
    /**
     * @param object 親の Object (追加は呼び出し側)
     * @param target 対象署名への参照 ("#" + 署名のId)
     */
    public XMLQualifyingProperties(XMLObject object, String target) {
        super(object.getDocument(), object.getNamespaces(), XADES_NS, "QualifyingProperties", null);
        getElement().setAttributeNS(null, "Target", target);
    }

    /**
     * @param element QualifyingProperties 要素
     */
    public XMLQualifyingProperties(Element element) {
        super(element);
    }

    /**
     * @return SignedProperties、無ければ null
     */
    public XMLSignedProperties getSignedProperties() {
        Element e = child(XADES_NS, "SignedProperties", 0);
        return e == null ? null : new XMLSignedProperties(e);
    }

    /**
     * SignedProperties を設定する (UnsignedProperties より前に置く)
     * @param properties SignedProperties
     */
    public void setSignedProperties(XMLSignedProperties properties) {
        Element old = child(XADES_NS, "SignedProperties", 0);
        if (old != null) {
            getElement().replaceChild(properties.getElement(), old);
        } else {
            getElement().insertBefore(properties.getElement(), getElement().getFirstChild());
        }
    }

    /**
     * @return UnsignedProperties、無ければ null
     */
    public XMLUnsignedProperties getUnsignedProperties() {
        Element e = child(XADES_NS, "UnsignedProperties", 0);
        return e == null ? null : new XMLUnsignedProperties(e);
    }

    public void setUnsignedProperties(XMLUnsignedProperties properties) {
        setChild(properties);
    }
}
