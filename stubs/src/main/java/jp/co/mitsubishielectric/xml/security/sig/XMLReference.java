/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: a ds:Reference,
 * whose DigestValue is filled when the signature is signed.
 */
package jp.co.mitsubishielectric.xml.security.sig;

import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;
import jp.co.mitsubishielectric.xml.security.sig.transform.XMLTransform;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ds:Reference 要素
 */
public class XMLReference extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     * @param uri 参照URI
     * @param digestAlgorithm ダイジェストアルゴリズム
     * @param transforms 変換
     */
    public XMLReference(Document doc, Hashtable ns, String uri, String digestAlgorithm, XMLTransform[] transforms) {
        super(doc, ns, DSIG_NS, "Reference", null);
        getElement().setAttributeNS(null, "URI", uri);
        if (transforms.length > 0) {
            Element list = append(DSIG_NS, "Transforms", null);
            for (XMLTransform transform : transforms) {
                list.appendChild(transform.getElement());
            }
        }
        append(DSIG_NS, "DigestMethod", null).setAttributeNS(null, "Algorithm", digestAlgorithm);
        append(DSIG_NS, "DigestValue", null);
    }
}
