/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: a parsed document
 * whose signatures are read back.
 */
package jp.co.mitsubishielectric.xml.security.tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * 検証コンテキスト
 */
public class XMLValidateContext {
    private final Document document;

    /**
     * @param in XML
     */
    public XMLValidateContext(InputStream in) throws SAXException, IOException, ParserConfigurationException {
        this(XMLSigContext.newDocumentBuilder().parse(in));
    }

    /**
     * @param in XML
     * @param baseURL ベースURL
     */
    public XMLValidateContext(InputStream in, URL baseURL) throws SAXException, IOException,
            ParserConfigurationException {
        this(XMLSigContext.newDocumentBuilder().parse(in, baseURL.toString()));
    }

    /**
     * @param document 文書
     */
    public XMLValidateContext(Document document) {
        this.document = document;
        XMLSigContext.registerIds(document.getDocumentElement());
    }

    public Document getDocument() {
        return document;
    }
}
