/*
 * Signs with a keystore file through the main API. Mode 1 places a detached signature inside a
 * chosen element, and mode 2 places an enveloped signature under the root. Each output is parsed
 * and checked with the JDK validator from TestSupport, independently of the toolkit. The mode 1
 * test also shows that changing the target breaks validation.
 */
package jp.co.draretro.xmlsign.dsig.sign;

import static jp.co.draretro.xmlsign.TestSupport.PIN;
import static jp.co.draretro.xmlsign.TestSupport.SIGNER;
import static jp.co.draretro.xmlsign.TestSupport.certificate;
import static jp.co.draretro.xmlsign.TestSupport.config;
import static jp.co.draretro.xmlsign.TestSupport.input;
import static jp.co.draretro.xmlsign.TestSupport.parse;
import static jp.co.draretro.xmlsign.TestSupport.run;
import static jp.co.draretro.xmlsign.TestSupport.validate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.crypto.dsig.XMLSignature;

import jp.co.draretro.xmlsign.dsig.XmlSigDSigApi;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * P12 の鍵による署名 (機能1 分離型、機能2 内包型)。出力は JDK の検証器で独立に確かめる
 */
class SigningTest {

    @Test
    void detachedSignatureGoesIntoTheSignatureTag(@TempDir Path dir) throws Exception {
        Path out = dir.resolve("out.xml");
        // The mode 1 arguments are: input, keystore, PIN, Id of the signed element, Id of the
        // element that receives the signature, output and settings.
        String printed = run(XmlSigDSigApi::main, "1", input(dir, "UTF-8").toString(), SIGNER, PIN, "target", "sigs",
                out.toString(), config(dir));
        assertEquals("Rtncd=0", printed.trim());

        Document doc = parse(out.toFile());
        Element signature = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
        assertEquals("sigs", ((Element) signature.getParentNode()).getAttribute("Id"));
        assertEquals("dsig", signature.getPrefix());
        String keyInfoId = ((Element) signature.getElementsByTagNameNS(XMLSignature.XMLNS, "KeyInfo").item(0)).getAttribute("Id");
        // The KeyInfo Id is the Signature Id with its -DetachedSignature suffix replaced, so an Id
        // of X-DetachedSignature pairs with X-KeyInfo.
        assertEquals(signature.getAttribute("Id").replace("-DetachedSignature", "-KeyInfo"), keyInfoId);
        // With the default settings, only the target is referenced and the KeyInfo is not.
        assertEquals(1, signature.getElementsByTagNameNS(XMLSignature.XMLNS, "Reference").getLength());
        assertTrue(validate(doc, certificate(SIGNER)));

        // Changing the signed element's text after signing must make the same check fail.
        doc.getElementsByTagNameNS("urn:test", "name").item(0).setTextContent("山田次郎");
        assertFalse(validate(doc, certificate(SIGNER)));
    }

    @Test
    void envelopedSignatureWithTheDefaultKeyKeepsTheEncoding(@TempDir Path dir) throws Exception {
        // 空の P12 ファイルと PIN は DefaultP12File と DefaultFilePin (暗号化) を使う
        String conf = config(dir, "AllCertificateInclude", "1", "StrkeyInfoReference", "1");
        Path out = dir.resolve("out.xml");
        String printed = run(XmlSigDSigApi::main, "2", input(dir, "Shift_JIS").toString(), "", "", "", out.toString(), conf);
        assertEquals("Rtncd=0", printed.trim());

        // Reading the raw bytes as Shift_JIS confirms that the output kept the input's declaration
        // and encoding.
        String text = new String(Files.readAllBytes(out), "Shift_JIS");
        assertTrue(text.startsWith("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>") && text.contains("山田太郎"), text);
        Document doc = parse(out.toFile());
        Element signature = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
        assertEquals(doc.getDocumentElement(), signature.getParentNode());
        NodeList references = signature.getElementsByTagNameNS(XMLSignature.XMLNS, "Reference");
        // An empty URI references the whole document, as an enveloped signature does.
        assertEquals("", ((Element) references.item(0)).getAttribute("URI"));
        assertTrue(((Element) references.item(1)).getAttribute("URI").endsWith("-KeyInfo"));
        assertEquals(2, signature.getElementsByTagNameNS(XMLSignature.XMLNS, "X509Certificate").getLength());
        assertTrue(validate(doc, certificate(SIGNER)));
    }

    @Test
    void aSigningFailurePrintsItsCode(@TempDir Path dir) throws Exception {
        Path out = dir.resolve("out.xml");
        String printed = run(XmlSigDSigApi::main, "1", input(dir, "UTF-8").toString(), SIGNER, "wrong", "target", "sigs",
                out.toString(), config(dir));
        // A wrong PIN prints the code twice plus the failing method, and no output file is
        // created.
        assertTrue(printed.startsWith("Rtncd=-402\nErrCode=-402\nErrMethod=sign\n"), printed);
        assertFalse(Files.exists(out));
    }
}
