/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: a ds:SignatureValue.
 */
package jp.co.mitsubishielectric.xml.security.sig;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Element;

/**
 * ds:SignatureValue 要素
 */
public class XMLSignatureValue extends XMLElementType {
    /**
     * @param element SignatureValue 要素
     */
    public XMLSignatureValue(Element element) {
        super(element);
    }
}
