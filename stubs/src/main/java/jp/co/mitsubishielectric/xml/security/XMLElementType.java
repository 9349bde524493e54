/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had. Base of the element
 * classes: each keeps its DOM element in a document, together with the prefix table (namespace URI
 * to prefix) that new elements are made with.
 */
package jp.co.mitsubishielectric.xml.security;

import java.util.Hashtable;
import java.util.UUID;

import javax.xml.XMLConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML 要素
 */
public class XMLElementType {
    /** XML-DSig の名前空間 */
    public static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";
    /** XAdES 1.3.2 の名前空間 */
    public static final String XADES_NS = "http://uri.etsi.org/01903/v1.3.2#";

    private final Element element;
    private final Hashtable ns;

    /**
     * 要素を作成する (文書にはまだ追加しない)
     * @param doc 文書
     * @param ns 接頭辞表
     * @param nsUri 名前空間
     * @param name ローカル名
     * @param text テキスト (null の場合なし)
     */
    public XMLElementType(Document doc, Hashtable ns, String nsUri, String name, String text) {
        this.ns = ns;
        String prefix = (String) ns.get(nsUri);
        boolean plain = prefix == null || prefix.isEmpty();
        element = doc.createElementNS(nsUri, plain ? name : prefix + ":" + name);
        element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, plain ? "xmlns" : "xmlns:" + prefix, nsUri);
        if (text != null) {
            element.setTextContent(text);
        }
    }

    /**
     * 既存の要素を扱う
     * @param element 要素
     */
    public XMLElementType(Element element) {
        this.element = element;
        ns = new Hashtable();
        ns.put(DSIG_NS, "dsig");
        ns.put(XADES_NS, "xades");
        ns.put(element.getNamespaceURI(), element.getPrefix() == null ? "" : element.getPrefix());
    }

    public Element getElement() {
        return element;
    }

    public Document getDocument() {
        return element.getOwnerDocument();
    }

    public Hashtable getNamespaces() {
        return ns;
    }

    public String getId() {
        return element.hasAttributeNS(null, "Id") ? element.getAttributeNS(null, "Id") : null;
    }

    /**
     * 同一文書内の参照 "#id" で解決される Id 属性を設定する
     * @param id Id
     */
    public void setId(String id) {
        element.setAttributeNS(null, "Id", id);
        element.setIdAttributeNS(null, "Id", true);
    }

    /**
     * 新しい一意の Id を設定する
     */
    public void setUniqueId() {
        setId("ID-" + UUID.randomUUID());
    }

    /**
     * @return 直下の子要素 (名前空間・ローカル名指定) の index 番目、無ければ null
     */
    protected Element child(String nsUri, String name, int index) {
        int n = 0;
        for (Node c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && nsUri.equals(c.getNamespaceURI()) && name.equals(c.getLocalName())
                    && n++ == index) {
                return (Element) c;
            }
        }
        return null;
    }

    /**
     * @return 直下の子要素 (名前空間・ローカル名指定) の数
     */
    protected int count(String nsUri, String name) {
        int n = 0;
        while (child(nsUri, name, n) != null) {
            n++;
        }
        return n;
    }

    /**
     * 子要素を作成して末尾に追加する
     * @return 追加した要素
     */
    protected Element append(String nsUri, String name, String text) {
        return append(element, nsUri, name, text);
    }

    /**
     * 子要素を作成して parent の末尾に追加する
     * @return 追加した要素
     */
    protected Element append(Element parent, String nsUri, String name, String text) {
        Element e = new XMLElementType(getDocument(), ns, nsUri, name, text).element;
        parent.appendChild(e);
        return e;
    }

    /**
     * 子要素を末尾に追加する
     */
    protected void addChild(XMLElementType child) {
        element.appendChild(child.element);
    }

    /**
     * 同名の子要素を置き換え、無ければ末尾に追加する
     */
    protected void setChild(XMLElementType child) {
        Element old = child(child.element.getNamespaceURI(), child.element.getLocalName(), 0);
        if (old != null) {
            element.replaceChild(child.element, old);
        } else {
            element.appendChild(child.element);
        }
    }
}
