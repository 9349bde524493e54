/*
 * Stand-in for the vendor PKCS#11 provider of the same name, which cannot be had. The IC card is a
 * device and is not rebuilt: the settings file names (key CardFile) a PKCS#12 file that stands for
 * the card's contents. The provider "MPKCS11" serves KeyStore "PKCS11" over that file (load(null,
 * pin) logs in with the PIN; store leaves the card as it is) and Signature "SHA256withRSA", whose
 * work is handed to the JDK.
 */
package jp.co.mitsubishielectric.security.toolkit.pkcs11.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import jp.co.mitsubishielectric.security.toolkit.pkcs11.wrapper.PKCS11Exception;

/**
 * PKCS#11 プロバイダ (ICカードの代替)
 */
public class MPKCS11Provider extends Provider {
    private static final long serialVersionUID = 1L;

    /** CKR_PIN_INCORRECT */
    private static final long CKR_PIN_INCORRECT = 0xA0;
    /** CKR_TOKEN_NOT_PRESENT */
    private static final long CKR_TOKEN_NOT_PRESENT = 0xE0;

    private final File cardFile;

    /**
     * @param settingsPath プロバイダ設定ファイル (CardFile=カード内容のPKCS#12ファイル)
     */
    public MPKCS11Provider(String settingsPath) {
        super("MPKCS11", "1.0", "PKCS#11 provider (IC card stand-in)");
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(settingsPath)) {
            settings.load(in);
        } catch (IOException e) {
            throw new ProviderException("設定ファイル(" + settingsPath + ")を読み込めません: " + e.getMessage());
        }
        cardFile = new File(settings.getProperty("CardFile", ""));
        putService(new Service(this, "KeyStore", "PKCS11", CardKeyStore.class.getName(), null, null) {
            @Override
            public Object newInstance(Object param) {
                return new CardKeyStore();
            }
        });
        putService(new Service(this, "Signature", "SHA256withRSA", CardSignature.class.getName(), null, null) {
            @Override
            public Object newInstance(Object param) throws NoSuchAlgorithmException {
                return new CardSignature(Signature.getInstance("SHA256withRSA"));
            }
        });
    }

    /**
     * カード内容のキーストア
     */
    private final class CardKeyStore extends KeyStoreSpi {
        private KeyStore card;

        @Override
        public void engineLoad(InputStream stream, char[] pin) throws IOException {
            if (!cardFile.isFile()) {
                throw new PKCS11Exception(CKR_TOKEN_NOT_PRESENT, "CKR_TOKEN_NOT_PRESENT");
            }
            try (InputStream in = new FileInputStream(cardFile)) {
                card = KeyStore.getInstance("PKCS12");
                card.load(in, pin);
            } catch (IOException e) {
                if (e.getCause() instanceof UnrecoverableKeyException) {
                    throw new PKCS11Exception(CKR_PIN_INCORRECT, "CKR_PIN_INCORRECT");
                }
                throw e;
            } catch (GeneralSecurityException e) {
                throw new IOException(e.getMessage(), e);
            }
        }

        @Override
        public void engineStore(OutputStream stream, char[] pin) {
            // カードの内容はそのまま
        }

        @Override
        public Key engineGetKey(String alias, char[] pin) throws NoSuchAlgorithmException, UnrecoverableKeyException {
            try {
                return card.getKey(alias, pin);
            } catch (KeyStoreException e) {
                throw new ProviderException(e);
            }
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return call(() -> card.getCertificateChain(alias));
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return call(() -> card.getCertificate(alias));
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return call(() -> card.getCreationDate(alias));
        }

        @Override
        public Enumeration<String> engineAliases() {
            return call(() -> card.aliases());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return call(() -> card.containsAlias(alias));
        }

        @Override
        public int engineSize() {
            return call(() -> card.size());
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return call(() -> card.isKeyEntry(alias));
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return call(() -> card.isCertificateEntry(alias));
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return call(() -> card.getCertificateAlias(cert));
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] pin, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("ICカードへの書き込みはできません");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("ICカードへの書き込みはできません");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("ICカードへの書き込みはできません");
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            throw new KeyStoreException("ICカードへの書き込みはできません");
        }

        private <T> T call(CardCall<T> call) {
            try {
                return call.run();
            } catch (KeyStoreException e) {
                throw new ProviderException(e);
            }
        }
    }

    private interface CardCall<T> {
        T run() throws KeyStoreException;
    }

    /**
     * カードの鍵による署名 (JDK の署名処理に委譲)
     */
    private static final class CardSignature extends SignatureSpi {
        private final Signature signature;

        CardSignature(Signature signature) {
            this.signature = signature;
        }

        @Override
        protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
            signature.initSign(key);
        }

        @Override
        protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
            signature.initVerify(key);
        }

        @Override
        protected void engineUpdate(byte b) throws SignatureException {
            signature.update(b);
        }

        @Override
        protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
            signature.update(b, off, len);
        }

        @Override
        protected byte[] engineSign() throws SignatureException {
            return signature.sign();
        }

        @Override
        protected boolean engineVerify(byte[] sig) throws SignatureException {
            return signature.verify(sig);
        }

        @Override
        @Deprecated
        protected void engineSetParameter(String param, Object value) {
            throw new UnsupportedOperationException(param);
        }

        @Override
        @Deprecated
        protected Object engineGetParameter(String param) {
            throw new UnsupportedOperationException(param);
        }
    }
}
