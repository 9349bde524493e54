package jp.co.draretro.xmlsign.dsig.verify;

/**
 * <p>
 * クラス概要：エラーの定数クラス
 * <p>
 */
public class XmlVerifyConst {
	/** SetsetTimeOutが欠損 */
	public static final int MISS_SETSETTIMEOUT_ERR = -501;
	/** SetsetTimeOutが欠損のエラーメッセージ */
	public static final String MISS_SETSETTIMEOUT_MSG = "CRL取得タイムアウトミリ秒設定に失敗しました：@data";

	/** SetkeyStore設定欠損 */
	public static final int MISS_SETKEYSTORE_ERR = -502;
	/** SetkeyStore設定欠損のエラーメッセージ */
	public static final String MISS_SETKEYSTORE_MSG = "KeyStore設定処理に失敗しました:@file/@pwd";

	/** ProxyPortが欠損 */
	public static final int MISS_SETPROXYPORT_ERR = -503;
	/** ProxyPortが欠損のエラーメッセージ */
	public static final String MISS_SETPROXYPORT_MSG = "ProxyPort設定処理に失敗しました:@data";

	/** ProxyHostが欠損 */
	public static final int MISS_SETPROXYHOST_ERR = -504;
	/** ProxyHostが欠損のエラーメッセージ */
	public static final String MISS_SETPROXYHOST_MSG = "ProxyHost設定に失敗しました:@data";

	/** Proxyが未設定 */
	public static final int MISS_NOPROXYPORT_ERR = -505;
	/** Proxyが未設定のエラーメッセージ */
	public static final String MISS_NOPROXYPORT_MSG = "ProxyPort設定がされていません";

	/** CRLOutputFolderが欠損 */
	public static final int MISS_SETCRLOUTPUTFOLDER_ERR = -506;
	/** CRLOutputFolder欠損のエラーメッセージ */
	public static final String MISS_SETCRLOUTPUTFOLDER_MSG = "取得したCRLの出力先フォルダ設定に失敗しました:@dir";

	/** ExceptionFormatが欠損 */
	public static final int MISS_SETEXCEPTIONFORMAT_ERR = -507;
	/** ExceptionFormatが欠損のエラーメッセージ */
	public static final String MISS_SETEXCEPTIONFORMAT_MSG = "延長フォーマット(@code)設定に失敗しました";

	/** RevocationModeが欠損 */
	public static final int MISS_SETREVOCATIONMODE_ERR = -508;
	/** RevocationModeが欠損のエラーメッセージ */
	public static final String MISS_SETREVOCATIONMODE_MSG = "失効検証有無設定(@code)に失敗しました";

	/** TrustedAnchorFolderが欠損 */
	public static final int MISS_ADDTAFOLDER_ERR = -509;
	/** TrustedAnchorFolderが欠損のエラーメッセージ */
	public static final String MISS_ADDTAFOLDER_MSG = "トラストアンカー設定フォルダパス登録に失敗しました：@dir";

	/** ESCertStoreFolderが欠損 */
	public static final int MISS_ADDESCERTSTOREFOLDER_ERR = -510;
	/** ESCertStoreFolderが欠損のエラーメッセージ */
	public static final String MISS_ADDESCERTSTOREFOLDER_MSG = "証明書ストア設定フォルダパス登録に失敗しました:@dir";

	/** 署名XMLファイルではない */
	public static final int NOXMLSIGFILE_ERR = -511;
	/** 署名XMLファイルではないメッセージ */
	public static final String NOXMLSIGFILE_MSG = "検証対象XMLファイル(@file)は署名XMLファイルではありません。（署名がない）";

	/** XMLファイルではない */
	public static final int NOTXMLFILE_ERR = -512;
	/** XMLファイルではないのメッセージ */
	public static final String NOTXMLFILE_MSG = "検証対象XMLファイル(@file)はXMLファイルではありません";
	
	/** 未サポートの形式 */
	public static final int NOTTYPE_ERR = -513;
	/** 未サポートの形式 */
	public static final String NOTTYPE_MSG = "未サポートの署名形式が指定されました";

	/** 予期しないエラー */
	public static final int VERIFY_MISC_ERR = -599;
	/** 予期しないエラーのエラーメッセージ */
	public static final String VERIFY_MISC_MSG = "予期しないエラー:@msg";

	/** LoadMessageFileが欠損 */
	public static final int MISS_LOADMESSAGEFILE_ERR = -514;
	/** LoadMessageFileが欠損のエラーメッセージ */
	public static final String MISS_LOADMESSAGEFILE_MSG = "エラー定義ファイル(@file)の読み込みに失敗しました";

	/** 一般異常検出：XAdESVerify失敗 */
	public static final int MISS_VERIFY_ERR = -901;
	/** 一般異常検出：XAdESVerify失敗のエラーメッセージ */
	public static final String MISS_VERIFY_MSG = "XAdESVerify処理に失敗しました:@msg";

	/** 一般異常検出：VerifyResult取得失敗 */
	public static final int MISS_GETVERIFYRESULT_ERR = -902;
	/** 一般異常検出：VerifyResult取得失敗のエラーメッセージ */
	public static final String MISS_GETVERIFYRESULT_MSG = "VerifyResultの取得に失敗しました";

	/** 一般異常検出：Certificate取得失敗 */
	public static final int MISS_GETCERTIFICATE_ERR = -903;
	/** 一般異常検出：Certificate取得失敗のエラーメッセージ */
	public static final String MISS_GETCERTIFICATE_MSG = "Certificateの取得に失敗しました:@msg";
	
	/** 一般異常検出：SetRetrieveCRLConfiguration失敗 */
    public static final int MISS_SETRETRIEVECRLCONFIGURATION_ERR = -904;
    /** 一般異常検出：SetRetrieveCRLConfiguration失敗のエラーメッセージ */
    public static final String MISS_SETRETRIEVECRLCONFIGURATION_MSG = "CRL環境設定に失敗しました";
    
    /** 一般異常検出：newDocumentBuilder失敗 */
    public static final int MISS_NEWDOCUMENTBUILDER_ERR = -905;
    /** 一般異常検出：newDocumentBuilder失敗のエラーメッセージ */
    public static final String MISS_NEWDOCUMENTBUILDER_MSG = "newDocumentBuilder処理に失敗しました:@msg";

    /** 一般異常検出：setConfiguration失敗 */
    public static final int MISS_SETCONFIGURATION_ERR = -906;
    /** 一般異常検出：setConfiguration失敗のエラーメッセージ */
    public static final String MISS_SETCONFIGURATION_MSG = "setConfiguration処理に失敗しました:@msg";
    
    /** 一般異常検出：setXMLDocument失敗 */
    public static final int MISS_SETXMLDOCUMENT_ERR = -907;
    /** 一般異常検出：setXMLDocument失敗のエラーメッセージ */
    public static final String MISS_SETXMLDOCUMENT_MSG = "setXMLDocument処理に失敗しました:@msg";
    
    /** 一般異常検出：newTransformer失敗 */
    public static final int MISS_NEWTRANSFORMER_ERR = -908;
    /** 一般異常検出：newTransformer失敗のエラーメッセージ */
    public static final String MISS_NEWTRANSFORMER_MSG = "newTransformer処理に失敗しました:@msg";
    
    /** 一般異常検出：StreamResult失敗 */
    public static final int MISS_STREAMRESULT_ERR = -909;
    /** 一般異常検出：StreamResult失敗のエラーメッセージ */
    public static final String MISS_STREAMRESULT_MSG = "StreamResult処理に失敗しました:@msg";
    
    /** 一般異常検出：FileOutputStream失敗 */
    public static final int MISS_FILEOUTPUTSTREAM_ERR = -910;
    /** 一般異常検出：FileOutputStream失敗のエラーメッセージ */
    public static final String MISS_FILEOUTPUTSTREAM_MSG = "FileOutputStream処理に失敗しました:@msg";
    
    /** 一般異常検出：fileClose失敗 */
    public static final int MISS_FILECLOSE_ERR = -911;
    /** 一般異常検出：fileClose失敗のエラーメッセージ */
    public static final String MISS_FILECLOSE_MSG = "FileOutputStream.close処理に失敗しました:@msg";
    
	/** 一般異常検出：CounterSignatureVerifyResult取得失敗 */
	public static final int MISS_GETCNTSIGNATUREVERIFYRESULT_ERR = -912;
	/** 一般異常検出：CounterSignatureVerifyResult取得失敗のエラーメッセージ */
	public static final String MISS_GETCNTSIGNATUREVERIFYRESULT_MSG = "CounterSignatureVerifyResultの取得に失敗しました";
    
    /** 一般異常検出：setSignatureFormat失敗 */
    public static final int MISS_SETSIGNATUREFORMAT_ERR = -913;
    /** 一般異常検出：setSignatureFormat失敗のエラーメッセージ */
    public static final String MISS_SETSIGNATUREFORMAT_MSG = "setSignatureFormat処理に失敗しました";
	/** 証明書なし */
	public static final int CERTINFO_NOCERT_ERR = -914;
	/** 証明書なしのエラーメッセージ */
	public static final String CERTINFO_NOCERT_MSG = "証明書が設定されていません";
	/** 予期しないエラー */
	public static final int CERTINFO_MISC_ERR = -699;
	/** 予期しないエラーのエラーメッセージ */
	public static final String CERTINFO_MISC_MSG = "予期しないエラー：@msg";
	/** その他のエラー */
	public static final int MISC_ERR = -999;

	
}
