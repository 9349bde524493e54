/*
 * Verifies a signed XML file with the XAdES verifier and writes one XML report file per signature
 * found. verifyXML first parses the file to tell plain XML signatures from XAdES ones. It then
 * fills an XAdESConfiguration with certificate stores, trust anchors, revocation settings and
 * optional CRL download settings, hands the file bytes to XAdESVerifier and runs verify.
 * onlyVerifyXML turns each library result into a ResultInfo carrying a result code and messages
 * read from an XML properties file; outputUpperPart, outputCert and outputXML build a DOM per
 * signature, which is then serialized to disk. The signer certificate of the first written report
 * is kept in an instance field for getCert, and every failure surfaces as an XmlVerifyException with
 * a negative code.
 */
package jp.co.draretro.xmlsign.dsig.verify;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.co.mitsubishielectric.security.xades.XAdESCallingSequenceException;
import jp.co.mitsubishielectric.security.xades.XAdESConfigureException;
import jp.co.mitsubishielectric.security.xades.XAdESParameterException;
import jp.co.mitsubishielectric.security.xades.XAdESValidateException;
import jp.co.mitsubishielectric.security.xades.config.XAdESConfiguration;
import jp.co.mitsubishielectric.security.xades.config.XAdESRetrieveCRLConfiguration;
import jp.co.mitsubishielectric.security.xades.result.CounterSignatureVerifyResult;
import jp.co.mitsubishielectric.security.xades.result.SignatureVerifyResult;
import jp.co.mitsubishielectric.security.xades.result.VerifyResult;
import jp.co.mitsubishielectric.security.xades.result.VerifyResults;
import jp.co.mitsubishielectric.security.xades.verify.XAdESVerifier;
import jp.co.mitsubishielectric.security.xades.verify.XAdESVerifyException;
import jp.co.mitsubishielectric.xml.security.sig.XMLObject;
import jp.co.mitsubishielectric.xml.security.sig.XMLSignature;
import jp.co.mitsubishielectric.xml.security.tools.XMLSignatureFactory;
import jp.co.mitsubishielectric.xml.security.tools.XMLValidateContext;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLQualifyingProperties;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLSignedProperties;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLSignedSignatureProperties;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLSigningTime;
import jp.co.draretro.xmlsign.dsig.XmlSignParamData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * XML検証ロジック
 */
public class XmlVerifyBase {
    /**
     * メッセージ定義ファイルのファイル名
     */
    private static final String ERR_MESSAGE_PATH = "XMLDsigVerifyErr.config";

    /**
     * 成功時のメッセージ【電子署名と証明書は有効です】
     */
    private static final String SUCCESS_MESSAGE = "電子署名と証明書は有効です。";

    /**
     * 情報がない場合の文字列
     */
    private static final String NO_DATA = "情報がありません";

    /**
     * 失効検証有無设定【CRL】
     */
    private static final int REVOCATION_MODE_CRL = 1;

    /**
     * 延長フォーマット【etsi-v1.3.2】
     */
    private static final int FORMAT_ETSI_V132 = 1;

    /**
     * エラーメッセージM1
     */
    private static final String ERR_MESSAGE_M1 = "signature属性の取得に失敗しました";

    /**
     * エラーメッセージM3
     */
    private static final String ERR_MESSAGE_M3 = "未サポートの署名形式が指定されました。";

    /**
     * 署名種類定義：XMLではない
     */
    private static final int NOT_XML = 0;

    /**
     * 署名種類定義：XMLdsig（XML Signature）
     */
    private static final int XMLDSIG = 1;

    /**
     * 署名種類定義：XAdES（拡張署名のXML）
     */
    private static final int XADES = 2;

    /**
     * 検証対象のエンティティ証明書
     */
    private Certificate eeCert = null;

    public static void main(String[] args) {
    }

    /**
     * 検証処理
     *
     * @param sigXmlFile 検証対象署名データ
     * @param resultFile 検証結果ファイル
     * @param referCrl CRL取得有無型
     * @param verifyCrl 失効検証有無型
     * @param signParamData 検証パラメータ
     * @return 署名数
     * @throws XmlVerifyException
     */
    public int verifyXML(String sigXmlFile, String resultFile, String referCrl, String verifyCrl, XmlSignParamData signParamData)
            throws XmlVerifyException {
        // rtncd stays 0 unless some result has a negative code; at the end 0 is replaced by the
        // signature count, so callers get either that count or -1.
        int rtncd = 0;
        int sigSize;

        // 検証対象ファイルの種類をチェックする
        try {
            File file = new File(sigXmlFile);
            int nXMLCheck = NOT_XML; // 署名種類

            // A path that is not an existing regular file skips the type check and keeps nXMLCheck
            // at NOT_XML; reading the file further down then fails and is reported as -907.
            if (file.isFile()) // ファイルである場合
            {
                nXMLCheck = ParseFile(file);
                // ParseFile returns NOT_XML only when parsing fails, so a well-formed file without
                // any signature gets past here classified as XADES and is left for setXMLDocument
                // to reject.
                if (nXMLCheck == NOT_XML) {
                    throw new XmlVerifyException(
                            XmlVerifyConst.NOTXMLFILE_ERR,
                            "verifyXML",
                            XmlVerifyConst.NOTXMLFILE_MSG
                                    .replace("@file", sigXmlFile));
                }
            }
            // XAdESVerifierのインスタンス生成［XAdESVerifier］
            XAdESVerifier verifier = new XAdESVerifier();

            // XAdESConfigurationのインスタンス生成
            XAdESConfiguration conf = new XAdESConfiguration();

            // setXAdESConfiguration has already switched CRL download on or off in conf; its
            // return value only decides here whether a XAdESRetrieveCRLConfiguration is built and
            // attached.
            boolean referCrlValue = false;
            boolean verifyCrlValue = false;
            VerifyResults resultList = null;

            // 検証条件セットする
            referCrlValue = setXAdESConfiguration(conf, signParamData, referCrl, verifyCrl, nXMLCheck);

            // CRL-DLが「有り」の場合だけ、XAdESRetrieveCRLConfigurationをセットする
            if (referCrlValue) {
                // CRL取得条件セットする
                setCRLConfiguration(conf, signParamData);
            }

            // 失効検証有無型について、CRL検証をするかどうかboolean型変数を設定する
            // Only the exact text "1" means on; any other value is off. A null string throws
            // NullPointerException earlier, in setXAdESConfiguration, which the outer Throwable
            // handler turns into -599.
            if (verifyCrl.equals("1")) {
                verifyCrlValue = true;
            }

            // The configuration, including the CRL retrieval part, must be complete before
            // setConfiguration is called; both library exceptions are mapped to the same code
            // -906.
            try {
                // 条件設定[XAdESConfiguration]
                verifier.setConfiguration(conf);
            } catch (XAdESParameterException e) {
                throw new XmlVerifyException(
                        XmlVerifyConst.MISS_SETCONFIGURATION_ERR,
                        "verifyXML",
                        XmlVerifyConst.MISS_SETCONFIGURATION_MSG
                                .replace("@msg", e.getMessage()));
            } catch (XAdESConfigureException e) {
                throw new XmlVerifyException(
                        XmlVerifyConst.MISS_SETCONFIGURATION_ERR,
                        "verifyXML",
                        XmlVerifyConst.MISS_SETCONFIGURATION_MSG
                                .replace("@msg", e.getMessage()));
            }

            // 対象ファイル設定[XAdESVerifier]
            // 検証対象のファイルを取得する
            File fXmlData = new File(sigXmlFile);
            byte[] bXmlData = new byte[(int) fXmlData.length()]; // ByteArray
            String strBaseURL;

            // 対象ファイルを読み込む
            try {
                // The whole file is loaded into bytes because setXMLDocument takes a byte array;
                // the same bytes and base URL are passed on to onlyVerifyXML afterwards.
                try (FileInputStream fi = new FileInputStream(fXmlData)) {
                    fi.read(bXmlData);
                }

                // カレントパスを取得する
                File targetFile = new File(sigXmlFile);
                strBaseURL = new File(targetFile.getCanonicalPath())
                        .getParent();
                strBaseURL = strBaseURL.replace('\\', '/');
                strBaseURL = "file:///" + strBaseURL + "/";
                // 設定情報をセット
                verifier.setXMLDocument(bXmlData, strBaseURL);
            } catch (FileNotFoundException e) {
                throw new XmlVerifyException(
                        XmlVerifyConst.MISS_SETXMLDOCUMENT_ERR,
                        "verifyXML",
                        XmlVerifyConst.MISS_SETXMLDOCUMENT_MSG
                                .replace("@msg", e.getMessage()));

            } catch (IOException e) {
                throw new XmlVerifyException(
                        XmlVerifyConst.MISS_SETXMLDOCUMENT_ERR,
                        "verifyXML",
                        XmlVerifyConst.MISS_SETXMLDOCUMENT_MSG
                                .replace("@msg", e.getMessage()));

            } catch (XAdESParameterException e) {
                // The library's message is compared exactly with ERR_MESSAGE_M1; a match means the
                // document carries no signature and gets its own code -511, while every other
                // parameter error falls through to -907.
                if (ERR_MESSAGE_M1.equals(e.getMessage())) {
                    throw new XmlVerifyException(
                            XmlVerifyConst.NOXMLSIGFILE_ERR,
                            "verifyXML",
                            XmlVerifyConst.NOXMLSIGFILE_MSG
                                    .replace("@file", sigXmlFile));
                }

                throw new XmlVerifyException(
                        XmlVerifyConst.MISS_SETXMLDOCUMENT_ERR,
                        "verifyXML",
                        XmlVerifyConst.MISS_SETXMLDOCUMENT_MSG
                                .replace("@msg", e.getMessage()));
            } catch (XAdESValidateException e) {
                throw new XmlVerifyException(
                        XmlVerifyConst.MISS_SETXMLDOCUMENT_ERR,
                        "verifyXML",
                        XmlVerifyConst.MISS_SETXMLDOCUMENT_MSG
                                .replace("@msg", e.getMessage()));
            } catch (XAdESCallingSequenceException e) {
                throw new XmlVerifyException(
                        XmlVerifyConst.MISS_SETXMLDOCUMENT_ERR,
                        "verifyXML",
                        XmlVerifyConst.MISS_SETXMLDOCUMENT_MSG
                                .replace("@msg", e.getMessage()));
            }

            // 検証実行[XAdESVerifier]
            resultList = callVerify(verifier);

            // 検証結果の確認
            ResultInfo[] sigInfoList = onlyVerifyXML(resultList, bXmlData, strBaseURL);

            // sigInfoList has been sorted, so index i is the report position and not the library's
            // result index; getISeqNo recovers the library index for callGetVerifyResult.
            sigSize = sigInfoList.length;
            for (int i = 0; i < sigSize; i++) {
                String resFileName = null;
                // 検証結果にセットする
                // 複数の署名があると、署名ごとに検証結果を出力する
                if (i == 0) {
                    // 最初の一個
                    resFileName = resultFile;
                } else {
                    // 2個以上の場合、ファイル名＋「番号」＋“.xml”という形式になる
                    int point = resultFile.lastIndexOf("."); // 「.」
                    // Naming example: the first signature uses result.xml as given, the second
                    // becomes result2.xml, the third result3.xml; with no dot at all, report
                    // becomes report2.xml. The suffix is always .xml whatever the first file's
                    // extension.
                    if (point == -1) {
                        point = resultFile.length();
                    }
                    resFileName = resultFile.substring(0, point)
                            + Integer.toString(i + 1) + ".xml";
                }
                // 同じファイルが上書きするため、一回削除してから新パスのファイルを作る
                File resultXmlFile = new File(resFileName);
                // Any existing report at the path is deleted first so no content from an earlier
                // run can remain there.
                if (resultXmlFile.exists()) {
                    resultXmlFile.delete();
                }

                // 署名が正しいかどうか判断する
                VerifyResult result = null;
                SignatureVerifyResult signatureResult = null;

                // Only a negative code skips the report. onlyVerifyXML sets 0 on success and 2
                // when a check failed while the code was still -9999, so failed signatures still
                // get a report marked failure.
                if (sigInfoList[i].getresultCode() >= 0) {
                    // 正しい場合
                    // 結果の取得[VerifyResult][検証結果配列の内容を1つずつ移す]
                    result = callGetVerifyResult(
                            sigInfoList[i].getISeqNo() - 1, resultList);

                    // 署名検証の結果を取得する［SignatureVerifyResult］
                    signatureResult = callGetSignatureVerifyResult(result);

                    // A fresh empty Document is built for every signature, so each report file
                    // holds exactly one XMLVerify-Report root.
                    DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder docbuilder = null;

                    try {
                        docbuilder = dbfactory.newDocumentBuilder();
                    } catch (ParserConfigurationException e) {
                        throw new XmlVerifyException(
                                XmlVerifyConst.MISS_NEWDOCUMENTBUILDER_ERR,
                                "verifyXML",
                                XmlVerifyConst.MISS_NEWDOCUMENTBUILDER_MSG
                                        .replace("@msg", e.getMessage()));
                    }

                    Document document = docbuilder.newDocument();

                    // 検証結果の上部表示項目の出力
                    // パラメータのファイル名と証明書チェーンと署名を出力する
                    Element root = outputUpperPart(document, sigXmlFile,
                            verifyCrlValue, result, signatureResult,
                            sigInfoList[i]);

                    // outputCert appends the certificate chain under the root returned by
                    // outputUpperPart, so the summary items always precede the certificate items.
                    outputCert(document, signatureResult, root);

                    // 外部に渡されるエンティティ証明書を設定します。
                    if (i == 0) {
                        // eeCert belongs to this instance; it is set only for report position 0 and
                        // only when that report is written, otherwise it keeps the value from an
                        // earlier call.
                        eeCert = signatureResult.getCertificate(0);
                    }

                    // ファイルを出力する
                    TransformerFactory tfactory = TransformerFactory
                            .newInstance();
                    Transformer transformer = null;
                    StreamResult srTarget = null;
                    FileOutputStream osTarget = null;

                    try {
                        // The DOM is serialized with UTF-8 declared as its encoding;
                        // configuration, transform and file-open failures each get their own code,
                        // -908, -909 and -910.
                        transformer = tfactory.newTransformer();
                        // Set output encoding to UTF-8
                        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                        osTarget = new FileOutputStream(resFileName);
                        srTarget = new StreamResult(osTarget);
                        transformer.transform(new DOMSource(document),
                                srTarget);
                    } catch (TransformerConfigurationException e) {
                        throw new XmlVerifyException(
                                XmlVerifyConst.MISS_NEWTRANSFORMER_ERR,
                                "verifyXML",
                                XmlVerifyConst.MISS_NEWTRANSFORMER_MSG
                                        .replace("@msg", e.getMessage()));
                    } catch (TransformerException e) {
                        throw new XmlVerifyException(
                                XmlVerifyConst.MISS_STREAMRESULT_ERR,
                                "verifyXML",
                                XmlVerifyConst.MISS_STREAMRESULT_MSG
                                        .replace("@msg", e.getMessage()));
                    } catch (FileNotFoundException e) {
                        throw new XmlVerifyException(
                                XmlVerifyConst.MISS_FILEOUTPUTSTREAM_ERR,
                                "verifyXML",
                                XmlVerifyConst.MISS_FILEOUTPUTSTREAM_MSG
                                        .replace("@msg", e.getMessage()));
                    } finally {
                        // srTarget is non-null only once the FileOutputStream has opened, so the
                        // stream is closed exactly when it exists; a failing close becomes -911.
                        if (srTarget != null) {
                            try {
                                osTarget.close();
                            } catch (IOException e) {
                                throw new XmlVerifyException(
                                        XmlVerifyConst.MISS_FILECLOSE_ERR,
                                        "verifyXML",
                                        XmlVerifyConst.MISS_FILECLOSE_MSG
                                                .replace("@msg", e.getMessage()));
                            }
                        }
                    }
                }
                // 署名が正しくない場合
                else {
                    // A negative code marks the whole call as failed, but the loop goes on so
                    // later signatures still get their reports.
                    rtncd = -1;
                }
            }
        } catch (XmlVerifyException e) {
            // XmlVerifyException passes through with its own code; anything else, including
            // runtime errors such as a failed certificate cast, becomes -599 with the original
            // message.
            throw e;
        } catch (Throwable e) {
            throw new XmlVerifyException(
                    XmlVerifyConst.VERIFY_MISC_ERR,
                    "verifyXML",
                    XmlVerifyConst.VERIFY_MISC_MSG
                            .replace("@msg", String.valueOf(e.getMessage())));
        }

        // 戻り値の設定(処理結果)
        if (rtncd == 0) // 戻り値==0:正常の場合
        {
            // Example: three signatures whose codes are all 0 or 2 return 3; if any of them had a
            // negative code the method returns -1 instead.
            rtncd = sigSize; // 戻り値=検出した署名件数
        }
        return rtncd;
    }

    /**
     * エンティティ証明書を取得します。
     * @return 最初署名の署名エンティティ証明書を取得します。
     */
    public Certificate getCert() {
        // Returns what the last verifyXML call on this instance stored, or null if none has stored
        // anything.
        return eeCert;
    }

    /**
     * 証明書ストア設定フォルダパス登録
     *
     * @param conf
     *            検証条件
     * @param addEsCertstore
     *            証明書ストア設定フォルダパス
     * @throws XmlVerifyException
     */
    private void callAddESCertStoreFolder(XAdESConfiguration conf, String addEsCertstore)
            throws XmlVerifyException {
        try {
            // The same folder is registered both as the signer certificate store and as the TSA
            // certificate store, so timestamp chains can be built from it too; a rejection by
            // either call becomes -510.
            conf.addESCertStoreFolder(addEsCertstore);
            conf.addTSACertStoreFolder(addEsCertstore);
        } catch (XAdESParameterException e) {
            throw new XmlVerifyException(
                    XmlVerifyConst.MISS_ADDESCERTSTOREFOLDER_ERR,
                    "callAddESCertStoreFolder",
                    XmlVerifyConst.MISS_ADDESCERTSTOREFOLDER_MSG
                            .replace("@dir", addEsCertstore));
        }
    }

    /**
     * トラストアンカー設定フォルダパス登録
     *
     * @param conf
     *            検証条件
     * @param addTrustedCertstore
     *            トラストアンカー設定フォルダパス
     * @throws XmlVerifyException
     */
    private void callAddTrustAnchorFolder(XAdESConfiguration conf, String addTrustedCertstore)
            throws XmlVerifyException {
        try {
            // A folder rejected by the library yields -509 with the path in the message.
            conf.addTrustAnchorFolder(addTrustedCertstore);
        } catch (XAdESParameterException e) {
            throw new XmlVerifyException(
                    XmlVerifyConst.MISS_ADDTAFOLDER_ERR,
                    "callAddTrustAnchorFolder",
                    XmlVerifyConst.MISS_ADDTAFOLDER_MSG
                            .replace("@dir", addTrustedCertstore));
        }
    }

    /**
     * 失効検証有無設定
     *
     * @param conf
     *            検証条件
     * @param nCrl
     *            失効検証有無型
     * @throws XmlVerifyException
     */
    private void callSetVerifyRevocationMode(XAdESConfiguration conf, int nCrl)
            throws XmlVerifyException {
        try {
            // setXAdESConfiguration always passes REVOCATION_MODE_CRL here; a value rejected by
            // the library yields -508.
            conf.setVerifyRevocationMode(nCrl);
        } catch (XAdESParameterException e) {
            throw new XmlVerifyException(
                    XmlVerifyConst.MISS_SETREVOCATIONMODE_ERR,
                    "callSetVerifyRevocationMode",
                    XmlVerifyConst.MISS_SETREVOCATIONMODE_MSG
                            .replace("@code", Integer.toString(nCrl)));
        }
    }

    /**
     * 延長フォーマット設定
     *
     * @param conf
     *            検証条件
     * @param Format
     *            延長フォーマット
     * @throws XmlVerifyException
     */
    private void callSetExtensionFormat(XAdESConfiguration conf, int Format)
            throws XmlVerifyException {
        try {
            // setXAdESConfiguration always passes FORMAT_ETSI_V132 here; a value rejected by the
            // library yields -507.
            conf.setExtensionFormat(Format);
        } catch (XAdESParameterException e) {
            throw new XmlVerifyException(
                    XmlVerifyConst.MISS_SETEXCEPTIONFORMAT_ERR,
                    "callSetExtensionFormat",
                    XmlVerifyConst.MISS_SETEXCEPTIONFORMAT_MSG
                            .replace("@code", Integer.toString(Format)));
        }
    }

    /**
     * CRL検証実施設定
     *
     * @param conf
     *            検証条件
     * @param verifyCrlValue
     *            失効検証有りの場合「True」。失効検証無の場合「false」
     */
    private void callSetCRLVerify(XAdESConfiguration conf, boolean verifyCrlValue) {
        // Decides whether CRLs are checked at all; unlike the other setters this call declares no
        // library exception, so nothing is mapped.
        conf.setCRLVerify(verifyCrlValue);
    }

    /**
     * CRL DL実施設定
     *
     * @param conf
     *            検証条件
     * @param referCrlValue
     *            CRL-DLが「有り」の場合「True」。CRL-DLが「無し」の場合「false」
     * @throws XmlVerifyException
     */
    private void callSetCRLDownload(XAdESConfiguration conf, boolean referCrlValue)
            throws XmlVerifyException {
        // The download flag and the downloader switch always receive the same value, so CRL
        // download is either fully on or fully off.
        conf.setCRLDownload(referCrlValue);
        conf.setEnableCRLDownloader(referCrlValue);
    }

    /**
     * 取得CRL出力先フォルダ設定
     *
     * @param crlConf
     *            CRL取得関連条件
     * @param crlCachePath
     *            取得CRL出力先フォルダ
     * @throws XmlVerifyException
     */
    private void callSetCRLOutputFolder(XAdESRetrieveCRLConfiguration crlConf, String crlCachePath)
            throws XmlVerifyException {
        try {
            // The folder comes from getStrCrlCachePath, the same folder setXAdESConfiguration adds
            // as a certificate store when revocation checking is on; a rejection yields -506.
            crlConf.setCRLOutputFolder(crlCachePath);
        } catch (XAdESParameterException e) {
            throw new XmlVerifyException(
                    XmlVerifyConst.MISS_SETCRLOUTPUTFOLDER_ERR,
                    "callSetCRLOutputFolder",
                    XmlVerifyConst.MISS_SETCRLOUTPUTFOLDER_MSG
                            .replace("@dir", crlCachePath));
        }
    }

    /**
     * プロキシ設定有無設定
     *
     * @param crlConf
     *            CRL取得関連条件
     * @param useProxy
     *            プロキシ設定有無型
     */
    private void callSetUseProxy(XAdESRetrieveCRLConfiguration crlConf, boolean useProxy) {
        crlConf.setUseProxy(useProxy);
    }

    /**
     * プロキシアドレス登録
     *
     * @param crlConf
     *            CRL取得関連条件
     * @param proxyAddress
     *            プロキシアドレス
     * @throws XmlVerifyException
     */
    private void callSetProxyHost(XAdESRetrieveCRLConfiguration crlConf, String proxyAddress)
            throws XmlVerifyException {
        try {
            // A rejected proxy host yields -504 with the value in the message.
            crlConf.setProxyHost(proxyAddress);
        } catch (XAdESParameterException e) {
            throw new XmlVerifyException(
                    XmlVerifyConst.MISS_SETPROXYHOST_ERR,
                    "callSetProxyHost",
                    XmlVerifyConst.MISS_SETPROXYHOST_MSG
                            .replace("@data", proxyAddress));
        }
    }

    /**
     * プロキシポート登録
     *
     * @param crlConf
     *            CRL取得関連条件
     * @param proxyPortNo
     *            プロキシポート
     * @throws XmlVerifyException
     */
    private void callSetProxyPort(XAdESRetrieveCRLConfiguration crlConf, String proxyPortNo)
            throws XmlVerifyException {
        try {
            // The port is passed through as the caller's string, unconverted; a rejected value
            // yields -503.
            crlConf.setProxyPort(proxyPortNo);
        } catch (XAdESParameterException e) {
            throw new XmlVerifyException(
                    XmlVerifyConst.MISS_SETPROXYPORT_ERR,
                    "callSetProxyPort",
                    XmlVerifyConst.MISS_SETPROXYPORT_MSG
                            .replace("@data", proxyPortNo));
        }
    }

    /**
     * KeyStoreファイル登録
     *
     * @param crlConf
     *            CRL取得関連条件
     * @param sslKeystore
     *            KeyStoreファイル
     * @param keyStorePassword
     *            KeyStoreパスワード
     * @throws XmlVerifyException
     */
    private void callSetSSLKeyStore(XAdESRetrieveCRLConfiguration crlConf, String sslKeystore,
            String keyStorePassword) throws XmlVerifyException {
        try {
            // Applied in every CRL setup, with or without a proxy; a rejection yields -502.
            crlConf.setSSLKeyStore(sslKeystore, keyStorePassword);
        } catch (XAdESParameterException e) {
            throw new XmlVerifyException(
                    XmlVerifyConst.MISS_SETKEYSTORE_ERR,
                    "callSetSSLKeyStore",
                    XmlVerifyConst.MISS_SETKEYSTORE_MSG
                            .replace("@file", sslKeystore)
                            .replace("@pwd", "****"));
        }

    }

    /**
     * CRL取得タイムアウトミリ秒設定
     *
     * @param crlConf
     *            CRL取得関連条件
     * @param downloadTimeout
     *            CRL取得タイムアウトミリ秒
     * @throws XmlVerifyException
     */
    private void callSetTimeOut(XAdESRetrieveCRLConfiguration crlConf, int downloadTimeout)
            throws XmlVerifyException {
        try {
            // The timeout is in milliseconds, as taken from getDownloadTimeout; a rejection yields
            // -501.
            crlConf.setTimeOut(downloadTimeout);
        } catch (XAdESParameterException e) {
            throw new XmlVerifyException(
                    XmlVerifyConst.MISS_SETSETTIMEOUT_ERR,
                    "callSetTimeOut",
                    XmlVerifyConst.MISS_SETSETTIMEOUT_MSG
                            .replace("@data", Integer.toString(downloadTimeout)));
        }
    }

    /**
     * CRL取得関連条件設定
     *
     * @param conf
     *            検証条件
     * @param crlConf
     *            CRL取得関連条件
     * @throws XmlVerifyException
     */
    private void callsetRetrieveCRLConfiguration(XAdESConfiguration conf,
            XAdESRetrieveCRLConfiguration crlConf)
            throws XmlVerifyException {
        try {
            // Attaches the finished CRL settings to the main configuration, so it has to be the
            // last step of setCRLConfiguration after every field of crlConf is set.
            conf.setRetrieveCRLConfiguration(crlConf);
        } catch (XAdESParameterException e) {
            throw new XmlVerifyException(
                    XmlVerifyConst.MISS_SETRETRIEVECRLCONFIGURATION_ERR,
                    "callsetRetrieveCRLConfiguration",
                    XmlVerifyConst.MISS_SETRETRIEVECRLCONFIGURATION_MSG);
        }
    }

    /**
     * 検証実行
     *
     * @param verifier
     *            verifierクラス
     * @return 検証結果配列
     * @throws XmlVerifyException
     */
    private VerifyResults callVerify(XAdESVerifier verifier)
            throws XmlVerifyException {
        VerifyResults resultList = null;
        try {
            // A verify failure usually wraps the real cause, so the cause's message is what gets
            // compared with ERR_MESSAGE_M3 to pick the unsupported-format code -513.
            resultList = verifier.verify();
        } catch (XAdESVerifyException e) {
            Throwable ee = e.getCause();
            // When there is no cause or the cause is itself a XAdESVerifyException, the outer
            // exception's message is compared and reported instead of the cause's.
            if (ee == null || ee instanceof XAdESVerifyException) {
                if (ERR_MESSAGE_M3.equals(e.getMessage())) {
                    throw new XmlVerifyException(
                            XmlVerifyConst.NOTTYPE_ERR,
                            "callVerify",
                            XmlVerifyConst.NOTTYPE_MSG);

                }
                throw new XmlVerifyException(
                        XmlVerifyConst.MISS_VERIFY_ERR,
                        "callVerify",
                        XmlVerifyConst.MISS_VERIFY_MSG
                                .replace("@msg", e.getMessage()));
            }
            if (ERR_MESSAGE_M3.equals(ee.getMessage())) {
                throw new XmlVerifyException(
                        XmlVerifyConst.NOTTYPE_ERR,
                        "callVerify",
                        XmlVerifyConst.NOTTYPE_MSG);

            }
            throw new XmlVerifyException(
                    XmlVerifyConst.MISS_VERIFY_ERR,
                    "callVerify",
                    XmlVerifyConst.MISS_VERIFY_MSG
                            .replace("@msg", ee.getMessage()));
        } catch (Exception ex) {
            // Any other exception raised by verify becomes -599.
            throw new XmlVerifyException(
                    XmlVerifyConst.VERIFY_MISC_ERR,
                    "callVerify",
                    XmlVerifyConst.VERIFY_MISC_MSG
                            .replace("@msg", String.valueOf(ex.getMessage())));
        }

        return resultList;
    }

    /**
     * 結果の取得[VerifyResult]
     *
     * @param nIndex
     *            検証結果配列のインデックス
     * @param resultList
     *            結果の取得
     * @return VerifyResult
     * @throws XmlVerifyException
     */
    private VerifyResult callGetVerifyResult(int nIndex, VerifyResults resultList)
            throws XmlVerifyException {
        VerifyResult result = null;
        try {
            // nIndex is zero based; verifyXML passes getISeqNo() - 1 because sequence numbers
            // start at 1.
            result = resultList.getVerifyResult(nIndex);
        } catch (XAdESParameterException e) {
            throw new XmlVerifyException(
                    XmlVerifyConst.MISS_GETVERIFYRESULT_ERR,
                    "callGetVerifyResult",
                    XmlVerifyConst.MISS_GETVERIFYRESULT_MSG);
        }
        return result;
    }

    /**
     * 署名検証の結果を取得する［SignatureVerifyResult］
     *
     * @param result
     *            VerifyResult
     * @return SignatureVerifyResult
     */
    private SignatureVerifyResult callGetSignatureVerifyResult(VerifyResult result) {
        return result.getSignatureVerifyResult();
    }

    /**
     * 検証日時取得
     *
     * @param signatureResult
     *            署名検証の結果
     * @return 検証日時
     */
    private Calendar callGetValidationDate(SignatureVerifyResult signatureResult) {
        // The returned Calendar feeds the VerifyTime item of each report.
        return signatureResult.getValidationDate();
    }

    private Certificate callGetCertificate(int nIndex, SignatureVerifyResult signatureResult)
            throws XmlVerifyException {
        Certificate cert = null;
        try {
            // Index 0 is the signer certificate; outputCert walks the indexes from 0 up to
            // countCertificate.
            cert = signatureResult.getCertificate(nIndex);
        } catch (XAdESParameterException e) {
            throw new XmlVerifyException(
                    XmlVerifyConst.MISS_GETCERTIFICATE_ERR,
                    "callGetCertificate",
                    XmlVerifyConst.MISS_GETCERTIFICATE_MSG
                            .replace("@msg", e.getMessage()));
        }
        return cert;
    }

    /**
     * 発行先DN取得
     *
     * @param hci
     *            証明書情報クラス
     * @return 発行先DN
     * @throws XmlVerifyException
     */
    private String callGetOwnerDN(CertInfo hci) throws XmlVerifyException {
        String strOwnerDN = "";
        try {
            // These CertInfo wrappers add no handling of their own; an XmlVerifyException from
            // CertInfo is rethrown unchanged to the report writer.
            strOwnerDN = hci.getOwnerDN();
        } catch (XmlVerifyException e) {
            throw e;
        }
        return strOwnerDN;
    }

    /**
     * 発行者DN取得
     *
     * @param hci
     *            証明書情報クラス
     * @return 発行者DN
     * @throws XmlVerifyException
     */
    private String callGetIssuerDN(CertInfo hci) throws XmlVerifyException {
        String strIssuerDN = "";
        try {
            strIssuerDN = hci.getIssuerDN();
        } catch (XmlVerifyException e) {
            throw e;
        }
        return strIssuerDN;
    }

    /**
     * 証明書シリアル番号取得
     *
     * @param hci
     *            証明書情報クラス
     * @return 証明書シリアル番号
     * @throws XmlVerifyException
     */
    private String callGetSerialNo(CertInfo hci) throws XmlVerifyException {
        String strSerialNo = "";
        try {
            strSerialNo = hci.getSerialNo();
        } catch (XmlVerifyException e) {
            throw e;
        }
        return strSerialNo;
    }

    /**
     * 鍵使用目的配列取得
     *
     * @param hci
     *            証明書情報クラス
     * @return 鍵使用目的配列
     * @throws XmlVerifyException
     */
    private String[] callGetKeyUsage(CertInfo hci) throws XmlVerifyException {
        String[] strArrKeyUsage = null;
        try {
            // May yield null; outputCert then writes no KeyUsage element for that certificate.
            strArrKeyUsage = hci.getKeyUsage();
        } catch (XmlVerifyException e) {
            throw e;
        }
        return strArrKeyUsage;
    }

    /**
     * 証明書有効期間（開始）取得
     *
     * @param hci
     *            証明書情報クラス
     * @return 証明書有効期間（開始）
     * @throws XmlVerifyException
     */
    private String callGetValidityNB(CertInfo hci) throws XmlVerifyException {
        String strValidityNB = "";
        try {
            strValidityNB = hci.getValidityNB();
        } catch (XmlVerifyException e) {
            throw e;
        }
        return strValidityNB;
    }

    /**
     * 証明書有効期間（終了）取得
     *
     * @param hci
     *            証明書情報クラス
     * @return 証明書有効期間（終了）
     * @throws XmlVerifyException
     */
    private String callGetValidityNA(CertInfo hci) throws XmlVerifyException {
        String strValidityNA = "";
        try {
            strValidityNA = hci.getValidityNA();
        } catch (XmlVerifyException e) {
            throw e;
        }
        return strValidityNA;
    }

    /**
     * 入力パラメータ（文字列）が数字であるかないかチェックする
     *
     * @param strNumber
     *            文字列
     * @return true:数字である false:数字ではない
     */
    private boolean isNumeric(String strNumber) {
        // Each character is matched alone against a single ASCII digit, so "0123" is numeric and
        // "12a" is not; an empty string returns true because the loop never runs.
        int count = strNumber.length();
        for (int i = 0; i < count; i++) {
            if (!Pattern.matches("[0-9]", strNumber.substring(i, i + 1))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 入力パラメータ（ディレクトリ）がディレクトリであるかないかチェックする
     *
     * @param strDir
     *            文字列
     * @return true:ディレクトリである false:ディレクトリではない
     */
    private boolean checkDirectory(String strDir) {
        File file = new File(strDir);
        // True only for a path that exists and is a directory; a missing path or a regular file
        // gives false.
        if (!file.exists()) {
            return false;
        }

        if (!file.isDirectory()) {
            return false;
        }
        return true;
    }

    /**
     * 入力パラメータ（ファイルパス）の親フォルダが存在し、ディレクトリではないかチェックする
     *
     * @param strFile
     *            文字列
     * @return true:ファイルパスとして有効 false:無効
     */
    private boolean checkFile(String strFile) {
        File logFile = new File(strFile);

        // The parent folder must exist and the path itself must not be a directory; the file
        // itself does not have to exist yet.
        if (!logFile.getParentFile().exists()) {
            return false;
        }

        if (logFile.isDirectory()) {
            return false;
        }
        return true;
    }

    /**
     * XMLファイルを出力する
     *
     * @param strElem
     *            エレメント
     * @param strText
     *            テキスト
     * @param document
     *            documentクラス
     * @param root
     *            ルートエレメント
     */
    private void outputXML(String strElem, String strText, Document document,
            Element root) {
        Element elem = null;
        Text textnode = null;

        // エレメントを生成する
        elem = document.createElement(strElem);
        // The element is attached to root before its text is created; null or empty text is
        // replaced by NO_DATA, so no element written through this method is left empty.
        root.appendChild(elem);

        String sWorkText = strText;

        if (sWorkText == null || sWorkText.length() == 0) {
            sWorkText = NO_DATA;
        }

        // テキストを生成する
        textnode = document.createTextNode(sWorkText);
        elem.appendChild(textnode);
    }

    /**
     * XMLファイルを出力する
     *
     * @param strElem
     *            エレメント
     * @param document
     *            documentクラス
     * @param root
     *            ルートエレメント
     * @return ルートエレメント
     */
    private Element outputXMLroot(String strElem, Document document,
            Element root) {
        // エレメントを生成する
        Element elem = document.createElement(strElem);
        // Returns the new child so callers can nest items under it, as outputCert does for each
        // certificate.
        root.appendChild(elem);
        return elem;
    }

    /**
     * CRL取得関連の条件をセットする
     *
     * @param conf
     *            検証条件
     * @param signParamData
     *            検証パラメータ
     * @throws XmlVerifyException
     */
    private void setCRLConfiguration(XAdESConfiguration conf, XmlSignParamData signParamData)
            throws XmlVerifyException {
        // A new retrieval configuration is built on every call and only attached to conf as the
        // final step.
        XAdESRetrieveCRLConfiguration crlConf = new XAdESRetrieveCRLConfiguration();
        boolean useProxy = false;

        // A proxy is used only when a non-null, non-empty proxy URL is given.
        if (signParamData.getStrProxyUrl() != null
                && !signParamData.getStrProxyUrl().equals("")) {
            useProxy = true;
        }

        try {
            callSetCRLOutputFolder(crlConf, signParamData.getStrCrlCachePath());

            callSetUseProxy(crlConf, useProxy);

            if (useProxy) {
                // プロキシサーバーポート番号が設定されていません
                if (signParamData.getStrProxyPortNo() == null
                        || signParamData.getStrProxyPortNo().equals("")) {
                    // A proxy URL without a port stops the setup with -505 before any proxy value
                    // is applied.
                    throw new XmlVerifyException(
                            XmlVerifyConst.MISS_NOPROXYPORT_ERR,
                            "setCRLConfiguration",
                            XmlVerifyConst.MISS_NOPROXYPORT_MSG);
                }

                callSetProxyHost(crlConf, signParamData.getStrProxyUrl());
                callSetProxyPort(crlConf, signParamData.getStrProxyPortNo());
            }

            // KeyStore and timeout are applied whether or not a proxy is used.
            callSetSSLKeyStore(crlConf, signParamData.getStrSSLKeyStore(),
                    signParamData.getStrKeyStorePassword());
            callSetTimeOut(crlConf, signParamData.getDownloadTimeout());

            callsetRetrieveCRLConfiguration(conf, crlConf);
        } catch (XmlVerifyException e) {
            throw e;
        }
    }

    /**
     * その他、検証用条件をセットする
     *
     * @param conf
     *            検証条件
     * @param signParamData
     *            検証パラメータ
     * @param referCrl
     *            CRL取得有無型
     * @param verifyCrl
     *            失効検証有無型
     * @param nXMLCheck
     *            署名種類
     * @return boolean型のCRL取得有無
     * @throws XmlVerifyException
     */
    private boolean setXAdESConfiguration(XAdESConfiguration conf, XmlSignParamData signParamData,
            String referCrl, String verifyCrl, int nXMLCheck) throws XmlVerifyException {
        try {
            {
                // 証明書ストア設定フォルダパス登録
                callAddESCertStoreFolder(conf,
                        signParamData.getStrEeSubCaCertStore());

                // When revocation checking is on, the CRL cache folder is registered as an extra
                // certificate and TSA store, alongside the EE and sub-CA store added just above.
                if (verifyCrl.equals("1")) {
                    // 証明書ストア設定フォルダパス登録
                    callAddESCertStoreFolder(conf,
                            signParamData.getStrCrlCachePath());
                }

                // トラストアンカー設定フォルダパス登録
                callAddTrustAnchorFolder(conf,
                        signParamData.getStrEeTrustedCaCertStore());

                // 失効検証有無
                callSetVerifyRevocationMode(conf, REVOCATION_MODE_CRL);

                // 延長フォーマット
                callSetExtensionFormat(conf, FORMAT_ETSI_V132);

                // CRL取得有無型
                boolean referCrlValue = false;

                // referCrl, like verifyCrl, counts as on only when it is exactly "1".
                if (referCrl.equals("1")) {
                    referCrlValue = true;
                }

                // CRL DL実施設定
                callSetCRLDownload(conf, referCrlValue);

                // CRL検証実施設定
                boolean fVerifyCRL = false;
                if (verifyCrl.equals("1")) {
                    fVerifyCRL = true;
                }
                callSetCRLVerify(conf, fVerifyCRL);

                // Signature format 2 is set only for files ParseFile classified as plain XML
                // signatures; XAdES files and paths that skipped the type check keep the library's
                // own setting.
                if (nXMLCheck == XMLDSIG) // XML署名（XMLdsig）の場合のみ
                {
                    // 署名形式設定
                    callSetSignatureFormat(conf);
                }

                // verifyXML uses this value to decide whether setCRLConfiguration runs.
                return referCrlValue;
            }
        } catch (XmlVerifyException e) {
            throw e;
        }
    }

    /**
     * 検証結果の上部表示項目の出力
     *
     * @param document
     *            documentクラス
     * @param tagetFile
     *            ファイルパス
     * @param verifyCrlValue
     *            失効検証有無型
     * @param result
     *            VerifyResult
     * @param signatureResult
     *            署名検証の結果
     * @param siginfodata
     *            結果情報配列のオブジェクト
     * @return エレメント
     * @throws XmlVerifyException
     */
    private Element outputUpperPart(Document document, String tagetFile, boolean verifyCrlValue,
            VerifyResult result, SignatureVerifyResult signatureResult, ResultInfo siginfodata)
            throws XmlVerifyException {
        String strOutputText;
        // エレメントを生成しXMLファイルに出力する
        Element root = document.createElement("XMLVerify-Report");
        // The report root is attached to the document here, so this must be called once per fresh
        // Document and before outputCert.
        document.appendChild(root);

        // 検証日時
        Calendar calendar = callGetValidationDate(signatureResult);

        // The date and time fields are formatted in UTC+9 to match the +09:00 in the pattern; a
        // validation at 01:05:30 UTC prints its time part as T10:05:30+09:00.
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+09:00");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+09:00"));
        strOutputText = sdf.format(date);

        outputXML("VerifyTime", strOutputText, document, root);

        // ファイル名
        File targetFile = new File(tagetFile);
        // Only the file's name goes into the report, without its folder.
        strOutputText = targetFile.getName();
        outputXML("FileName", strOutputText, document, root);

        // 検証結果：正常の場合「success」、警告の場合「warning」、異常情報がある場合「failure」を出力する
        if (siginfodata.getresultCode() == 0) {
            strOutputText = "success";
        }
        else if (siginfodata.getresultCode() == 1) {
            strOutputText = "warning";
        } else {
            strOutputText = "failure";
        }

        outputXML("VerifyResult", strOutputText, document, root);

        // CRL検証有無("失効確認を行わない"の場合、「off」出力し、"失効確認を行う"の場合、「on」出力する)
        if (!verifyCrlValue) {
            // Reflects the caller's verifyCrl flag as passed to verifyXML, not what the library
            // actually checked.
            strOutputText = "off";
        } else {
            strOutputText = "on";
        }

        outputXML("CrlVerify", strOutputText, document, root);

        // 検証結果の詳細
        // 署名検証の成否
        if (siginfodata.getresultCode() == 0) {
            // For any non-zero code the message list filled by PropertiesLoad is written; when it
            // is empty, outputXML writes NO_DATA instead.
            strOutputText = SUCCESS_MESSAGE; // 「電子署名と証明書は有効です。」
        } else {
            // 署名検証のメッセージリスト
            strOutputText = siginfodata.getMessageList().toString();
        }

        outputXML("Message", strOutputText, document, root);
        return root;
    }

    /**
     * 発行者、発行先を出力する
     *
     * @param document
     *            documentクラス
     * @param signatureResult
     *            署名検証の結果
     * @param root
     *            エレメント
     */
    private void outputCert(Document document,
            SignatureVerifyResult signatureResult, Element root)
            throws XmlVerifyException {
        String strOutputText;

        // 証明書情報
        for (int j = 0; j < signatureResult.countCertificate(); j++) {
            // 証明書の取得[SignatureVerifyResult]
            Certificate cert = null;
            try {
                cert = callGetCertificate(j, signatureResult);
            } catch (XmlVerifyException e) {
                throw e;
            }

            // 証明書情報クラスのインスタンス生成
            CertInfo hci = callCreateCertInfo(cert);
            Element rootHPKI = null;

            // Position 0 in the chain is written as SignerInfo and every later certificate as
            // IssuerInfo, each with its own nested items.
            if (j == 0) {
                rootHPKI = outputXMLroot("SignerInfo", document, root);
            } else {
                rootHPKI = outputXMLroot("IssuerInfo", document, root);
            }

            try {
                // 発行先DN取得
                strOutputText = callGetOwnerDN(hci);
                outputXML("OwnerDn", strOutputText, document, rootHPKI);

                // 発行者DN取得
                strOutputText = callGetIssuerDN(hci);
                outputXML("IssuerDn", strOutputText, document, rootHPKI);

                // シリアル番号取得
                strOutputText = callGetSerialNo(hci);
                outputXML("SerialNumber", strOutputText, document, rootHPKI);

                // 鍵使用目的配列取得
                String[] strArrKeyUsage = callGetKeyUsage(hci);

                // One KeyUsage element is written per entry; a null array writes none, and an
                // empty entry is written as NO_DATA.
                for (int m = 0; strArrKeyUsage != null && m < strArrKeyUsage.length; m++) {
                    strOutputText = strArrKeyUsage[m];
                    outputXML("KeyUsage", strOutputText, document, rootHPKI);
                }

                // 証明書有効期間（開始）取得
                strOutputText = callGetValidityNB(hci);
                outputXML("Validity-NotBefore", strOutputText, document,
                        rootHPKI);

                // 証明書有効期間（終了）取得
                strOutputText = callGetValidityNA(hci);
                outputXML("Validity-NotAfter", strOutputText, document,
                        rootHPKI);
            } catch (XmlVerifyException e) {
                throw e;
            }
        }
    }

    /**
     * verifyXMLから取り出す、validate処理だけする
     *
     * @param resultList
     *            検証結果の集合
     * @param xmldata
     *            XMLファイル
     * @param strBaseURL
     *            ベースURL
     * @return 結果情報配列
     * @throws XmlVerifyException
     */
    private ResultInfo[] onlyVerifyXML(VerifyResults resultList, byte[] xmldata, String strBaseURL)
            throws XmlVerifyException {

        // The flag is overwritten by each signature's own CheckErr before its counter-signatures
        // are folded in, so one signature's state never leaks into the next.
        boolean flgResultStatus = true; // 処理結果ステータス

        VerifyResult verifyResult = null;
        SignatureVerifyResult signatureVerifyResult = null;

        int nVerifyResultCount = resultList.countVerifyResult();
        // One ResultInfo per library result; sequence numbers start at 1 and travel with each
        // object, so the link to the library index survives the sort below.
        ResultInfo[] sigInfoList = new ResultInfo[nVerifyResultCount];

        for (int i = 0; i < nVerifyResultCount; i++) {
            sigInfoList[i] = new ResultInfo();
            sigInfoList[i].setISeqNo(i + 1);

            try {
                verifyResult = resultList.getVerifyResult(i);
            } catch (XAdESParameterException e) {
                throw new XmlVerifyException(
                        XmlVerifyConst.MISS_GETVERIFYRESULT_ERR,
                        "onlyVerifyXML",
                        XmlVerifyConst.MISS_GETVERIFYRESULT_MSG);
            }

            signatureVerifyResult = verifyResult.getSignatureVerifyResult();

            // CheckErr appends any messages to sigInfoList[i]; a failed check with the code still at
            // -9999 is recorded as 2.
            flgResultStatus = CheckErr(signatureVerifyResult, sigInfoList[i]);
            if (flgResultStatus == false && sigInfoList[i].getresultCode() == -9999) {
                sigInfoList[i].setResultCode(2);
            }

            CounterSignatureVerifyResult counterSignatureVerifyResult = null;
            // Counter-signature results go through the same CheckErr and add their messages to the
            // same ResultInfo as the signature itself.
            int nCounterSignatureVerifyResult = verifyResult.countCounterSignatureVerifyResult();

            for (int j = 0; j < nCounterSignatureVerifyResult; j++) {
                try {
                    counterSignatureVerifyResult = verifyResult.getCounterSignatureVerifyResult(j);
                } catch (XAdESParameterException e) {
                    throw new XmlVerifyException(
                            XmlVerifyConst.MISS_GETCNTSIGNATUREVERIFYRESULT_ERR,
                            "onlyVerifyXML",
                            XmlVerifyConst.MISS_GETCNTSIGNATUREVERIFYRESULT_MSG);
                }
                // CheckErr sits left of && so it runs for every counter-signature and appends its
                // messages even after an earlier failure; any single failure keeps the combined
                // flag false.
                flgResultStatus = CheckErr(counterSignatureVerifyResult, sigInfoList[i]) && flgResultStatus;

                if (flgResultStatus == false && sigInfoList[i].getresultCode() == -9999) {
                    sigInfoList[i].setResultCode(2);
                }
            }

            // The code becomes 0 only when the signature and every counter-signature pass.
            if (flgResultStatus) {
                sigInfoList[i].setResultCode(0);
            }

            try {
                //署名日付
                // The XAdES SigningTime of the signature; a signature without one, or whose
                // signing time cannot be read, gets the fixed date below (Calendar months count
                // from 0, so the month argument 1 means February).
                Calendar cal1 = getSigningTime(xmldata, i);
                if (cal1 == null) {
                    cal1 = Calendar.getInstance();
                    cal1.set(1800, 1, 1, 0, 0, 0);
                }
                sigInfoList[i].setSigDate(cal1);
            } catch (Exception e) {
                Calendar cal1 = Calendar.getInstance();
                cal1.set(1800, 1, 1, 0, 0, 0);
                sigInfoList[i].setSigDate(cal1);
            }
        }
        // Arrays.sort uses ResultInfo's natural ordering, and the sorted order decides which
        // result file name each signature gets in verifyXML.
        Arrays.sort(sigInfoList);
        return sigInfoList;
    }

    /**
     * Description:署名日付を取得
     *
     * @param bXMLSig
     *            検証対象のXML
     * @param index
     *            何番目の署名
     * @return Calendar
     * @throws Exception
     */
    private Calendar getSigningTime(byte[] bXMLSig, int index) throws Exception {
        // Reparses the bytes to pick the index-th signature; null comes back when that signature
        // or its XAdES signing time is absent.
        XMLSignature signature = getXMLSignature(bXMLSig, index);
        XMLSigningTime time = getXMLSigningTime(signature);
        if (time == null) {
            return null;
        }
        return time.getDateTime();
    }

    /**
     * 【ＸＭＬ署名検証】署名を取得
     *
     * @param bXMLSig
     *            bXMLSig
     * @param index
     *            index
     * @return XMLSignature
     * @throws Exception
     */
    private XMLSignature getXMLSignature(byte[] bXMLSig, int index)
            throws Exception {

        // Every call parses the whole document again from bytes with the restricted parser of
        // getDocumentInstance.
        Document oDocument = getDocumentInstance(bXMLSig);
        XMLValidateContext oValContext = new XMLValidateContext(oDocument);

        /* XMLSignature, XMLSignatureListオブジェクトを取得 */
        XMLSignature[] oSignatures = null;

        try {
            oSignatures = XMLSignatureFactory.unmarshalXMLSignature(oValContext);
        } catch (Exception e) {
            throw e;
        }

        // An index past the last signature yields null rather than an exception.
        if (index >= oSignatures.length) {
            return null;
        }

        return oSignatures[index];
    }

    /**
     * 【ＸＭＬ署名検証】署名を解析して、時間を取得
     *
     * @param signature
     *            signature
     * @return XMLSigningTime
     * @throws Exception
     */
    private static XMLSigningTime getXMLSigningTime(XMLSignature signature) throws Exception {
        XMLSigningTime signingTime = null;

        if (signature == null) {
            return null;
        }

        XMLObject[] objects = signature.getObject();
        if ((objects != null) && (objects.length != 0)) {
            for (int i = 0; i < objects.length; ++i) {
                // Each Object of the signature is searched for a direct QualifyingProperties child
                // in the XAdES 1.3.2 namespace; objects without one are skipped.
                Element element = objects[i].getDirectChildElement(
                        "http://uri.etsi.org/01903/v1.3.2#",
                        "QualifyingProperties", 0);
                if (element == null) {
                    continue;
                }

                XMLQualifyingProperties properties = new XMLQualifyingProperties(element);
                XMLSignedProperties signedProperties = properties.getSignedProperties();
                // A QualifyingProperties lacking SignedProperties or SignedSignatureProperties
                // ends the search with null, even if a later object would have them.
                if (signedProperties == null) {
                    return null;
                }

                XMLSignedSignatureProperties signedSignatureProperties = signedProperties.getSignedSignatureProperties();
                if (signedSignatureProperties == null) {
                    return null;
                }

                // When several objects carry QualifyingProperties, the signing time of the last
                // one found is returned.
                signingTime = signedSignatureProperties.getSigningTime();
            }

            return signingTime;
        }

        return null;
    }

    /**
     * 【ＸＭＬ署名検証】バイト配列からDocumentを生成します
     *
     * @param bDocument
     *            bDocument
     * @return Document
     * @throws Exception
     */
    private static Document getDocumentInstance(final byte[] bDocument) throws Exception {
        DocumentBuilderFactory oBuilderFactory = DocumentBuilderFactory.newInstance();
        // Namespace-aware parsing gives nodes local names and namespace URIs, which the
        // namespace-based lookup in getXMLSigningTime relies on.
        oBuilderFactory.setNamespaceAware(true);

        DocumentBuilder oBuilder = null;
        Document oDocument = null;
        ByteArrayInputStream oInputStream = null;

        try {
            // 外部エンティティを読み込まない
            oBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            oBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            oBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            oBuilder = oBuilderFactory.newDocumentBuilder();
            oInputStream = new ByteArrayInputStream(bDocument);
            oDocument = oBuilder.parse(oInputStream);
        } catch (Exception e) {
            throw e;
        } finally {
            // The input stream is closed whether parsing succeeded or failed.
            if (oInputStream != null) {
                try {
                    oInputStream.close();
                    oInputStream = null;
                } catch (IOException e) {
                    throw e;
                }
            }
        }

        return oDocument;
    }

    /**
     * エラーメッセージを取得する
     *
     * 1.定義ファイル読込み
     * 2.エラーコード（配列）より定義ファイルに定義されたエラーメッセージを取得する
     * 3.出力結果情報（リスト）にメッセージを追加する
     *
     * @param sigInfoData
     *            out:結果情報配列
     * @param nErrCode
     *            エラーコード
     * @param strKind
     *            判定処理種類
     */
    private void PropertiesLoad(ResultInfo sigInfoData, int[] nErrCode, String strKind)
            throws XmlVerifyException {
        // プロパティ取得用のクラス
        Properties prop = new Properties();

        try {
            // The message file is read anew on every call; a missing file raises
            // FileNotFoundException, which the IOException handler turns into -514.
            try (InputStream stream = new FileInputStream(getPropPath())) {
                prop.loadFromXML(stream);
            }

            for (int i = 0; i < nErrCode.length; i++) {
                String strKey = "";

                // For signature checks code 0x60009 gets no message line. Keys are a prefix letter
                // plus eight upper-case hex digits, so code 0x1A3 becomes S000001A3, or T000001A3
                // for timestamp checks.
                if (strKind == "S") // 署名検証の場合
                {
                    if (nErrCode[i] == 0x60009) {
                        continue;
                    }
                    strKey = String.format("S%08X", nErrCode[i]);
                } else // タイムスタンプ検証の場合
                {
                    strKey = String.format("T%08X", nErrCode[i]);
                }
                // プロパティからエラーコードによるエラーメッセージを取得します
                String strErrMessage = prop.getProperty(strKey);

                // A code with no entry still produces a line naming its key, so every reported
                // code appears in the message list.
                if (strErrMessage == null) {
                    strErrMessage = "未定義エラーコード:" + strKey;
                }

                // エラーメッセージを結果情報のリストに追加する
                StringBuffer editMsg = sigInfoData.getMessageList();

                // Each message ends with a newline; the buffer from getMessageList is appended to
                // and then set back on the ResultInfo.
                editMsg.append(strErrMessage);
                editMsg.append("\n");
                sigInfoData.setMessageList(editMsg);
            }
        } catch (IOException ex) {
            throw new XmlVerifyException(
                XmlVerifyConst.MISS_LOADMESSAGEFILE_ERR,
                "PropertiesLoad",
                XmlVerifyConst.MISS_LOADMESSAGEFILE_MSG
                        .replace("@file", ERR_MESSAGE_PATH));
        }
    }

    /**
     * パスを取得する
     *
     * @return ファイルパス
     */
    private final String getPropPath() {

        String msgFile = ERR_MESSAGE_PATH;
        String fullPath = msgFile;

        // Classpath entries are searched in order for a folder holding the message file and the
        // first hit wins; otherwise the bare name is returned and resolved against the working
        // directory. With entries lib\app.jar and conf, the jar is not a folder, so
        // conf\XMLDsigVerifyErr.config is used if it exists.
        String classPath = System.getProperty("java.class.path");
        String pathSeparator = System.getProperty("path.separator"); // windows ";",linux:":"

        // split takes a regular expression; the usual separators ; and : have no special meaning
        // in one.
        String[] p = classPath.split(pathSeparator);
        for (int i = 0; i < p.length; i++) {
            File f = new File(p[i], msgFile);
            if (f.isFile()) {
                // 初めて見つかったファイルを使う
                fullPath = f.getAbsolutePath();
                break;
            }
        }
        return fullPath;
    }

    /**
     * verifyのエラーチェック
     *
     * @param signatureVerifyResult
     *            署名検証の結果
     * @param sigInfoData
     *            出力用結果情報
     * @return true:正常 false:異常
     * @throws XmlVerifyException
     */
    private boolean CheckErr(SignatureVerifyResult signatureVerifyResult, ResultInfo sigInfoData)
            throws XmlVerifyException {
        boolean flgResultStatus = true;

        // チェック中にエラーが発生したか否か
        int nResultStatus = signatureVerifyResult.getStatus();

        // Status 0 passes at once. Otherwise the reason list decides: null or empty fails without
        // messages, a single 0x60009 counts as a pass, and anything else loads messages and fails.
        if (nResultStatus != 0) {
            int[] nArrMessage = signatureVerifyResult.getFailureReason();

            if (nArrMessage == null || nArrMessage.length == 0) {
                flgResultStatus = false;
            } else if (nArrMessage.length > 1
                    || (nArrMessage.length == 1 && nArrMessage[0] != 0x60009)) {
                PropertiesLoad(sigInfoData, nArrMessage, "S");
                flgResultStatus = false;
            }
        }

        return flgResultStatus;
    }

    /**
     * 証明書情報クラスのインスタンス生成
     *
     * @param cert
     *            証明書
     * @return 証明書情報クラス
     * @throws XmlVerifyException
     */
    private CertInfo callCreateCertInfo(Certificate cert) throws XmlVerifyException {
        CertInfo hci = null;

        try {
            // The cast expects an X.509 certificate; any other type throws ClassCastException,
            // which verifyXML reports as -599.
            hci = new CertInfo((X509Certificate) cert);
        } catch (XmlVerifyException e) {
            throw e;
        }

        return hci;
    }

    /**
     * ファイルを解析して署名種類を判定する
     *
     * @param file
     *            検証対象ファイル
     * @return 署名種類（NOT_XML / XMLDSIG / XADES）
     * @throws XmlVerifyException
     */
    private int ParseFile(File file) throws XmlVerifyException {
        int nResult = NOT_XML;

        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();

        dbfactory.setNamespaceAware(true);

        DocumentBuilder docbuilder = null;
        try {
            // 外部エンティティを読み込まない
            dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            docbuilder = dbfactory.newDocumentBuilder();

            // Parsing uses the same entity restrictions as getDocumentInstance; a parse or read
            // error is not thrown but returned as NOT_XML.
            Document doc = docbuilder.parse(file);

            // 署名要素とQualifyingProperties要素の存在チェックフラグ
            boolean bSignatureCheck = false;
            boolean bQualifyingPropertiesCheck = false;

            String strSig = "Signature";
            String strQual = "QualifyingProperties";
            // Both searches match elements by local name only, in any namespace, anywhere in the
            // document.
            bSignatureCheck = traceNodes(doc, strSig);
            bQualifyingPropertiesCheck = traceNodes(doc, strQual);

            // A Signature without any QualifyingProperties means a plain XML signature; every
            // other parsed case, including a document with no Signature at all, is treated as
            // XAdES.
            if (true == bSignatureCheck && false == bQualifyingPropertiesCheck) {
                nResult = XMLDSIG;
            } else {
                nResult = XADES;
            }
        } catch (org.xml.sax.SAXException e) {
            nResult = NOT_XML;
        } catch (IOException e) {
            nResult = NOT_XML;
        } catch (ParserConfigurationException e) {
            // Only a parser setup failure escapes this method, as -905.
            throw new XmlVerifyException(
                XmlVerifyConst.MISS_NEWDOCUMENTBUILDER_ERR,
                "outputUpperPart",
                XmlVerifyConst.MISS_NEWDOCUMENTBUILDER_MSG
                        .replace("@msg", e.getMessage()));
        }

        return nResult;
    }

    /**
     * 指定したローカル名の要素がノード配下に存在するか再帰的に探す
     *
     * @param node
     *            検索開始ノード
     * @param strTag
     *            要素のローカル名
     * @return true:存在する false:存在しない
     */
    private boolean traceNodes(Node node, String strTag) {
        // Depth-first search that stops at the first match; started at the Document, it checks the
        // document node and then every descendant.
        if ((Node.ELEMENT_NODE == node.getNodeType())
                && (strTag.equals(node.getLocalName()))) {
            return true;
        }

        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (traceNodes(child, strTag)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 署名形式設定
     *
     * @param conf
     *            検証条件
     * @throws XmlVerifyException
     */
    private void callSetSignatureFormat(XAdESConfiguration conf)
            throws XmlVerifyException {
        try {
            // Called from setXAdESConfiguration only for files classified as XMLDSIG; a rejection
            // by the library yields -913.
            conf.setSignatureFormat(2);
        } catch (XAdESParameterException e) {
            throw new XmlVerifyException(
                    XmlVerifyConst.MISS_SETSIGNATUREFORMAT_ERR,
                    "callSetSignatureFormat",
                    XmlVerifyConst.MISS_SETSIGNATUREFORMAT_MSG);
        }
    }
}
