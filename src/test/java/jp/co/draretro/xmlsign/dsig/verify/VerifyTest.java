/*
 * Checks signature verification and its report files by signing sample input with the TestSupport
 * helpers, verifying it, and reading back the XML report written to the result path. Most cases go
 * through the verify helper, whose string must start with an "Rtncd=" code. Other cases call
 * XmlVerifyBase.verifyXML directly with folder settings from stores(), checking its return value,
 * the certificate each instance keeps, and the code of the exception it throws.
 */
package jp.co.draretro.xmlsign.dsig.verify;

import static jp.co.draretro.xmlsign.TestSupport.REVOKED;
import static jp.co.draretro.xmlsign.TestSupport.SIGNER;
import static jp.co.draretro.xmlsign.TestSupport.certificate;
import static jp.co.draretro.xmlsign.TestSupport.config;
import static jp.co.draretro.xmlsign.TestSupport.input;
import static jp.co.draretro.xmlsign.TestSupport.parse;
import static jp.co.draretro.xmlsign.TestSupport.read;
import static jp.co.draretro.xmlsign.TestSupport.sign;
import static jp.co.draretro.xmlsign.TestSupport.text;
import static jp.co.draretro.xmlsign.TestSupport.verify;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import jp.co.draretro.xmlsign.dsig.XmlSignParamData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * 検証と検証結果ファイル (機能3)
 */
class VerifyTest {

    @Test
    void oneReportPerSignature(@TempDir Path dir) throws Exception {
        String conf = config(dir, "AllCertificateInclude", "1", "StrkeyInfoReference", "1");
        // The output of the first sign call is signed again, so the document carries two
        // signatures. The test then expects code 2 and a second report, result2.xml, beside
        // result.xml.
        Path twice = sign(dir, sign(dir, input(dir, "UTF-8"), SIGNER, conf), SIGNER, conf);
        Path result = dir.resolve("result.xml");
        assertEquals("Rtncd=2", verify(twice, result, "0", "0", conf).trim());

        // Both reports must hold the same success values, since the same signer signed both times.
        for (Path file : new Path[] {result, dir.resolve("result2.xml")}) {
            Document report = parse(file.toFile());
            assertEquals("success", text(report, "VerifyResult"));
            assertEquals("off", text(report, "CrlVerify"));
            assertEquals("電子署名と証明書は有効です。", text(report, "Message"));
            assertEquals(twice.getFileName().toString(), text(report, "FileName"));
            // The subject DN sits in the first child of SignerInfo, not in SignerInfo's own text,
            // so text() is not used here.
            assertEquals("CN=signer, O=Test, C=JP", report.getElementsByTagName("SignerInfo").item(0).getFirstChild().getTextContent());
            assertEquals("CN=Test CA, O=Test, C=JP", report.getElementsByTagName("IssuerInfo").item(0).getFirstChild().getTextContent());
        }
    }

    /**
     * Two instances verify different files one after the other. Each getCert must return the
     * certificate that signed its own file, so a signer left behind by one instance must not show
     * through the other.
     */
    @Test
    void eachVerifierKeepsItsOwnSigner(@TempDir Path dir) throws Exception {
        String conf = config(dir);
        XmlVerifyBase first = new XmlVerifyBase();
        XmlVerifyBase second = new XmlVerifyBase();
        assertEquals(1, first.verifyXML(sign(dir, input(dir, "UTF-8"), SIGNER, conf).toString(),
                dir.resolve("first.xml").toString(), "0", "0", stores()));
        assertEquals(1, second.verifyXML(sign(dir, input(dir, "UTF-8"), REVOKED, conf).toString(),
                dir.resolve("second.xml").toString(), "0", "0", stores()));
        assertEquals(certificate(SIGNER), first.getCert());
        assertEquals(certificate(REVOKED), second.getCert());
    }

    @Test
    void unexpectedErrorWithoutMessageGetsItsCode(@TempDir Path dir) throws Exception {
        // Passing null as the result path must fail with XmlVerifyException code -599 rather than
        // with a return code.
        Path signed = sign(dir, input(dir, "UTF-8"), SIGNER, config(dir));
        XmlVerifyException e = assertThrows(XmlVerifyException.class,
                () -> new XmlVerifyBase().verifyXML(signed.toString(), null, "0", "0", stores()));
        assertEquals(-599, e.getCode());
    }

    /**
     * The store folders are relative paths, so they resolve against the working directory of the
     * test run.
     */
    private static XmlSignParamData stores() {
        XmlSignParamData data = new XmlSignParamData();
        data.setStrEeSubCaCertStore("certs/store");
        data.setStrEeTrustedCaCertStore("certs/trusted");
        return data;
    }

    @Test
    void failuresAreReportedWithTheirReason(@TempDir Path dir) throws Exception {
        String conf = config(dir);
        String signed = read(sign(dir, input(dir, "UTF-8"), SIGNER, conf));

        // Changing signed text breaks the reference digest, and the report must call the document
        // altered.
        assertFailure(dir, signed.replace("山田太郎", "山田次郎"), conf, "改ざんされています");
        // value is the index of the first character inside SignatureValue. Swapping it for A, or
        // for B if it was already A, always changes it. For example, "Abc…" becomes "Bbc…", which
        // breaks the signature value while leaving the references intact.
        int value = signed.indexOf("<dsig:SignatureValue>") + "<dsig:SignatureValue>".length();
        char first = signed.charAt(value) == 'A' ? 'B' : 'A';
        assertFailure(dir, signed.substring(0, value) + first + signed.substring(value + 1), conf, "署名値が正しくありません");
        // An empty folder used as the only trust anchor leaves no path for the signer's chain. The
        // settings go under the "untrusted" folder so the first config is left as it was.
        Files.createDirectories(dir.resolve("empty"));
        assertFailure(dir, signed, config(dir.resolve("untrusted"), "EeTrustedCaCertStore", dir.resolve("empty").toString()),
                "トラストアンカー");
    }

    private static void assertFailure(Path dir, String xml, String conf, String reason) throws Exception {
        // createTempFile gives each call its own input file. result.xml, however, is shared and
        // overwritten each time, so each report is read before the next call.
        Path file = Files.write(Files.createTempFile(dir, "changed", ".xml"), xml.getBytes(StandardCharsets.UTF_8));
        Path result = dir.resolve("result.xml");
        assertEquals("Rtncd=1", verify(file, result, "0", "0", conf).trim());
        Document report = parse(result.toFile());
        assertEquals("failure", text(report, "VerifyResult"));
        assertTrue(text(report, "Message").contains(reason), text(report, "Message"));
    }

    @Test
    void inputAndFolderErrors(@TempDir Path dir) throws Exception {
        String conf = config(dir);
        Path result = dir.resolve("result.xml");
        Path notXml = Files.write(dir.resolve("text.xml"), "not xml".getBytes(StandardCharsets.UTF_8));
        // startsWith is used because the returned string may carry more than the code. With an
        // unsigned input, a missing trust-anchor folder still gives -509 and a missing sub-CA
        // folder -510, not -511, so the folder errors are reported ahead of the missing signature.
        assertTrue(verify(notXml, result, "0", "0", conf).startsWith("Rtncd=-512"));
        Path unsigned = input(dir, "UTF-8");
        assertTrue(verify(unsigned, result, "0", "0", conf).startsWith("Rtncd=-511"));
        String missing = dir.resolve("missing").toString();
        assertTrue(verify(unsigned, result, "0", "0", config(dir, "EeTrustedCaCertStore", missing)).startsWith("Rtncd=-509"));
        assertTrue(verify(unsigned, result, "0", "0", config(dir, "EeSubCaCertStore", missing)).startsWith("Rtncd=-510"));
    }
}
