/*
 * Exercises signing through a PKCS#11 provider that a settings file configures, and the base class
 * for card access. Each path must leave no provider named MPKCS11 registered afterwards, whether
 * it succeeds or fails. The signed output is checked with the verification mode of the main API.
 */
package jp.co.draretro.xmlsign.dsig.sign;

import static jp.co.draretro.xmlsign.TestSupport.PIN;
import static jp.co.draretro.xmlsign.TestSupport.config;
import static jp.co.draretro.xmlsign.TestSupport.input;
import static jp.co.draretro.xmlsign.TestSupport.parse;
import static jp.co.draretro.xmlsign.TestSupport.text;
import static jp.co.draretro.xmlsign.TestSupport.verify;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import jp.co.draretro.xmlsign.dsig.XmlSignException;
import jp.co.draretro.xmlsign.dsig.XmlSignParamData;
import jp.co.draretro.xmlsign.pkcs11.AbstractICCardAccessor;
import jp.co.draretro.xmlsign.pkcs11.PKCS11Exception;
import jp.co.draretro.xmlsign.pkcs11.PKCS11ProviderManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PKCS#11 (ICカードの代替) による署名と ICカードアクセスの基底クラス
 */
class ICCardTest {

    /**
     * Returns 0 on success or the code carried by XmlSignException, while any other exception
     * propagates. Only the PKCS#11 settings path is set in the parameters.
     */
    private static int signCode(Path dir, String settings, String pin) throws Exception {
        XmlSignParamData paramData = new XmlSignParamData();
        paramData.setStrP11Properties(settings);
        try {
            new InnerDetachedSignatureSignerIC().generateSign(input(dir, "UTF-8").toString(), pin, "target", "sigs",
                    dir.resolve("card.xml").toString(), paramData);
            return 0;
        } catch (XmlSignException e) {
            return e.getCode();
        } finally {
            // This runs after success and failure alike, so every error path must also unregister
            // the provider.
            assertNull(Security.getProvider("MPKCS11"));
        }
    }

    @Test
    void signsWithTheCardAndVerifies(@TempDir Path dir) throws Exception {
        assertEquals(0, signCode(dir, "conf/mpkcs11.properties", PIN));
        Path result = dir.resolve("result.xml");
        // Both CRL flags are 0, so verification needs no network, and config supplies the
        // remaining settings.
        assertEquals("Rtncd=1", verify(dir.resolve("card.xml"), result, "0", "0", config(dir)).trim());
        assertEquals("success", text(parse(result.toFile()), "VerifyResult"));
    }

    @Test
    void cardErrorCodes(@TempDir Path dir) throws Exception {
        // A wrong PIN gives -103, a CardFile that points at a missing keystore gives -104, and a
        // missing settings file gives -499.
        assertEquals(-103, signCode(dir, "conf/mpkcs11.properties", "wrong"));
        Path noCard = Files.write(dir.resolve("nocard.properties"),
                ("CardFile=" + dir.resolve("none.p12")).getBytes(StandardCharsets.UTF_8));
        assertEquals(-104, signCode(dir, noCard.toString(), PIN));
        assertEquals(-499, signCode(dir, dir.resolve("none.properties").toString(), PIN));
    }

    /** 利用者が作る ICカードアクセスクラス */
    private static final class Accessor extends AbstractICCardAccessor {
        /**
         * Follows the base class steps in order: get the provider, load the keystore with the PIN,
         * store it, then finalize the provider. The keystore is returned only after the provider
         * is finalized.
         */
        KeyStore open() throws Throwable {
            Provider provider = getProvider();
            KeyStore ks = loadKeyStore(provider, PIN.toCharArray());
            storeKeyStore(ks, PIN.toCharArray());
            finalizePKCS11Provider(provider);
            return ks;
        }
    }

    @Test
    void accessorOpensTheCardOverItsProvider() throws Throwable {
        PKCS11ProviderManager manager = new PKCS11ProviderManager();
        // The Accessor created below never receives this manager yet uses this path, so the test
        // relies on the setting being visible beyond this instance.
        manager.setP11PropPath("conf/mpkcs11.properties");
        KeyStore ks = new Accessor().open();
        // The keystore still names its provider even though, as the next assertion shows, the
        // provider is no longer registered.
        assertEquals("MPKCS11", ks.getProvider().getName());
        assertTrue(ks.isKeyEntry(ks.aliases().nextElement()));
        assertNull(Security.getProvider("MPKCS11"));

        manager.setP11PropPath("none.properties");
        // Pointing at a missing settings file makes open fail with a PKCS11Exception carrying code
        // -105.
        assertEquals(-105, assertThrows(PKCS11Exception.class, () -> new Accessor().open()).getCode());
    }
}
