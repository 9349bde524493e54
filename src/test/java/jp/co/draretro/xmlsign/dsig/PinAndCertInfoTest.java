/*
 * Tests two commands and their error codes. Mode 4 of the main API prints and writes an encrypted
 * PIN. The certificate-detail command prints the fields of the chain entry chosen by an index
 * argument.
 */
package jp.co.draretro.xmlsign.dsig;

import static jp.co.draretro.xmlsign.TestSupport.PIN;
import static jp.co.draretro.xmlsign.TestSupport.SIGNER;
import static jp.co.draretro.xmlsign.TestSupport.config;
import static jp.co.draretro.xmlsign.TestSupport.read;
import static jp.co.draretro.xmlsign.TestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import jp.co.draretro.xmlsign.dsig.tool.util.DesUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PIN 暗号化 (機能4) と P12 ファイルの証明書情報
 */
class PinAndCertInfoTest {

    @Test
    void encryptedPinIsPrintedWrittenAndDecryptsBack(@TempDir Path dir) throws Exception {
        // 設定ファイル "" はクラスパス上の conf/dsigConfig.properties を使う
        Path out = dir.resolve("pwd.txt");
        // The arguments are the mode, the plain PIN, the settings path and the output file.
        String printed = run(XmlSigDSigApi::main, "4", PIN, "", out.toString()).trim();
        assertTrue(printed.startsWith("CryptoPwd="), printed);
        String encrypted = printed.substring("CryptoPwd=".length());
        // Decrypting with the same shared key must give back the plain PIN, which proves the round
        // trip.
        assertEquals(PIN, DesUtil.decrypt(XmlSignUtil.getCryptokey(), encrypted));
        // The file holds the same line that was printed.
        assertEquals(printed, read(out).trim());
    }

    @Test
    void certificateDetailsOfTheKeyEntryChain(@TempDir Path dir) throws Exception {
        String conf = config(dir);
        // Index 0 selects the signer's own certificate; index 1 further down gives the CA
        // certificate.
        String signer = run(P12CertInfoApi::main, SIGNER, PIN, "0", conf);
        // The trailing space after the serial stops a longer serial from matching by prefix.
        assertTrue(signer.contains("OwnerDN=CN=signer, O=Test, C=JP\nIssuerDN=CN=Test CA, O=Test, C=JP\nSerialNo=3A76 "), signer);
        assertTrue(signer.contains("ValidityNA=2126-11-22T") && signer.contains("CA=false"), signer);

        // 空のPINは DefaultFilePin を復号して使う。結果ファイルにも出力する
        Path out = dir.resolve("ca.txt");
        run(P12CertInfoApi::main, SIGNER, "", "1", conf, out.toString());
        String ca = read(out);
        assertTrue(ca.contains("OwnerDN=CN=Test CA, O=Test, C=JP") && ca.contains("CA=true"), ca);
    }

    @Test
    void certificateDetailErrors(@TempDir Path dir) throws Exception {
        String conf = config(dir);
        // With this keystore, index 2 gives -303, a wrong PIN gives -302, a missing keystore gives
        // -301 and a missing settings file gives -202.
        assertError(-303, SIGNER, PIN, "2", conf);
        assertError(-302, SIGNER, "wrong", "0", conf);
        assertError(-301, dir.resolve("none.p12").toString(), PIN, "0", conf);
        assertError(-202, SIGNER, PIN, "0", dir.resolve("none.properties").toString());
    }

    private static void assertError(int code, String... args) throws Exception {
        String printed = run(P12CertInfoApi::main, args);
        // The space after the code stops errCode=-30 from matching errCode=-301.
        assertTrue(printed.contains("errCode=" + code + " "), printed);
    }
}
