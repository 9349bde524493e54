/*
 * Shared helpers for the tests. They create sample input XML and settings files in a temporary
 * folder and run a command-line main with its standard output captured. They also check produced
 * signatures with the JDK's own XML signature API instead of the toolkit under test. sign and
 * verify wrap run with the argument lists for modes 1 and 3, and the results are read back through
 * parse, text and read. The keystore paths are relative and resolve against the working directory.
 */
package jp.co.draretro.xmlsign;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.draretro.xmlsign.dsig.XmlSigDSigApi;
import jp.co.draretro.xmlsign.dsig.XmlSignUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * テスト共通: 鍵、設定ファイル、コマンド実行、JDK による独立した署名検証
 */
public final class TestSupport {
    public static final String KEYS = "src/test/resources/keys/";
    public static final String SIGNER = KEYS + "signer.p12";
    public static final String REVOKED = KEYS + "revoked.p12";
    /**
     * This password opens both test keystores, and config stores it encrypted as DefaultFilePin.
     */
    public static final String PIN = "secret";

    private TestSupport() { }

    /** 署名対象の XML (Id="target" の要素と、署名を入れる Id="sigs" の要素) */
    public static Path input(Path dir, String encoding) throws IOException {
        // The file name carries the encoding, so UTF-8 and Shift_JIS inputs in one folder do not
        // overwrite each other.
        Path file = dir.resolve("in-" + encoding + ".xml");
        String xml = "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n<doc xmlns=\"urn:test\">\n"
                + "  <data Id=\"target\"><name>山田太郎</name></data>\n  <sigs Id=\"sigs\"/>\n</doc>\n";
        // The bytes are written in the same encoding that the XML declaration names, so the
        // declaration and the content agree.
        Files.write(file, xml.getBytes(encoding));
        return file;
    }

    /**
     * dir に設定ファイル (dsigConfig.properties と P12 設定) を作る。keyValues は上書きするキーと値の組
     * @return 設定ファイルのパス
     */
    public static String config(Path dir, String... keyValues) throws IOException {
        // The cache folder is created first because the CrlCachePath default below points at it.
        Files.createDirectories(dir.resolve("crl"));
        Properties p12 = new Properties();
        p12.setProperty("DefaultP12File", SIGNER);
        // DefaultFilePin holds the PIN encrypted with the shared key, which is what gets decrypted
        // when a command is given an empty PIN.
        p12.setProperty("DefaultFilePin", XmlSignUtil.XmlSigEncryptoPwd(PIN));
        store(p12, dir.resolve("pkcs12.properties"));
        Properties conf = new Properties();
        conf.setProperty("WriteLog", "0");
        conf.setProperty("P12Properties", dir.resolve("pkcs12.properties").toString());
        conf.setProperty("CrlCachePath", dir.resolve("crl").toString());
        conf.setProperty("EeSubCaCertStore", "certs/store");
        conf.setProperty("EeTrustedCaCertStore", "certs/trusted");
        for (int i = 0; i < keyValues.length; i += 2) {
            conf.setProperty(keyValues[i], keyValues[i + 1]);
        }
        // Every call writes the same file name, so a second call in one folder completely replaces
        // the earlier settings.
        Path file = dir.resolve("dsigConfig.properties");
        store(conf, file);
        return file.toString();
    }

    private static void store(Properties properties, Path file) throws IOException {
        try (OutputStream out = new FileOutputStream(file.toFile())) {
            properties.store(out, null);
        }
    }

    /** 実行する main */
    public interface Main {
        void run(String[] args) throws Exception;
    }

    /**
     * main を実行し、標準出力を返す (main が結果ファイルへ切り替えた標準出力も元に戻す)
     */
    public static String run(Main main, String... args) throws Exception {
        // The real stream is kept so that it can be restored even if main throws or redirects
        // System.out itself.
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The explicit UTF-8 charset matches the decoding below, so Japanese messages compare
        // correctly.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            main.run(args);
        } finally {
            System.setOut(original);
        }
        return buffer.toString("UTF-8");
    }

    public static X509Certificate certificate(String p12) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            ks.load(in, PIN.toCharArray());
        }
        // Only the first alias is read; with several aliases, the choice follows the keystore's
        // enumeration order.
        return (X509Certificate) ks.getCertificate(ks.aliases().nextElement());
    }

    public static Document parse(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for the getElementsByTagNameNS lookups that callers make
        // on the result.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(file);
    }

    /**
     * JDK の javax.xml.crypto.dsig で最初の署名を検証する (署名ツールキットとは独立した検証)
     */
    public static boolean validate(Document doc, X509Certificate signer) throws Exception {
        // Every Id attribute is declared as an XML ID so that same-document references such as
        // #target resolve; a DOM parsed without a DTD or schema has no ID attributes.
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.hasAttribute("Id")) {
                e.setIdAttribute("Id", true);
            }
        }
        NodeList signatures = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        // Only the first Signature in document order is checked, using the public key of the given
        // certificate.
        DOMValidateContext context = new DOMValidateContext(signer.getPublicKey(), signatures.item(0));
        return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context);
    }

    /** 機能1で署名したファイル */
    public static Path sign(Path dir, Path in, String p12, String conf) throws Exception {
        // A fresh temp file per call lets one test sign several times in the same folder.
        Path out = Files.createTempFile(dir, "signed", ".xml");
        String printed = run(XmlSigDSigApi::main, "1", in.toString(), p12, PIN, "target", "sigs", out.toString(), conf);
        // Any output other than exactly Rtncd=0 fails at once, with the printed output as the
        // message.
        if (!printed.trim().equals("Rtncd=0")) {
            throw new IllegalStateException(printed);
        }
        return out;
    }

    /** 機能3で検証し、標準出力を返す */
    public static String verify(Path signed, Path result, String referCrl, String verifyCrl, String conf) throws Exception {
        // The output is returned unchecked so that tests can assert on error codes as well as on
        // success.
        return run(XmlSigDSigApi::main, "3", signed.toString(), result.toString(), referCrl, verifyCrl, conf);
    }

    /** 検証結果ファイルの項目 */
    public static String text(Document report, String name) {
        // Takes the first element with that tag name; if none exists, item(0) is null and the call
        // throws.
        return report.getElementsByTagName(name).item(0).getTextContent();
    }

    public static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
}
