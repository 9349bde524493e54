/*
 * Creates XML signatures (detached or enveloped, from a PKCS#12 file), verifies signed XML and
 * encrypts passwords. It can be used through instance methods or from the command line, where the
 * first argument is a numeric function number. Each instance loads its settings once from a
 * properties file into signParamData and configures logUtil, and every entry method passes those
 * settings to a signer or verifier. Sign and verify methods first clear the shared error fields,
 * then catch library exceptions, copy the code, method and message into those fields and return
 * the code. Call getErrorInfo after the call whose failure you want to inspect.
 */
package jp.co.draretro.xmlsign.dsig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import jp.co.draretro.xmlsign.dsig.sign.EnvelopedSignatureSignerP12;
import jp.co.draretro.xmlsign.dsig.sign.InnerDetachedSignatureSignerP12;
import jp.co.draretro.xmlsign.dsig.tool.util.LogUtil;
import jp.co.draretro.xmlsign.dsig.verify.XmlVerifyBase;
import jp.co.draretro.xmlsign.dsig.verify.XmlVerifyException;

/**
 * xmlSigDSig Java 版署名・検証モジュール
 */
public class XmlSigDSigApi {

    /**
     * Filled only by readProperties during construction and passed unchanged to every signer and
     * verifier, so all calls on one instance share the same configuration.
     */
    private XmlSignParamData signParamData;             //署名・検証用パラメータ
    private LogUtil logUtil;                            //ログ出力

    //エラー情報
    private int rtncd = 0;
    /**
     * Last error reported by a sign or verify method; reset by clearErrInfo and read back by
     * getErrorInfo, with 0 meaning no error.
     */
    private int errCode = 0;
    private String errMethod = "";
    private String errMsg = "";

    /**
     * コンストラクタ
     * @throws XmlSignException - XmlSignException
     */
    public XmlSigDSigApi() throws XmlSignException {
        signParamData = new XmlSignParamData();
        logUtil = new LogUtil();
        // An empty path makes readProperties search the class path for the default config file; a
        // load failure throws, so no instance exists with unloaded settings.
        readProperties("");
    }

    /**
     * コンストラクタ
     * @param configFile - 設定ファイル(プロパティファイルのパス)
     * @throws XmlSignException - XmlSignException
     */
    public XmlSigDSigApi(String configFile) throws XmlSignException {
        signParamData = new XmlSignParamData();
        logUtil = new LogUtil();
        readProperties(configFile);
    }

    /**
     * direct execution
     * @param args - arg
     */
    public static void main(String[] args) {
        // Return code of the selected function; printed, and also written to a file when the
        // optional trailing output path is given.
        int rtncd = 0;
        try {
            // parameter1:function No
            int methodId = 0;
            try {
                // With no arguments at all, args[0] throws ArrayIndexOutOfBoundsException, which
                // reaches the generic Exception handler at the end and is printed with its
                // message.
                methodId = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                System.out.println("XmlSigeTaxDSigApi:メッソッドNoが数値ではありません");
                return;
            }

            // Function numbers: 1 detached signing, 2 enveloped signing, 3 verification, 4
            // password encryption; each case accepts one optional trailing argument naming a file
            // for the result line.
            switch (methodId) {
                case 1: {
                    //xmlSigeTaxDSigDetached
                    if ((args.length != 8) && (args.length != 9)) {
                        System.out.println("xmlSigeTaxDSigDetached:パラメータ数が間違っています");
                        return;
                    }

                    // Expected order: function number, XML file, P12 file, PIN, target tag,
                    // signature tag, output file, config file, optional result file; 8 arguments
                    // means no result file, 9 with a non-empty last one writes it.
                    String xmlFile = args[1];
                    String p12File = args[2];
                    String p12Pin = args[3];
                    String targetTag = args[4];
                    String signatureTag = args[5];
                    String outFile = args[6];
                    String configFile = args[7];

                    //クラス実体化
                    XmlSigDSigApi xmlSigeTaxDSigApi;
                    // An empty config argument selects the class-path search for the default
                    // settings file; any other value is used as a path.
                    if (configFile.equals("")) {
                        xmlSigeTaxDSigApi = new XmlSigDSigApi();
                    } else {
                        xmlSigeTaxDSigApi = new XmlSigDSigApi(configFile);
                    }
                    //callメッソッド
                    rtncd = xmlSigeTaxDSigApi.xmlSigeTaxDSigDetached(xmlFile, p12File, p12Pin, targetTag, signatureTag, outFile);

                    //リターンコード画面に表示
                    System.out.println("Rtncd=" + rtncd);

                    //リターンコードをファイル出力
                    if (args.length == 9) {
                        if (!args[8].equals("")) {
                            File xOutFile = new File(args[8]);
                            // System.setOut replaces standard output for the rest of the process,
                            // so the repeated result line and any error lines printed after it go
                            // to this file instead of the console.
                            PrintStream xPrintStream = new PrintStream(xOutFile);
                            System.setOut(xPrintStream);
                            System.out.println("Rtncd=" + rtncd);
                        }
                    }

                    // Signing methods return 0 on success and a negative code on failure, so any
                    // non-zero value triggers the error printout.
                    if (rtncd != 0) {
                        //エラー情報を画面に表示
                        System.out.println("ErrCode=" + xmlSigeTaxDSigApi.getErrorInfo());
                        System.out.println("ErrMethod=" + xmlSigeTaxDSigApi.getErrorInfo(0));
                        System.out.println("ErrMsg=" + xmlSigeTaxDSigApi.getErrorInfo(1));
                    }

                    return;
                }
                case 2: {
                    //xmlSigeTaxDSigEnveloped
                    if ((args.length != 7) && (args.length != 8)) {
                        System.out.println("xmlSigeTaxDSigEnveloped:パラメータ数が間違っています");
                        return;
                    }

                    // Same layout as function 1 without the signature tag, so the config file is
                    // args[6] and the optional result file args[7].
                    String xmlFile = args[1];
                    String p12File = args[2];
                    String p12Pin = args[3];
                    String targetTag = args[4];
                    String outFile = args[5];
                    String configFile = args[6];

                    //クラス実体化
                    XmlSigDSigApi xmlSigeTaxDSigApi;
                    if (configFile.equals("")) {
                        xmlSigeTaxDSigApi = new XmlSigDSigApi();
                    } else {
                        xmlSigeTaxDSigApi = new XmlSigDSigApi(configFile);
                    }
                    //callメッソッド
                    rtncd = xmlSigeTaxDSigApi.xmlSigeTaxDSigEnveloped(xmlFile, p12File, p12Pin, targetTag, outFile);

                    //リターンコード画面に表示
                    System.out.println("Rtncd=" + rtncd);

                    //リターンコードをファイル出力
                    if (args.length == 8) {
                        if (!args[7].equals("")) {
                            File xOutFile = new File(args[7]);
                            PrintStream xPrintStream = new PrintStream(xOutFile);
                            System.setOut(xPrintStream);
                            System.out.println("Rtncd=" + rtncd);
                        }
                    }

                    if (rtncd != 0) {
                        //エラー情報を画面に表示
                        System.out.println("ErrCode=" + xmlSigeTaxDSigApi.getErrorInfo());
                        System.out.println("ErrMethod=" + xmlSigeTaxDSigApi.getErrorInfo(0));
                        System.out.println("ErrMsg=" + xmlSigeTaxDSigApi.getErrorInfo(1));
                    }

                    return;
                }
                case 3: {
                    //xmlSigeTaxDsigVerify
                    if ((args.length != 6) && (args.length != 7)) {
                        System.out.println("xmlSigeTaxDsigVerify:パラメータ数が間違っています");
                        return;
                    }
                    // Verification takes the signed file, the result XML path, the two CRL flags
                    // ("1" enables each) and the config file; args[6] is the optional result file.
                    String xmlSigFile = args[1];
                    String xmlResultFile = args[2];
                    String referCrl = args[3];
                    String verifyCrl = args[4];
                    String configFile = args[5];

                    //クラス実体化
                    XmlSigDSigApi xmlSigeTaxDSigApi;
                    if (configFile.equals("")) {
                        xmlSigeTaxDSigApi = new XmlSigDSigApi();
                    } else {
                        xmlSigeTaxDSigApi = new XmlSigDSigApi(configFile);
                    }
                    //callメッソッド
                    rtncd = xmlSigeTaxDSigApi.xmlSigeTaxDsigVerify(xmlSigFile, xmlResultFile, referCrl, verifyCrl);

                    //リターンコード画面に表示
                    System.out.println("Rtncd=" + rtncd);

                    //リターンコードをファイル出力
                    if (args.length == 7) {
                        if (!args[6].equals("")) {
                            File xOutFile = new File(args[6]);
                            PrintStream xPrintStream = new PrintStream(xOutFile);
                            System.setOut(xPrintStream);
                            System.out.println("Rtncd=" + rtncd);
                        }
                    }

                    // Verification returns the verifier's result on success and a negative error
                    // code on exception, so errors are printed when the result is zero or below
                    // rather than whenever it is non-zero.
                    if (rtncd <= 0) {
                        //エラー情報を画面に表示
                        System.out.println("ErrCode=" + xmlSigeTaxDSigApi.getErrorInfo());
                        System.out.println("ErrMethod=" + xmlSigeTaxDSigApi.getErrorInfo(0));
                        System.out.println("ErrMsg=" + xmlSigeTaxDSigApi.getErrorInfo(1));
                    }

                    return;
                }
                case 4: {
                    //xmlSigCryptoPwd
                    if ((args.length != 3) && (args.length != 4)) {
                        System.out.println("xmlSigCryptoPwd:パラメータ数が間違っています");
                        return;
                    }

                    String orgPwd = args[1];
                    String configFile = args[2];
                    //クラス実体化
                    XmlSigDSigApi xmlSigeTaxDSigApi;
                    if (configFile.equals("")) {
                        xmlSigeTaxDSigApi = new XmlSigDSigApi();
                    } else {
                        xmlSigeTaxDSigApi = new XmlSigDSigApi(configFile);
                    }
                    //callメッソッド
                    String cryptoPwd = xmlSigeTaxDSigApi.xmlSigCryptoPwd(orgPwd);
                    //暗号化されたパースワード画面に表示
                    System.out.println("CryptoPwd=" + cryptoPwd);

                    //暗号化されたパースワードをファイル出力
                    if (args.length == 4) {
                        if (!args[3].equals("")) {
                            File xOutFile = new File(args[3]);
                            PrintStream xPrintStream = new PrintStream(xOutFile);
                            System.setOut(xPrintStream);
                            System.out.println("CryptoPwd=" + cryptoPwd);
                        }
                    }
                    return;
                }
                default:
                    // Unknown function numbers print a message and return without creating an
                    // instance.
                    System.out.println("XmlSigeTaxDSigApi:メッソッドNoが違います");
                    break;
            }
            return;
        } catch (XmlSignException ex) {
            // Reached when a constructor fails to load settings; the sign and verify methods
            // report their errors through return codes rather than throwing.
            int errCode = ex.getCode();
            String errMethod = ex.getLog1();
            String errMsg = ex.getLog2();
            System.out.println("XmlSignException発生 errCode=" + errCode + " メソッド=" + errMethod + " " + errMsg);
            return;
        } catch (Exception e) {
            // Catches everything else, such as a missing function number, a result file
            // PrintStream cannot open, or runtime failures from the called classes.
            System.out.println("Exception発生 " + e.getMessage());
            return;
        }
    }

    /**
     * プロパティファイル取得
     * @param configFile - プロパティファイル
     * @throws XmlSignException - XmlSignException
     */
    private void readProperties(String configFile)
            throws XmlSignException {
        //プロパティファイル取得
        Properties properties = new Properties();

        try {
            // Path of the properties file to open; stays empty only if the class-path search finds
            // nothing.
            String fullPath = "";
            if (configFile.equals("")) {
                String confFile = XmlSignConst.DSIGCONFIG;
                String classPath = System.getProperty("java.class.path");
                String pathSeparator = System.getProperty("path.separator");
                // Each class-path entry is treated as a directory: for "lib/a.jar:conf" with ":"
                // as separator, lib/a.jar/dsigConfig.properties is not a file and is skipped, and
                // conf/dsigConfig.properties is used if present; the first match wins.
                String[] p = classPath.split(pathSeparator);

                for (int i = 0; i < p.length; i++) {
                    File f = new File(p[i], confFile);
                    if (f.isFile()) {
                        fullPath = f.getAbsolutePath();
                        break;
                    }
                }
                if (fullPath.equals("")) {
                    throw new XmlSignException(XmlSignConst.DSIG_PROPERTIES_DEF_FILENOTFOUND_ERR,
                            "readProperties",
                            XmlSignConst.DSIG_PROPERTIES_DEF_FILENOTFOUND_MSG.replace("@file", XmlSignConst.DSIGCONFIG));
                }
            } else {
                fullPath = configFile;
            }
            // A missing explicit config file raises FileNotFoundException here, which the generic
            // handler below maps to the file-not-found error code.
            try (InputStream inputStream = new FileInputStream(fullPath)) {
                properties.load(inputStream);
            }

            //プロパティのパラメータ設定
            //ログ出力フラグ
            signParamData.setStrWritelog(properties.getProperty("WriteLog"));
            // Missing keys become empty strings so the later equals checks never see null.
            if (signParamData.getStrWritelog() == null) {
                signParamData.setStrWritelog("");
            }
            //ログパス
            signParamData.setStrLogPath(properties.getProperty("LogPath"));
            if (signParamData.getStrLogPath() == null) {
                signParamData.setStrLogPath("");
            }
            //文字コード
            signParamData.setStrCharCode(properties.getProperty("CharCode"));
            if (signParamData.getStrCharCode() == null) {
                signParamData.setStrCharCode("");
            }
            //P12ファイル設定ファイル
            signParamData.setStrP12Properties(properties.getProperty("P12Properties"));
            if (signParamData.getStrP12Properties() == null) {
                signParamData.setStrP12Properties("");
            }
            //ProxyURL
            signParamData.setStrProxyUrl(properties.getProperty("ProxyUrl"));
            if (signParamData.getStrProxyUrl() == null) {
                signParamData.setStrProxyUrl("");
            }
            //ProxyURLポート番号
            signParamData.setStrProxyPortNo(properties.getProperty("ProxyPortNo"));
            if (signParamData.getStrProxyPortNo() == null) {
                signParamData.setStrProxyPortNo("");
            }
            //ダウンロードタイムアウト値
            String downloadTimeout = properties.getProperty("DownloadTimeout");
            if (downloadTimeout == null) {
                downloadTimeout = "0";
            }
            // A non-numeric DownloadTimeout throws NumberFormatException, which the generic
            // handler reports as the miscellaneous properties error.
            signParamData.setDownloadTimeout(Integer.parseInt(downloadTimeout));
            //証明書失効リスト保存のキャッシュフォルダパス
            signParamData.setStrCrlCachePath(properties.getProperty("CrlCachePath"));
            if (signParamData.getStrCrlCachePath() == null) {
                signParamData.setStrCrlCachePath("");
            }
            //SSL有無/キーストアパス
            signParamData.setStrSSLKeyStore(properties.getProperty("SSLKeyStore"));
            if (signParamData.getStrSSLKeyStore() == null) {
                signParamData.setStrSSLKeyStore("");
            }
            //SSL/キーストアパスワード
            signParamData.setStrKeyStorePassword(properties.getProperty("KeyStorePassword"));
            if (signParamData.getStrKeyStorePassword() == null) {
                signParamData.setStrKeyStorePassword("");
            }
            // 電子証明書中間証明書ストアのフォルダパス
            signParamData.setStrEeSubCaCertStore(properties.getProperty("EeSubCaCertStore"));
            if (signParamData.getStrEeSubCaCertStore() == null) {
                signParamData.setStrEeSubCaCertStore("");
            }
            // 電子証明書認証局証明書ストアのフォルダパス
            signParamData.setStrEeTrustedCaCertStore(properties.getProperty("EeTrustedCaCertStore"));
            if (signParamData.getStrEeTrustedCaCertStore() == null) {
                signParamData.setStrEeTrustedCaCertStore("");
            }
            // 全証明書取込モードパラメータ
            signParamData.setStrAllCertificateInclude(properties.getProperty("AllCertificateInclude"));
            if (signParamData.getStrAllCertificateInclude() == null) {
                // These two flags default to "0" here and are then forced to exactly "0" or "1"
                // below.
                signParamData.setStrAllCertificateInclude("0");
            }
            //Signature/KeyInfo/X509Data/Reference用パラメータ
            signParamData.setStrkeyInfoReference(properties.getProperty("StrkeyInfoReference"));
            if (signParamData.getStrkeyInfoReference() == null) {
                signParamData.setStrkeyInfoReference("0");
            }

            //ログ出力フラグデフォルト値設定
            if (!signParamData.getStrWritelog().equals("0")) {
                // Any value other than "0", including empty, turns logging on; this also
                // guarantees the parseInt on the log mode below succeeds.
                signParamData.setStrWritelog("1");
            }
            //ダウンロードタイムアウト値のデフォルト値設定
            if (signParamData.getDownloadTimeout() == 0) {
                // Both a missing key and an explicit 0 end up as 3000.
                signParamData.setDownloadTimeout(3000);
            }
            //SSL/キーストアパスワードのデフォルト値設定
            if (signParamData.getStrKeyStorePassword().equals("")) {
                // An empty keystore password is replaced by a fixed default.
                signParamData.setStrKeyStorePassword("changeit");
            }
            // 全証明書取込モードパラメータのデフォルト値設定
            if (!signParamData.getStrAllCertificateInclude().equals("1")) {
                // Only the exact string "1" enables the mode; values such as "yes", "2" or " 1"
                // become "0".
                signParamData.setStrAllCertificateInclude("0");
            }
            //KeyInfo/X509Data/Reference作成フラグデフォルト値設定
            if (!signParamData.getStrkeyInfoReference().equals("1")) {
                signParamData.setStrkeyInfoReference("0");
            }

            // The logger is configured only after all defaults are applied, so errors raised
            // earlier in this method are logged with the logger's initial settings.
            logUtil.setLogMode(Integer.parseInt(signParamData.getStrWritelog()));
            logUtil.setLogFile(signParamData.getStrLogPath());
            logUtil.setCharCode(signParamData.getStrCharCode());

        } catch (XmlSignException ex) {
            // A failed class-path search is recorded in the error fields, logged and rethrown
            // unchanged.
            errCode = ex.getCode();
            errMethod = ex.getLog1();
            errMsg = ex.getLog2();
            logUtil.outPutLog(errMethod, errMsg);
            throw(ex);
        } catch (Exception ex) {
            errMethod = "getP12Info";
            errMsg = XmlSignConst.DSIG_PROPERTIES_MISC_MSG.replace("@msg", String.valueOf(ex.getMessage()));
            errCode = XmlSignConst.DSIG_PROPERTIES_MISC_ERR;

            // A missing file gets its own code and a message naming configFile; all other
            // exceptions keep the miscellaneous code with the exception message substituted for
            // @msg.
            if (ex instanceof FileNotFoundException) {
                errMsg = XmlSignConst.DSIG_PROPERTIES_FILENOTFOUND_MSG.replace("@file", configFile);
                errCode = XmlSignConst.DSIG_PROPERTIES_FILENOTFOUND_ERR;
            }
            logUtil.outPutLog(errMethod, errMsg);

            // Wraps every other exception so the constructors only ever throw XmlSignException.
            throw new XmlSignException(errCode, errMethod, errMsg);
        }
    }

    /**
     * エラー情報クリア
     */
    private void clearErrInfo() {
        // Called at the start of every sign and verify method so getErrorInfo never reports a
        // failure left over from an earlier call on the same instance.
        rtncd = 0;
        errCode = 0;
        errMethod = "";
        errMsg = "";
    }

    /**
     * 分離型電子署名作成エントリーメソッド(P12ファイル)
     * @param xmlFile - 署名対象のXMLファイルのパス
     * @param p12File - P12ファイルのパス
     * @param p12Pin - P12ファイルのPIN
     * @param targetTag - ID属性でのターゲット要素名
     * @param signatureTag - ID属性の%Me%場合にSignature要素名
     * @param outFile - 作成する署名済ファイルのパス
     * @return RTNCD-リターンコード
     */
    public int xmlSigeTaxDSigDetached(String xmlFile, String p12File, String p12Pin, String targetTag, String signatureTag, String outFile) {
        //エラー情報初期化
        clearErrInfo();

        try {
            // A new signer is created per call; only signParamData is shared between calls.
            InnerDetachedSignatureSignerP12 innerDetachedSignatureSignerP12 = new InnerDetachedSignatureSignerP12();
            innerDetachedSignatureSignerP12.generateSign(xmlFile, p12File, p12Pin, targetTag, signatureTag, outFile, signParamData);
            // errCode was just cleared to 0, so a normal return from generateSign yields 0.
            return errCode;
        } catch (XmlSignException ex) {
            // The exception's code, method name and message are kept for getErrorInfo and written
            // to the log, and the code is returned instead of rethrowing.
            errCode = ex.getCode();
            errMethod = ex.getLog1();
            errMsg = ex.getLog2();
            logUtil.outPutLog(errMethod, errMsg);
            return errCode;
        }
    }

    /**
     * 内包型の電子署名作成エントリーメソッド(P12ファイル)
     * @param xmlFile - 署名対象のXMLファイルのパス
     * @param p12File - P12ファイルのパス
     * @param p12Pin - P12ファイルのPIN
     * @param targetTag - ID属性でのターゲット要素名
     * @param outFile - 作成する署名済ファイルのパス
     * @return RTNCD-リターンコード
     */
    public int xmlSigeTaxDSigEnveloped(String xmlFile, String p12File, String p12Pin, String targetTag, String outFile) {
        //エラー情報初期化
        clearErrInfo();

        try {
            EnvelopedSignatureSignerP12 envelopedSignatureSignerP12 = new EnvelopedSignatureSignerP12();
            envelopedSignatureSignerP12.generateSign(xmlFile, p12File, p12Pin, targetTag, outFile, signParamData);

            return errCode;
        } catch (XmlSignException ex) {
            errCode = ex.getCode();
            errMethod = ex.getLog1();
            errMsg = ex.getLog2();
            logUtil.outPutLog(errMethod, errMsg);
            return errCode;
        }
    }

    /**
     * 検証エントリーメソッド
     * @param xmlSigFile - 検証対象のXMLファイルのパス
     * @param xmlResultFile - 検証結果XMLファイルのパス
     * @param referCrl - 失効リスト参照及び保存フラグ 1:参照保存処理を行う other:参照保存処理を行わない
     * @param verifyCrl - 失効検証フラグ 1:失効検証処理を行う other:失効検証処理を行わない
     * @return 検証結果、例外発生時はエラーコード
     */
    public int xmlSigeTaxDsigVerify(String xmlSigFile, String xmlResultFile, String referCrl, String verifyCrl) {
        //エラー情報初期化
        clearErrInfo();

        try {
            XmlVerifyBase xmlVerifyBase = new XmlVerifyBase();
            // The verifier's own result is returned as is; rtncd is stored but not read by
            // getErrorInfo.
            rtncd =  xmlVerifyBase.verifyXML(xmlSigFile, xmlResultFile, referCrl, verifyCrl, signParamData);

            return rtncd;
        } catch (XmlVerifyException ex) {
            errCode = ex.getCode();
            errMethod = ex.getLog1();
            errMsg = ex.getLog2();
            logUtil.outPutLog(errMethod, errMsg);
            // Only XmlVerifyException is turned into a return code; runtime exceptions from the
            // verifier propagate to the caller.
            return errCode;
        }
    }

    /**
     * 暗号化パスワード作成エントリーメソッド
     * @param orgPwd - 入力パスワード
     * @return 暗号化パスワード
     */
    public String xmlSigCryptoPwd(String orgPwd) {
        // Delegates directly and changes no error fields, so getErrorInfo still reflects the
        // previous sign or verify call.
        return XmlSignUtil.XmlSigEncryptoPwd(orgPwd);
    }

    /**
     * エラー情報取得メソッド(エラーコード)
     * @return エラーコード
     */
    public int getErrorInfo() {
        return errCode;
    }

    /**
     * エラー情報取得メソッド
     * @param info - 0:メソッド名、1:エラーメッセージ
     * @return メソッド名、エラーメッセージ
     */
    public String getErrorInfo(int info) {
        // Selector values other than 0 and 1 return an empty string rather than failing.
        if (info == 0) {
            return errMethod;
        } else if (info == 1) {
            return errMsg;
        }
        return "";
    }
}
