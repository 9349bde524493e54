package jp.co.draretro.xmlsign.dsig;

/**
 * xmlSignDSig Java 共通定義クラス
 */
public final class XmlSignConst {
    //コンストラクターでインスタンス生成を制限
    private XmlSignConst() { }

    /**
     * property file 定義
     */
    //プロパティファイル dsigConfig.properties
    public static final String DSIGCONFIG = "dsigConfig.properties";

    /**
     * ロジックで発生するエラーコード群 -100番台
     */
    //xmlSigeTaxDSigApi2未初期化エラー
    public static final int DSIG_NO_INIT_ERR = -101;
    //xmlSigeTaxDSigApi2未初期化エラー
    public static final String DSIG_NO_INIT_MSG = "xmlSigeTaxDSigApi2Initが未実施です";
    //p12CertInfo未初期化エラー
    public static final int DSIG_CERTINFO_NO_INIT_ERR = -102;
    //p12CertInfo未初期化エラー
    public static final String DSIG_CERTINFO_NO_INIT_MSG = "p12CertInfoJniInitが未実施です";
    //PINコード入力されていない
    public static final int MISS_PIN_CODE_ERR = -103;
    //ICカードリーダー無し
    public static final int MISS_IC_CARD_READER_ERR = -104;
    //PINロック
    public static final int MISS_IC_CARD_PIN_LOCK = -106;
    //未対応のICカード
    public static final int MISS_IC_CARD_UNSUPPORTED = -107;

    /**
     * プロパティファイル関連エラーコード群 -200番台
     */
    //JAR property 不明のエラー
    public static final int DSIG_PROPERTIES_MISC_ERR = -299;
    //JAR property 不明のエラー
    public static final String DSIG_PROPERTIES_MISC_MSG = "予期しないエラー:@msg";
    //JAR property default file not found
    public static final int DSIG_PROPERTIES_DEF_FILENOTFOUND_ERR = -201;
    //JAR property default file not found
    public static final String DSIG_PROPERTIES_DEF_FILENOTFOUND_MSG = "クラスパスにデフォルトの設定ファイル(@file)がありません";
    //JAR property file not found
    public static final int DSIG_PROPERTIES_FILENOTFOUND_ERR = -202;
    //JAR property file not found
    public static final String DSIG_PROPERTIES_FILENOTFOUND_MSG = "設定ファイル(@file)がありません";

    /**
     * PKCS#12認証関連エラーコード群 -300番台
     */
    //PKCS#12認証不明のエラー
    public static final int DSIG_PKCS12_MISC_ERR = -399;
    //PKCS#12認証不明のエラー
    public static final String DSIG_PKCS12_MISC_MSG = "予期しないエラー:@msg";
    //PKCS#12 file not found
    public static final int DSIG_PKCS12_FILENOTFOUND_ERR = -301;
    //PKCS#12 file not found
    public static final String DSIG_PKCS12_FILENOTFOUND_MSG = "P12ファイル(@file)はありません";
    //PKCS#12 file PIN不正
    public static final int DSIG_PKCS12_PIN_ERR = -302;
    //PKCS#12 file PIN不正
    public static final String DSIG_PKCS12_PIN_MSG = "P12ファイルPIN(@pin)が不正です";
    //PKCS#12 file 証明書ないの場合
    public static final int DSIG_PKCS12_NOCERT_ERR = -303;
    //PKCS#12 file 証明書ないの場合
    public static final String DSIG_PKCS12_NOCERT_MSG = "存在しない証明書順No(@no)です";
    //PKCS#12 file 異常
    public static final int DSIG_PKCS12_ELLEGAL_ERR = -304;
    //PKCS#12 file 異常
    public static final String DSIG_PKCS12_ELLEGAL_MSG = "Pkcs#12ファイルが異常です:@msg";

    /* 署名・検証不明のエラーコード群 -400番台 */
    //署名・検証不明のエラー
    public static final int DSIG_MISC_ERR = -499;
    //署名・検証不明のエラー
    public static final String DSIG_MISC_MSG = "予期しないエラー:@msg";
    //署名・検証入力ファイルエラー
    public static final int DSIG_FILEIO_ERR = -401;
    //署名・検証入力ファイルエラー
    public static final String DSIG_FILEIO_MSG = "署名対象ファイル(@file)エラーです";
    //署名・検証IO不明エラー
    public static final int DSIG_IOEXCEPTION_ERR = -402;
    //署名・検証IO不明エラー
    public static final String DSIG_IOEXCEPTION_MSG = "IOExceptionが発生しました:@msg";

    /**
     * 不明なエラーコード群 -999
     */
    //JAR不明エラー
    public static final int MISC_ERR = -999;
    //JAR不明エラー
    public static final String MISC_MSG = "予期しないエラー:@msg:";


}
