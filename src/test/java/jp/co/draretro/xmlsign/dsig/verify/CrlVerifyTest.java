/*
 * Checks CRL download and revocation in mode 3, with a loopback HTTP server configured as the
 * proxy that serves the CRL. The server starts once for the class, and each test writes its own
 * settings into its temp folder, so the cache folder and proxy settings differ per test. The error
 * cases cover a missing or bad proxy port, a missing cache folder and an unusable SSL keystore.
 */
package jp.co.draretro.xmlsign.dsig.verify;

import static jp.co.draretro.xmlsign.TestSupport.KEYS;
import static jp.co.draretro.xmlsign.TestSupport.REVOKED;
import static jp.co.draretro.xmlsign.TestSupport.SIGNER;
import static jp.co.draretro.xmlsign.TestSupport.config;
import static jp.co.draretro.xmlsign.TestSupport.input;
import static jp.co.draretro.xmlsign.TestSupport.parse;
import static jp.co.draretro.xmlsign.TestSupport.sign;
import static jp.co.draretro.xmlsign.TestSupport.text;
import static jp.co.draretro.xmlsign.TestSupport.verify;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * CRL の取得と失効検証 (機能3、referCrl / verifyCrl = 1)。証明書の CRL 配布点 http://crl.invalid/ca.crl へは、
 * プロキシとして設定したループバックの HTTP サーバーが ca.crl を返す
 */
class CrlVerifyTest {
    /**
     * The server is shared by all tests and started once, so each test reads its port at run time.
     */
    private static HttpServer proxy;

    @BeforeAll
    static void startProxy() throws Exception {
        byte[] crl = Files.readAllBytes(Paths.get(KEYS + "ca.crl"));
        // Port 0 lets the system choose a free port, which port() reads back.
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A proxied request for the CRL distribution point arrives with the path /ca.crl, so this
        // context answers it with the CRL file from the test keys.
        proxy.createContext("/ca.crl", exchange -> {
            // The response length is fixed to the CRL size and sent before the body.
            exchange.sendResponseHeaders(200, crl.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(crl);
            }
        });
        proxy.start();
    }

    @AfterAll
    static void stopProxy() {
        // Stops without waiting for open exchanges.
        proxy.stop(0);
    }

    /**
     * The port is turned into text because ProxyPortNo is a settings value.
     */
    private static String port() {
        return String.valueOf(proxy.getAddress().getPort());
    }

    @Test
    void downloadedCrlRevealsTheRevokedSigner(@TempDir Path dir) throws Exception {
        String conf = config(dir, "ProxyUrl", "127.0.0.1", "ProxyPortNo", port());
        Path result = dir.resolve("result.xml");

        // referCrl 1 downloads the CRL through the proxy, and verifyCrl 1 checks the signer
        // against it.
        assertEquals("Rtncd=1", verify(sign(dir, input(dir, "UTF-8"), SIGNER, conf), result, "1", "1", conf).trim());
        Document report = parse(result.toFile());
        assertEquals("success", text(report, "VerifyResult"));
        assertEquals("on", text(report, "CrlVerify"));
        // The downloaded CRL is kept in the cache folder under its distribution point file name.
        assertTrue(Files.isRegularFile(dir.resolve("crl").resolve("ca.crl")));

        // Signing with the revoked key still returns Rtncd=1, and the failure shows only in the
        // report.
        assertEquals("Rtncd=1", verify(sign(dir, input(dir, "UTF-8"), REVOKED, conf), result, "1", "1", conf).trim());
        report = parse(result.toFile());
        assertEquals("failure", text(report, "VerifyResult"));
        assertTrue(text(report, "Message").contains("失効しています"), text(report, "Message"));
    }

    @Test
    void revocationCheckWithoutCrlFails(@TempDir Path dir) throws Exception {
        String conf = config(dir);
        Path result = dir.resolve("result.xml");
        // referCrl 0 skips the download and the cache folder from config is empty, so the
        // revocation check reports that no CRL exists.
        assertEquals("Rtncd=1", verify(sign(dir, input(dir, "UTF-8"), SIGNER, conf), result, "0", "1", conf).trim());
        assertTrue(text(parse(result.toFile()), "Message").contains("CRL)がありません"));
    }

    @Test
    void crlDownloadSettingErrors(@TempDir Path dir) throws Exception {
        // Each config call rewrites the same settings file, so every case below starts from the
        // defaults plus its own overrides.
        Path signed = sign(dir, input(dir, "UTF-8"), SIGNER, config(dir));
        Path result = dir.resolve("result.xml");
        // A proxy host without a port gives -505, a non-numeric port gives -503 and a missing
        // cache folder gives -506.
        assertTrue(verify(signed, result, "1", "0", config(dir, "ProxyUrl", "127.0.0.1")).startsWith("Rtncd=-505"));
        assertTrue(verify(signed, result, "1", "0", config(dir, "ProxyUrl", "127.0.0.1", "ProxyPortNo", "abc"))
                .startsWith("Rtncd=-503"));
        assertTrue(verify(signed, result, "1", "0", config(dir, "CrlCachePath", dir.resolve("missing").toString()))
                .startsWith("Rtncd=-506"));
        // An SSLKeyStore that points at a CRL file, which is not a keystore, gives -502, and the
        // printed output must not contain the keystore password.
        String printed = verify(signed, result, "1", "0", config(dir, "SSLKeyStore", KEYS + "ca.crl", "KeyStorePassword", "storepass"));
        assertTrue(printed.startsWith("Rtncd=-502") && !printed.contains("storepass"), printed);
    }
}
