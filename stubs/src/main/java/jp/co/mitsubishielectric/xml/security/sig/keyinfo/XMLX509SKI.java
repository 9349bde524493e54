/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: a ds:X509SKI.
 */
package jp.co.mitsubishielectric.xml.security.sig.keyinfo;

import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;
import jp.co.mitsubishielectric.xml.utils.codec.Base64;

import org.w3c.dom.Document;

/**
 * ds:X509SKI 要素
 */
public class XMLX509SKI extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     */
    public XMLX509SKI(Document doc, Hashtable ns) {
        super(doc, ns, DSIG_NS, "X509SKI", null);
    }

    /**
     * @param ski 主体者鍵識別子
     */
    public void setBase64(byte[] ski) {
        getElement().setTextContent(Base64.encode(ski));
    }
}
