/*
 * Base for classes that reach an IC card through a PKCS#11 provider. getProvider lazily creates
 * one PKCS11ProviderManager and installs its provider, loadKeyStore opens the card's key store
 * with a PIN, storeKeyStore writes it back, and finalizePKCS11Provider uninstalls the provider and
 * drops the manager. The manager field is the only shared state, so calls are expected in that
 * order. Failures are logged through LogUtil and rethrown as PKCS11Exception.
 */
package jp.co.draretro.xmlsign.pkcs11;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.CertificateException;

/**
 * IC-CARDユーティリティクラス.
 * 
 */

public abstract class AbstractICCardAccessor {
    private PKCS11ProviderManager m_oProviderMng = null;


    /**
     * IC-CARDプロバイダの削除.
     * 
     * @param oProvider  IC-CARDプロバイダ
     * @throws PKCS11Exception-ICカードアクセスユーティリティ例外
     */
    protected final void finalizePKCS11Provider(Provider oProvider) throws PKCS11Exception {
        String sMethodName = this.getClass().getSimpleName() + "::finalizePKCS11Provider()";

        try {
            // Removal happens only when a provider was passed and a manager exists; otherwise the
            // call does nothing, so a second call is harmless. Clearing the field makes the next
            // getProvider build a fresh manager.
            if (oProvider != null && m_oProviderMng != null) {
                m_oProviderMng.removePKCS11Provider();
                m_oProviderMng = null;
            }
        }
        catch (SecurityException ex) {
            String sErrMsg = "プロバイダの削除でExceptionが発生しました。" + ex.getMessage();
            printMyLog(sMethodName, sErrMsg);

            throw new PKCS11Exception(PKCS11Const.MISC_ERR, sMethodName, sErrMsg);
        }
    }

    /**
     * IC-CARDプロバイダマネージャを取得.
     * 
     * @return IC-CARDプロバイダマネージャ
     */
    protected final PKCS11ProviderManager getPKCS11ProviderManager() {
        return this.m_oProviderMng;
    }

    /**
     * IC-CARDプロバイダの取得.
     * 
     * @return IC-CARDプロバイダ
     * @throws PKCS11Exception-ICカードアクセスユーティリティ例外
     */
    protected final Provider getProvider() throws Throwable {
        String sMethodName = this.getClass().getSimpleName() + "::getProvider()";

        try {
            if (m_oProviderMng == null) {
                m_oProviderMng = new PKCS11ProviderManager();
            }

            // Each call asks the manager to install a new provider, even when the manager already
            // existed.
            return m_oProviderMng.addPKCS11Provider();
        }
        catch (PKCS11Exception ex) {
            
            // An add failure (-101) reaches the caller as a card reader problem (-104), while a
            // module load failure (-105) or any other code is rethrown unchanged.
            if(ex.getCode() == PKCS11Const.MISS_ADD_PROVIDER_ERR){
                // プロバイダ追加に失敗
                String sErrMsg = "ICカードが異常です。挿入状態を確認してください。:" + ex.getLog2();
                printMyLog(sMethodName, sErrMsg);

                throw new PKCS11Exception(PKCS11Const.MISS_IC_CARD_READER_ERR, sMethodName, sErrMsg);
            }

            throw ex;
        }
    }

    /**
     * ICカードのキーストアのロード.
     * 
     * @param oProvider  IC-CARDプロバイダ
     * @return キーストア.
     * @throws KeyStoreException 例外
     */
    protected final KeyStore loadKeyStore(Provider oProvider, char[] iCPass)
        throws KeyStoreException, NoSuchAlgorithmException, CertificateException,
        IOException {
        KeyStore ks = java.security.KeyStore.getInstance("PKCS11", oProvider);
        // A null stream makes the key store read its entries from the token, and the char array is
        // used as the PIN.
        ks.load(null, iCPass);
        return ks;
    }

    private void printMyLog(String sMethodName, String sMessage) {
        LogUtil.outPutLog(sMethodName, sMessage);
    }

    /**
     * PKCS#11のキーストアを保存.
     * 
     * @param ks Java標準のキーストア
     * @throws KeyStoreException 例外
     * @throws NoSuchAlgorithmException 例外
     */
    protected final void storeKeyStore(KeyStore ks, char[] iCPass) throws KeyStoreException,
        NoSuchAlgorithmException, CertificateException, IOException {

        ks.store(null, iCPass);
    }
}
