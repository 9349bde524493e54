/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: the XAdES 1.3.2
 * element xades:SignedSignatureProperties, made in its parent's document.
 */
package jp.co.mitsubishielectric.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * xades:SignedSignatureProperties 要素
 */
public class XMLSignedSignatureProperties extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     */
    public XMLSignedSignatureProperties(Document doc, Hashtable ns) {
        super(doc, ns, XADES_NS, "SignedSignatureProperties", null);
    }

    /**
     * @param element SignedSignatureProperties 要素
     */
    public XMLSignedSignatureProperties(Element element) {
        super(element);
    }

    public void setSigningTime(XMLSigningTime signingTime) {
        setChild(signingTime);
    }

    public void setSigningCertificate(XMLSigningCertificate signingCertificate) {
        setChild(signingCertificate);
    }

    public void setSignaturePolicyIdentifier(XMLSignaturePolicyIdentifier policy) {
        setChild(policy);
    }

    public void setSignatureProductionPlace(XMLSignatureProductionPlace place) {
        setChild(place);
    }

    /**
     * @return SigningTime、無ければ null
     */
    public XMLSigningTime getSigningTime() {
        Element e = child(XADES_NS, "SigningTime", 0);
        return e == null ? null : new XMLSigningTime(e);
    }
}
