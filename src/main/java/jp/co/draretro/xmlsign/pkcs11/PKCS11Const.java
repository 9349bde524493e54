/*
 * Error codes shared by the IC card classes: PKCS11ProviderManager raises -105 and -101,
 * AbstractICCardAccessor turns -101 into -104 and uses -999 for removal failures, and -999 is also
 * the default code of PKCS11Exception.
 */
package jp.co.draretro.xmlsign.pkcs11;

/**
 * IC-CARDアクセスに関する定数群.
 * 
 */
public final class PKCS11Const {

    /**
     * コンストラクタ.
     * 
     */
    private PKCS11Const() {
        super();
    }

    /**
     * プロバイダ追加失敗エラー.
     * <br>プロバイダの追加に失敗しました。<br>
     */
    public static final int MISS_ADD_PROVIDER_ERR = -101;

    /**
     * 古いプロバイダの削除失敗エラー.
     * <br>古いプロバイダの削除に失敗しました。<br>
     */
    public static final int MISS_REMOVE_ADD_PROVIDER_ERR = -102;

    /**
     * ICカードのPINコード確認エラー.
     * <br>正しくないPINコードを入力されました。<br>
     */
    public static final int MISS_PIN_CODE_ERR = -103;


    /**
     * IC カードリーダ異常.
     * <br>IC カードの挿入状態を確認してください。<br>
     */
    public static final int MISS_IC_CARD_READER_ERR = -104;
    
    /**
     * プロバイダモジュールのロード失敗<br>
     * 
     */
    public static final int MISS_PROVIDER_LOAD_ERR = -105;

    /**
     * IC カードPIN ロック<br>
     * 
     */
    public static final int MISS_IC_CARD_PIN_LOCK = -106;
    
    /**
     * IC カード非対応<br>
     * 
     */
    public static final int MISS_IC_CARD_UNSUPPORTED = -107;

    /**
     * その他エラー.
     */
    public static final int MISC_ERR = -999;

    /**
     * ログの出力レベル.
     * 
     */
    public static final int xDebugLevel = 3;

}
