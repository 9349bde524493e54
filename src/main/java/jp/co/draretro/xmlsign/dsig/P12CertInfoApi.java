/*
 * Reads one certificate from the certificate chain of a key entry in a PKCS#12 file and keeps its
 * owner DN, issuer DN, serial number, validity dates and CA flag for the getters. Each constructor
 * does all the work at once through p12CertInfoApi: it loads the config defaults with getP12Info,
 * lets non-empty arguments replace the file path and PIN, opens the keystore and copies fields out
 * of a CertInfo. Failures set errCode, errMethod and errMsg (-2xx for config problems, -3xx for
 * P12 problems) and are thrown as XmlSignException. main is a command-line wrapper that prints the
 * fields as key=value lines.
 */
package jp.co.draretro.xmlsign.dsig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;

import jp.co.draretro.xmlsign.dsig.tool.util.DesUtil;
import jp.co.draretro.xmlsign.dsig.tool.util.LogUtil;
import jp.co.draretro.xmlsign.dsig.verify.CertInfo;

/**
 * P12ファイルの証明書情報の取得用クラス
 */
public class P12CertInfoApi {

	//証明書情報保存用
	private String	ownerDN		= "";
	//	所有者情報
	private String	issuerDN	= "";
	//	発行者情報
	private String	serialNo	= "";
	//	シリアル番号情報
	private String	validityNB	= "";
	//	有効期間FROM情報
	private String	validityNA	= "";
	//	有効期間TO情報
	private boolean	isTypeCA	= false;
	//	CA証明書判定情報

	//エラー情報保存用
	private String	errMsg		= "";
	//	エラーメッセージ
	private String	errMethod	= "";
	//	エラーメソッド
	private int		errCode		= 0;
	//	エラーコード

	//作業用インスタンス保存用
	private String	 workP12File	= "";
	//	作業用p12ファイルパス
	private String	 workP12Pin		= "";
	//	作業用p12ファイルPIN
	private LogUtil	 logUtil;
	//	ログ出力用

	/**
	 * コンストラクタ
	 * @param p12FilePath:P12ファイルのパス
	 * @param p12Pin:P12ファイルのPIN番号
	 * @param indexNo:証明書の順番号（0～）
	 * @exception XmlSignException
	 */
	public P12CertInfoApi(String p12FilePath, String p12Pin, Integer indexNo) throws XmlSignException {
		p12CertInfoApi(p12FilePath, p12Pin, indexNo, "");
	}

	/**
	 * コンストラクタ
	 * @param p12FilePath:P12ファイルのパス
	 * @param p12Pin:P12ファイルのPIN番号
	 * @param indexNo:証明書の順番号（0～）
	 * @param configFile:設定ファイル(dsigConfig.properties)のパス
	 * @exception XmlSignException
	 */
	public P12CertInfoApi(String p12FilePath, String p12Pin, Integer indexNo, String configFile)
																								throws XmlSignException {
		p12CertInfoApi(p12FilePath, p12Pin, indexNo, configFile);
	}

	/**
	 * P12ファイルの指定順番の証明書情報の取得を行う
	 * @param p12FilePath:P12ファイルのパス
	 * @param p12Pin:P12ファイルのPIN番号
	 * @param indexNo:証明書の順番号（0～）
	 * @param configFile:設定ファイル(dsigConfig.properties)のパス
	 * @exception XmlSignException
	 */
	private void p12CertInfoApi(String p12FilePath, String p12Pin, Integer indexNo, String configFile)
																									throws XmlSignException {
		FileInputStream			fis		= null;
		try {
			//初期化
			errMsg = "";
			errMethod = "";
			errCode = 0;
			// LogUtil has to exist before getP12Info runs, because getP12Info sets the log mode
			// and log file on it.
			logUtil = new LogUtil();

			// 設定ファイルの読み込み処理
			getP12Info(configFile);

			// P12ファイルパス
			if (!p12FilePath.equals("")) {
				workP12File = p12FilePath;
			}
			// P12ファイルPIN番号
			if (!p12Pin.equals("")) {
				workP12Pin = p12Pin;
			}

			String strAlias = null;
			String keyAlias = null;

			char[] p12Pass = workP12Pin.toCharArray();
			fis = new FileInputStream(workP12File);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try {
				ks.load(fis, p12Pass);
			} finally {
				fis.close();
			}

			// 最後に見つかった鍵エントリのエイリアスを使用する
			Enumeration<String> enumAlias = ks.aliases();
			// Every alias is scanned and only key entries are kept, so when the file holds several
			// key entries, the last one in enumeration order is used.
			while (enumAlias.hasMoreElements()) {
				strAlias = enumAlias.nextElement();
				if (ks.isKeyEntry(strAlias)) {
					keyAlias = strAlias;
				}
			}

			// 証明書チェーンから証明書を取得
			Certificate[] chain = ks.getCertificateChain(keyAlias);
			// KeyStore chains start with the entity's own certificate, so index 0 is that
			// certificate and higher indexes go toward the root. Example: with a chain of length
			// 2, an indexNo of 2 fails this test.
			if (indexNo < chain.length) {
				X509Certificate cert = (X509Certificate)chain[indexNo];

				// 証明書情報の展開処理
				CertInfo hcert = new CertInfo(cert);

				ownerDN = hcert.getOwnerDN();
				issuerDN = hcert.getIssuerDN();
				serialNo = hcert.getSerialNo();
				validityNB = hcert.getValidityNB();
				validityNA = hcert.getValidityNA();
				isTypeCA = hcert.isTypeCA();

			} else {

				// 配列の値チェック(配列以上の証明書順番号の場合)
				ownerDN = "";
				issuerDN = "";
				serialNo = "";
				validityNB = "";
				validityNA = "";
				isTypeCA = false;
				
				errMethod = "p12CertInfoJniInit";
				errMsg = XmlSignConst.DSIG_PKCS12_NOCERT_MSG.replace("@no", indexNo.toString());
				errCode = XmlSignConst.DSIG_PKCS12_NOCERT_ERR;
				// This exception is caught by the XmlSignException handler below, which logs it
				// and rethrows it unchanged with code -303.
				throw new XmlSignException(errCode, errMethod, errMsg);

			}

		} catch (XmlSignException e) {
			logUtil.outPutLog(e.getLog1(), e.getLog2());
			throw e;
		} catch (Exception ex) {
			// Any other failure is first reported as -399. The FileNotFoundException and
			// UnrecoverableKeyException checks below then narrow it to a more specific code.
			ownerDN = "";
			issuerDN = "";
			serialNo = "";
			validityNB = "";
			validityNA = "";
			errMethod = "P12CertInfo";
			errMsg = XmlSignConst.DSIG_PKCS12_MISC_MSG.replace("@msg", String.valueOf(ex.getMessage()));
			errCode = XmlSignConst.DSIG_PKCS12_MISC_ERR;
			if (ex instanceof FileNotFoundException) {
				errMsg = XmlSignConst.DSIG_PKCS12_FILENOTFOUND_MSG.replace("@file", workP12File);
				errCode = XmlSignConst.DSIG_PKCS12_FILENOTFOUND_ERR;
			}
			// A wrong PIN makes KeyStore.load throw an IOException whose cause is
			// UnrecoverableKeyException. This check comes last, so it wins over earlier codes, and
			// the PIN is masked in the message.
			if (ex.getCause() instanceof UnrecoverableKeyException) {
				errMsg = XmlSignConst.DSIG_PKCS12_PIN_MSG.replace("@pin", "****");
				errCode = XmlSignConst.DSIG_PKCS12_PIN_ERR;
			}

			logUtil.outPutLog(errMethod, errMsg);
			throw new XmlSignException(errCode, errMethod, errMsg);

		}

	}

	/**
	 * P12のパスとパスワードを設定ファイルから取得する
	 * @param configFile:設定ファイル(dsigConfig.properties)のパス
	 * @throws XmlSignException
	 */
	private void getP12Info(String configFile) throws XmlSignException {

		Properties				prop	= new Properties();
		InputStream inStream = null;
		String					errfile	= "";

		try {
			String				path	= "";

			// An empty configFile means the first classpath entry holding dsigConfig.properties is
			// used. Example: with classpath "a.jar:conf", "a.jar/dsigConfig.properties" is not a
			// file, so "conf/dsigConfig.properties" is taken.
			if (configFile.equals("")) {
				// クラスパス上からデフォルトの設定ファイルを探す
				String confFile = XmlSignConst.DSIGCONFIG;
				String classpaths = System.getProperty("java.class.path");
				String separators = System.getProperty("path.separator");
				String[] p = classpaths.split(separators);
				for (int i = 0; i < p.length; i++) {
					File f = new File(p[i], confFile);
					if (f.isFile()) {
						path = f.getAbsolutePath();
						break;
					}
				}
				if (path.equals("")) {
					//コンフィグファイルが存在しない
					throw new XmlSignException(XmlSignConst.DSIG_PROPERTIES_DEF_FILENOTFOUND_ERR, "getP12Info", XmlSignConst.DSIG_PROPERTIES_DEF_FILENOTFOUND_MSG.replace("@file", XmlSignConst.DSIGCONFIG));
				}

			} else {
				path = configFile;
			}

			// errfile tracks the file being opened, so a FileNotFoundException can name the config
			// file or the P12 properties file.
			errfile = path;
			inStream = new FileInputStream(path);
			try {
				prop.load(inStream);
			} finally {
				inStream.close();
			}

			// ログファイル出力処理
			String writeLog = prop.getProperty("WriteLog");
			if (writeLog == null) { writeLog = "0"; }
			// Logging is on only when WriteLog is exactly "1". A missing LogPath turns it back
			// off, so outPutLog never gets a log mode of 1 without a file.
			if (writeLog.equals("1")) {
				logUtil.setLogMode(1);
				// ログファイルの設定
				String logFile = prop.getProperty("LogPath");
				if (logFile == null) {
					logUtil.setLogMode(0);
				} else {
					logUtil.setLogFile(logFile);
					// 漢字コード設定
					String charCode = prop.getProperty("CharCode");
					if (charCode == null) { charCode = ""; }
					logUtil.setCharCode(charCode);
				}
			} else {
				logUtil.setLogMode(0);
			}

			//P12ファイル情報の読込
			// P12プロパティファイルのパス
			String p12Config = prop.getProperty("P12Properties");
			// A missing P12Properties key becomes an empty path, which fails to open and is
			// reported as -202.
			if (p12Config == null) { p12Config = ""; }
			//P12プロパティの読み込み
			errfile = p12Config;
			inStream = new FileInputStream(p12Config);
			// The second file is loaded into the same Properties, so its keys are added to those
			// of the first file and replace any with the same name.
			try {
				prop.load(inStream);
			} finally {
				inStream.close();
			}
			//P12ファイルパスの取得
			if (workP12File.equals("")) {
				workP12File = prop.getProperty("DefaultP12File");
			}
			//PINの復元
			if (workP12Pin.equals("")) {
				String encpin = prop.getProperty("DefaultFilePin");
				String inputText = XmlSignUtil.getCryptokey();
				workP12Pin = DesUtil.decrypt(inputText, encpin);
			}

		} catch (XmlSignException ex) {
			// The error fields are copied from the exception so that getErrorInfo reports the same
			// values the caller catches.
			errCode = ex.getCode();
			errMethod = ex.getLog1();
			errMsg = ex.getLog2();
			throw ex;
		} catch (Exception ex) {
			errMethod = "getP12Info";
			errMsg = XmlSignConst.DSIG_PROPERTIES_MISC_MSG.replace("@msg", String.valueOf(ex.getMessage()));
			errCode = XmlSignConst.DSIG_PROPERTIES_MISC_ERR;
			if (ex instanceof FileNotFoundException) {
				errMsg = XmlSignConst.DSIG_PROPERTIES_FILENOTFOUND_MSG.replace("@file", errfile);
				errCode = XmlSignConst.DSIG_PROPERTIES_FILENOTFOUND_ERR;
			}
			throw new XmlSignException(errCode, errMethod, errMsg);
		}

	}

	/**
	 * メイン関数
	 * @param args[0]:P12ファイルのパス
	 * @param args[1]:P12ファイルのPIN番号
	 * @param args[2]:証明書の順番号
	 * @param args[3]:設定ファイル
	 * @param args[4]:結果出力ファイル
	 */
	public static void main(String args[]) {
		try {
			String p12filePath = args[0];
			String p12filePin = args[1];
			// Usage is main with path, PIN, index, config and an optional output file. args[3]
			// must be present, even if empty, or an index exception falls through to the generic
			// handler.
			Integer indexNo = 0;
			
			try {
				indexNo = Integer.parseInt(args[2]);
			}catch (NumberFormatException e) {
				System.out.println("P12CertInfoApi:証明書順Noが数値ではありません");
				return;
			
			}

			P12CertInfoApi p12CertInfoApi;
			if (args[3].equals("")) {
				p12CertInfoApi = new P12CertInfoApi(p12filePath, p12filePin, indexNo);
			} else {
				p12CertInfoApi = new P12CertInfoApi(p12filePath, p12filePin, indexNo, args[3]);
			}

			// Output is redirected only after construction succeeds, so error messages always go
			// to the console and never to the output file.
			if ((args.length == 5) && (!args[4].equals(""))) {
				File xOutFile = new File(args[4]);
				PrintStream xPrintStream = new PrintStream(xOutFile);
				System.setOut(xPrintStream);
			}

			System.out.println("OwnerDN=" + p12CertInfoApi.getOwnerDN());
			System.out.println("IssuerDN=" + p12CertInfoApi.getIssuerDN());
			System.out.println("SerialNo=" + p12CertInfoApi.getSerialNo());
			System.out.println("ValidityNB=" + p12CertInfoApi.getValidityNB());
			System.out.println("ValidityNA=" + p12CertInfoApi.getValidityNA());
			System.out.println("CA=" + p12CertInfoApi.isTypeCA);

		} catch (XmlSignException ex) {
			int errCode = ex.getCode();
			String errMethod = ex.getLog1();
			String errMsg = ex.getLog2();
			System.out.println("XmlSignException発生 errCode=" + errCode + " メソッド=" + errMethod + " " + errMsg);

		} catch (Exception e) {
			System.out.println("Exception発生 " + e.getMessage());
		}

	}
	
	
	/**
	 * 所有者DN取得
	 * @return 所有者DN
	 */
	public String getOwnerDN() { return ownerDN; }

	/**
	 * 発行者DN取得
	 * @return 発行者DN
	 */
	public String getIssuerDN() { return issuerDN; }

	/**
	 * 有効期間開始日取得
	 * @return 有効期間開始日
	 */
	public String getValidityNB() { return validityNB; }

	/**
	 * 有効期間終了日取得
	 * @return 有効期間終了日
	 */
	public String getValidityNA() { return validityNA; }

	/**
	 * シリアル番号取得
	 * @return シリアル番号
	 */
	public String getSerialNo() { return serialNo; }

	/**
	 * CA証明書フラグ取得
	 * @return true:CA証明書、false:それ以外
	 */
	public boolean isTypeCA() { return isTypeCA; }

	/**
	 * エラーコード取得
	 * @return エラーコード
	 */
	public int getErrorInfo() {
		return errCode;
	}

	/**
	 * エラー情報取得
	 * @param info:0=メソッド名、1=エラーメッセージ
	 * @return info=0:メソッド名、info=1:エラーMSG、それ以外:空文字
	 */
	public String getErrorInfo(int info) {
		// 0 returns the method name and 1 returns the message. Any other value returns an empty
		// string.
		if (info == 0) {
			return errMethod;
		} else if (info == 1) {
			return errMsg;
		}
		return "";
	}

}
