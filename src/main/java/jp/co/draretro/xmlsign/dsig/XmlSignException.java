/*
 * Carries a numeric error code and two log strings through the signing and verification layers.
 * Callers in this package read the first string as the failing method's name and the second as the
 * message.
 */
package jp.co.draretro.xmlsign.dsig;

/**
 * xmlSigDSig共通例外クラス
 */
public class XmlSignException extends Exception {

    /** serialVersionUID. */
    private static final long serialVersionUID = 1194852507681076506L;
    /** エラーコード */
    private int m_nCode = -999;
    /** ログ情報1 */
    private String m_strLog1 = "";
    /** ログ情報2 */
    private String m_strLog2 = "";

    /**
     * コンストラクタ
     *
     * @param code  - エラーコード
     * @param sLog1 - ログ情報1
     * @param sLog2 - ログ情報2
     */
    public XmlSignException(int code, String sLog1, String sLog2) {
        m_nCode = code;
        m_strLog1 = sLog1;
        m_strLog2 = sLog2;
    }

    /**
     * エラーコードを返す
     *
     * @return エラーコード
     */
    public final int getCode() {
        // Negative codes, grouped by hundreds in XmlSignConst, identify the failing area; for
        // example, -201 means the default config file is missing.
        return m_nCode;
    }

    /**
     * ログ情報1を返す
     *
     * @return ログ情報1
     */
    public final String getLog1() {
        return m_strLog1;
    }

    /**
     * ログ情報2を返す
     *
     * @return ログ情報2
     */
    public final String getLog2() {
        return m_strLog2;
    }
}
