/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: a ds:Object holding
 * any elements.
 */
package jp.co.mitsubishielectric.xml.security.sig;

import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ds:Object 要素
 */
public class XMLObject extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     */
    public XMLObject(Document doc, Hashtable ns) {
        super(doc, ns, DSIG_NS, "Object", null);
    }

    /**
     * @param element Object 要素
     */
    public XMLObject(Element element) {
        super(element);
    }

    /**
     * @param child 追加する要素
     */
    public void addAnyChild(XMLElementType child) {
        addChild(child);
    }

    /**
     * @return 直下の子要素 (名前空間・ローカル名指定) の数
     */
    public int getLength(String nsUri, String name) {
        return count(nsUri, name);
    }

    /**
     * @return 直下の子要素 (名前空間・ローカル名指定) の index 番目、無ければ null
     */
    public Element getDirectChildElement(String nsUri, String name, int index) {
        return child(nsUri, name, index);
    }
}
