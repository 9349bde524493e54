/*
 * Checked exception for XML signature verification that carries a numeric code and two log strings
 * instead of a message. super() gets no argument, so getMessage stays null and callers must read
 * the code and logs through the getters.
 */
package jp.co.draretro.xmlsign.dsig.verify;

/**
 * XMLデジタル署名検証例外
 */
public class XmlVerifyException extends Exception {

    /**
     * シリアルバージョンID
     */
    private static final long serialVersionUID = 4922071419618320415L;

    /**
     * コード
     */
    protected int code = -999;

    /**
     * ログ1
     */
    protected String strLog1 = "";

    /**
     * ログ2
     */
    protected String strLog2 = "";

    /**
     * コンストラクタ
     * 
     * @param code
     *                コード
     * @param strLog1
     *                ログ1
     * @param strLog2
     *                ログ2
     */
    public XmlVerifyException(int code, String strLog1, String strLog2) {
        super();
        // This is the only constructor, so it always replaces the -999 and empty-string defaults
        // with the caller's values, which may be null.
        this.code = code;
        this.strLog1 = strLog1;
        this.strLog2 = strLog2;
    }

    /**
     * コードを取得する
     * 
     * @return code コード
     */
    public final int getCode() {
        return code;
    }

    /**
     * ログ1を取得する
     * 
     * @return strLog1 ログ1
     */
    public final String getLog1() {
        return strLog1;
    }

    /**
     * ログ2を取得する
     * 
     * @return strLog2 ログ2
     */
    public final String getLog2() {
        return strLog2;
    }
}
