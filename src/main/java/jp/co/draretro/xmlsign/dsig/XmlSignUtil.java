package jp.co.draretro.xmlsign.dsig;

import jp.co.draretro.xmlsign.dsig.tool.util.DesUtil;

/**
 * xmlSignDSig Java 共通ユーティリティクラス
 */
public final class XmlSignUtil {
    //コンストラクターでインスタンス生成を制限
    private XmlSignUtil() { }

    //設定ファイルのPIN(DefaultFilePin)を暗号化する共通鍵
    private static final String CRYPTOKEY = "DrXmlSignKey";

    /**
     * PIN暗号化用の共通鍵取得
     * @return 共通鍵
     */
    public static String getCryptokey() {
        return CRYPTOKEY;
    }

    /**
     * パスワード暗号化
     * @param pwd - 入力パスワード
     * @return 暗号化パスワード(Base64)
     */
    public static String XmlSigEncryptoPwd(String pwd) {
        return DesUtil.encrypt(getCryptokey(), pwd);
    }
}
