/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: writes a DOM
 * document as it stands (no re-indenting) through the JDK's identity transformer.
 */
package jp.co.mitsubishielectric.xml.utils.io;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * XML 文書の出力
 */
public final class XMLWriter {
    private XMLWriter() { }

    /**
     * @param doc 出力する文書
     * @param out 出力先
     * @param encoding 文字コード (null の場合 UTF-8)
     * @throws IOException 出力に失敗した場合
     */
    public static void write(Document doc, OutputStream out, String encoding) throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding == null ? "UTF-8" : encoding);
            // standalone="no" が宣言に付かないようにする
            doc.setXmlStandalone(true);
            transformer.transform(new DOMSource(doc), new StreamResult(out));
        } catch (TransformerException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
