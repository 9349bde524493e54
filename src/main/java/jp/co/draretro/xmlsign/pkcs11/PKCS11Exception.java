/*
 * Checked exception for IC card access. It carries a PKCS11Const code, the raising method's name
 * as log 1 in the shown callers, and the error text as log 2. super() gets no message, so
 * getMessage returns null and the text is only available from getLog2.
 */
package jp.co.draretro.xmlsign.pkcs11;

/**
 * ICカードアクセスユーティリティ例外クラス.
 * 
 */
public class PKCS11Exception extends Exception {

    /**
     * シリアルバージョンID.
     */
    private static final long serialVersionUID = 1194852507681076506L;

    /**
     * コード.
     */
    private int m_nCode = PKCS11Const.MISC_ERR;

    /**
     * ログ1.
     */
    private String m_strLog1 = "";

    /**
     * ログ2.
     */
    private String m_strLog2 = "";

    /**
     * コンストラクタ.
     * 
     * @param nCode      コード
     * @param sLog1      ログ1
     * @param sLog2      ログ2
     */
    public PKCS11Exception(int nCode, String sLog1, String sLog2) {
        super();
        // This is the only constructor, so the MISC_ERR default is always replaced.
        this.m_nCode = nCode;
        this.m_strLog1 = sLog1;
        this.m_strLog2 = sLog2;
    }

    /**
     * コードを取得する.
     * 
     * @return コード
     */
    public final int getCode() {
        return m_nCode;
    }

    /**
     * ログ1を取得する.
     * 
     * @return ログ1
     */
    public final String getLog1() {
        return m_strLog1;
    }

    /**
     * ログ2を取得する.
     * 
     * @return ログ2
     */
    public final String getLog2() {
        return m_strLog2;
    }
}
