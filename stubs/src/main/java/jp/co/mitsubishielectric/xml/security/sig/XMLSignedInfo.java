/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: a ds:SignedInfo.
 */
package jp.co.mitsubishielectric.xml.security.sig;

import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Document;

/**
 * ds:SignedInfo 要素
 */
public class XMLSignedInfo extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     * @param signatureAlgorithm 署名アルゴリズム
     * @param c14nAlgorithm 正規化アルゴリズム
     * @param references 参照
     */
    public XMLSignedInfo(Document doc, Hashtable ns, String signatureAlgorithm, String c14nAlgorithm,
            XMLReference[] references) {
        super(doc, ns, DSIG_NS, "SignedInfo", null);
        append(DSIG_NS, "CanonicalizationMethod", null).setAttributeNS(null, "Algorithm", c14nAlgorithm);
        append(DSIG_NS, "SignatureMethod", null).setAttributeNS(null, "Algorithm", signatureAlgorithm);
        for (XMLReference reference : references) {
            addChild(reference);
        }
    }
}
