/*
 * Carries the settings for signing and verification as plain mutable fields, filled through
 * setters and read back through getters with no checks or conversion in between. Every String
 * field starts as the empty string and the one int field starts as zero, so an unset value reads
 * as "" or 0 rather than null. Paths, flags, proxy data and the keystore password are all kept as
 * text, except the download timeout.
 */
package jp.co.draretro.xmlsign.dsig;

/**
 * 署名・検証用パラメータ
 */
public class XmlSignParamData {
    //ログ出力フラグ
    private String strWritelog = "";
    //ログパス
    private String strLogPath = "";
    //文字コード
    private String strCharCode = "";
    //P12ファイル設定ファイル
    private String strP12Properties = "";
    //PKCS#11プロバイダ設定ファイル
    private String strP11Properties = "";
    //ProxyURL
    private String strProxyUrl = "";
    //ProxyURLポート番号
    private String strProxyPortNo = "";
    //ダウンロードタイムアウト値
    private int downloadTimeout = 0;
    //証明書失効リスト保存のキャッシュフォルダパス
    private String strCrlCachePath = "";
    //SSL有無/キーストアパス
    private String strSSLKeyStore = "";
    //SSL/キーストアパスワード
    private String strKeyStorePassword = "";
    //電子証明書中間証明書ストアのフォルダパス
    private String strEeSubCaCertStore = "";
    //電子証明書認証局証明書ストアのフォルダパス
    private String strEeTrustedCaCertStore = "";
    //全証明書取込モードパラメータ
    private String strAllCertificateInclude = "";
    //Signature/KeyInfo/X509Data/Reference用パラメータ
    private String strkeyInfoReference = "";

    /**
     * @return ログ出力フラグ
     */
    public String getStrWritelog() {
        // Returns "" until a value is set, since the field starts empty rather than null.
        return strWritelog;
    }

    /**
     * @param strWritelog - ログ出力フラグ
     */
    public void setStrWritelog(String strWritelog) {
        // Stores the argument without checks, so a null passed here is later returned as null
        // instead of the initial empty string.
        this.strWritelog = strWritelog;
    }

    /**
     * @return ログパス
     */
    public String getStrLogPath() {
        return strLogPath;
    }

    /**
     * @param strLogPath - ログパス
     */
    public void setStrLogPath(String strLogPath) {
        this.strLogPath = strLogPath;
    }

    /**
     * @return 文字コード
     */
    public String getStrCharCode() {
        return strCharCode;
    }

    /**
     * @param strCharCode - 文字コード
     */
    public void setStrCharCode(String strCharCode) {
        this.strCharCode = strCharCode;
    }

    /**
     * @return P12ファイル設定ファイル
     */
    public String getStrP12Properties() {
        return strP12Properties;
    }

    /**
     * @param strP12Properties - P12ファイル設定ファイル
     */
    public void setStrP12Properties(String strP12Properties) {
        // Only the path text is kept; nothing in this class checks that the file exists or can be
        // read.
        this.strP12Properties = strP12Properties;
    }

    /**
     * @return PKCS#11プロバイダ設定ファイル
     */
    public String getStrP11Properties() {
        return strP11Properties;
    }

    /**
     * @param strP11Properties - PKCS#11プロバイダ設定ファイル
     */
    public void setStrP11Properties(String strP11Properties) {
        // ICCardTest sets only this field before signing and leaves every other field at its
        // default.
        this.strP11Properties = strP11Properties;
    }

    /**
     * @return ProxyURL
     */
    public String getStrProxyUrl() {
        return strProxyUrl;
    }

    /**
     * @param strProxyUrl - ProxyURL
     */
    public void setStrProxyUrl(String strProxyUrl) {
        this.strProxyUrl = strProxyUrl;
    }

    /**
     * @return ProxyURLポート番号
     */
    public String getStrProxyPortNo() {
        return strProxyPortNo;
    }

    /**
     * @param strProxyPortNo - ProxyURLポート番号
     */
    public void setStrProxyPortNo(String strProxyPortNo) {
        // Any text is accepted here, such as "abc"; this class does no conversion of the port to a
        // number.
        this.strProxyPortNo = strProxyPortNo;
    }

    /**
     * @return ダウンロードタイムアウト値
     */
    public int getDownloadTimeout() {
        // Returns 0 when the timeout was never set.
        return downloadTimeout;
    }

    /**
     * @param downloadTimeout - ダウンロードタイムアウト値
     */
    public void setDownloadTimeout(int downloadTimeout) {
        // Any int, including zero or a negative value, is stored exactly as given.
        this.downloadTimeout = downloadTimeout;
    }

    /**
     * @return 証明書失効リスト保存のキャッシュフォルダパス
     */
    public String getStrCrlCachePath() {
        return strCrlCachePath;
    }

    /**
     * @param strCrlCachePath - 証明書失効リスト保存のキャッシュフォルダパス
     */
    public void setStrCrlCachePath(String strCrlCachePath) {
        this.strCrlCachePath = strCrlCachePath;
    }

    /**
     * @return SSL有無/キーストアパス
     */
    public String getStrSSLKeyStore() {
        return strSSLKeyStore;
    }

    /**
     * @param strSSLKeyStore - SSL有無/キーストアパス
     */
    public void setStrSSLKeyStore(String strSSLKeyStore) {
        this.strSSLKeyStore = strSSLKeyStore;
    }

    /**
     * @return SSL/キーストアパスワード
     */
    public String getStrKeyStorePassword() {
        return strKeyStorePassword;
    }

    /**
     * @param strKeyStorePassword - SSL/キーストアパスワード
     */
    public void setStrKeyStorePassword(String strKeyStorePassword) {
        // The password is kept as an ordinary String for the life of the object, and nothing here
        // clears it.
        this.strKeyStorePassword = strKeyStorePassword;
    }

    /**
     * @return 電子証明書中間証明書ストアのフォルダパス
     */
    public String getStrEeSubCaCertStore() {
        return strEeSubCaCertStore;
    }

    /**
     * @param strEeSubCaCertStore - 電子証明書中間証明書ストアのフォルダパス
     */
    public void setStrEeSubCaCertStore(String strEeSubCaCertStore) {
        this.strEeSubCaCertStore = strEeSubCaCertStore;
    }

    /**
     * @return 電子証明書認証局証明書ストアのフォルダパス
     */
    public String getStrEeTrustedCaCertStore() {
        return strEeTrustedCaCertStore;
    }

    /**
     * @param strEeTrustedCaCertStore - 電子証明書認証局証明書ストアのフォルダパス
     */
    public void setStrEeTrustedCaCertStore(String strEeTrustedCaCertStore) {
        this.strEeTrustedCaCertStore = strEeTrustedCaCertStore;
    }

    /**
     * @return 全証明書取込モードパラメータ
     */
    public String getStrAllCertificateInclude() {
        return strAllCertificateInclude;
    }

    /**
     * @param strAllCertificateInclude - 全証明書取込モードパラメータ
     */
    public void setStrAllCertificateInclude(String strAllCertificateInclude) {
        this.strAllCertificateInclude = strAllCertificateInclude;
    }

    /**
     * @return Signature/KeyInfo/X509Data/Reference用パラメータ
     */
    public String getStrkeyInfoReference() {
        return strkeyInfoReference;
    }

    /**
     * @param strkeyInfoReference - Signature/KeyInfo/X509Data/Reference用パラメータ
     */
    public void setStrkeyInfoReference(String strkeyInfoReference) {
        // The value is stored as text, and its accepted values are not checked in this class.
        this.strkeyInfoReference = strkeyInfoReference;
    }
}
