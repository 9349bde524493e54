/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: the document that
 * a signature is made in, and the element that the signature goes into (as its last child).
 */
package jp.co.mitsubishielectric.xml.security.tools;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.mitsubishielectric.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * 署名コンテキスト
 */
public class XMLSigContext {
    private final Document document;
    private final Element parent;

    /**
     * 空の文書 (署名の挿入先なし)
     * @throws ParserConfigurationException パーサを作成できない場合
     */
    public XMLSigContext() throws ParserConfigurationException {
        document = newDocumentBuilder().newDocument();
        parent = null;
    }

    /**
     * @param uri 署名対象XMLファイルのURI (署名はルート要素に入る)
     */
    public XMLSigContext(String uri) throws SAXException, IOException, ParserConfigurationException,
            XMLSecurityException {
        this(uri, null);
    }

    /**
     * @param uri 署名対象XMLファイルのURI
     * @param tagId 署名を入れる要素の Id 属性値 (null または空の場合ルート要素)
     */
    public XMLSigContext(String uri, String tagId) throws SAXException, IOException,
            ParserConfigurationException, XMLSecurityException {
        document = newDocumentBuilder().parse(uri);
        registerIds(document.getDocumentElement());
        parent = (tagId == null || tagId.isEmpty()) ? document.getDocumentElement() : document.getElementById(tagId);
        if (parent == null) {
            throw new XMLSecurityException("Id属性(" + tagId + ")の要素がありません", null);
        }
    }

    public Document getDocument() {
        return document;
    }

    public Element getParent() {
        return parent;
    }

    /**
     * @return 名前空間を扱うパーサ
     * @throws ParserConfigurationException パーサを作成できない場合
     */
    public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder();
    }

    /**
     * id, Id, ID 属性を "#..." 参照の対象として登録する
     * @param element 起点の要素
     */
    public static void registerIds(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            if (a.getNamespaceURI() == null && a.getLocalName().equalsIgnoreCase("id")) {
                element.setIdAttributeNode((org.w3c.dom.Attr) a, true);
            }
        }
        for (Node c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                registerIds((Element) c);
            }
        }
    }
}
