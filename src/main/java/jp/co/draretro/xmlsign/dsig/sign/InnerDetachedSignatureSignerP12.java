/*
 * Signs one element of an XML file with the key and certificate chain from a PKCS#12 keystore and
 * writes the document with the Signature added. main fills in a properties path and passes its six
 * arguments to generateSign, which calls sign and then serialises the signed DOM to the output
 * file. sign loads the properties, picks the keystore file and PIN, builds KeyInfo, one or two
 * SHA-256 References, SignedInfo and the Signature, then signs with the private key. Failures
 * leave as XmlSignException, with codes -304, -401, -402 or -499 depending on where they arise.
 */
package jp.co.draretro.xmlsign.dsig.sign;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import jp.co.mitsubishielectric.xml.security.JCAMapper;
import jp.co.mitsubishielectric.xml.security.sig.XMLObject;
import jp.co.mitsubishielectric.xml.security.sig.XMLReference;
import jp.co.mitsubishielectric.xml.security.sig.XMLSignature;
import jp.co.mitsubishielectric.xml.security.sig.XMLSignatureValue;
import jp.co.mitsubishielectric.xml.security.sig.XMLSignedInfo;
import jp.co.mitsubishielectric.xml.security.sig.keyinfo.XMLKeyInfo;
import jp.co.mitsubishielectric.xml.security.sig.transform.XMLTransform;
import jp.co.mitsubishielectric.xml.security.tools.XMLSigContext;
import jp.co.mitsubishielectric.xml.security.tools.XMLSignatureFactory;
import jp.co.mitsubishielectric.xml.utils.io.XMLWriter;
import jp.co.draretro.xmlsign.dsig.XmlSignConst;
import jp.co.draretro.xmlsign.dsig.XmlSignException;
import jp.co.draretro.xmlsign.dsig.XmlSignParamData;
import jp.co.draretro.xmlsign.dsig.XmlSignUtil;
import jp.co.draretro.xmlsign.dsig.tool.util.DesUtil;

import org.w3c.dom.Document;

/**
 * XML署名 InnerDetached署名作成.
 * 
 * 　本クラスは、PKCS#12形式証明書を使用して XMLDSIG署名を作成する。<br>
 * 　署名対象のXMLに対し、InnerDetached署名を作成する。<br>
 *
 */
public final class InnerDetachedSignatureSignerP12 {

	/**
	 * メイン処理
	 * @param argv 入力XML, p12ファイル名, p12ファイルPIN, 署名対象タグID, 署名書き込み対象タグID, 出力先ファイル名
	 * @throws Exception
	 */
	public static void main(String argv[]) throws Exception {
		// Any exception, including a missing argument when fewer than six are given, is caught
		// below and only printed, so main never rethrows.
		try {
			// 開始メッセージをコンソールに出力する
			System.out.println("InnerDetached形式P12署名作成 start");

			//プロパティファイル
			XmlSignParamData signParamData = new XmlSignParamData();
			// sign reads this properties file on every call, so it must exist even when a keystore
			// file and PIN are given.
			signParamData.setStrP12Properties("C:\\workspace\\XMLeSign_eTax_Server\\lib\\pkcs12.properties");

			//署名処理呼び出し
			InnerDetachedSignatureSignerP12 signer = new InnerDetachedSignatureSignerP12();
			signer.generateSign(argv[0], argv[1], argv[2], argv[3], argv[4], argv[5], signParamData);

			// 完了メッセージをコンソールに出力する
			System.out.println("InnerDetached形式P12署名作成 complete");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * InnerDetached署名作成
	 * 
	 * <p>
	 * 本メソッドは、XMLファイルに対し、InnerDetached署名を作成、ファイルに書き込む。
	 * </p>
	 * @param sXmlInName 入力XML(xml対象)
	 * @param sP12File p12ファイル名
	 * @param sP12Pin p12ファイルPIN 
	 * @param sTargetTag 署名対象タグID
	 * @param sOutputTag 署名書き込み対象タグID
	 * @param sOutName 出力先ファイル名
	 * @param signParamData 署名パラメータオブジェクト
	 * @throws XmlSignException
	 */
	public void generateSign(String sXmlInName,String sP12File,String sP12Pin,String sTargetTag,String sOutputTag, String sOutName, XmlSignParamData signParamData) throws XmlSignException {
		FileOutputStream fout = null;
		try {
			// sign returns the signature attached to the parsed input document, so writing that
			// document below produces the signed XML.
			XMLSignature xmlSig = sign(sXmlInName, sP12File,sP12Pin,sTargetTag,sOutputTag, signParamData);

			fout = new FileOutputStream(sOutName);
			Document doc = xmlSig.getDocument();

			// Writing with the document's own declared encoding keeps the output in the same
			// encoding as the input declaration.
			String strEnc = doc.getXmlEncoding();

			XMLWriter.write(doc, fout,strEnc);

			// ファイルをクローズし、ファイルのオブジェクトを解放する
			fout.close();
			// Nulling the stream tells the finally block that it was already closed, so it is not
			// closed twice.
			fout = null;
		} catch (XmlSignException e) {
			// Rethrown unchanged so that the error codes set in sign are kept.
			throw e;
		} catch (IOException e) {
			// Any IOException here, including one from opening or writing the output, is reported
			// with code -401 and the input file name.
			throw new XmlSignException(XmlSignConst.DSIG_FILEIO_ERR, "generateSign",
					XmlSignConst.DSIG_FILEIO_MSG.replace("@file", sXmlInName));
		} catch (Exception e) {
			throw new XmlSignException(XmlSignConst.DSIG_MISC_ERR, "generateSign",
					XmlSignConst.DSIG_MISC_MSG.replace("@msg", String.valueOf(e.getMessage())));
		} finally {
			// Reached only when an exception left the stream open; a close failure there becomes
			// code -402.
			if (fout != null) {
				try {
					fout.close();
					fout = null;
				} catch (IOException e) {
					throw new XmlSignException(XmlSignConst.DSIG_IOEXCEPTION_ERR, "generateSign",
						XmlSignConst.DSIG_IOEXCEPTION_MSG.replace("@msg", e.getMessage()));
				}
			}
		}
	}
	
	/**
	 * InnerDetached署名生成処理
	 * 
	 * <p>
     *  署名を生成します。
	 * </p>
	 * @param sXmlInName 署名対象XMLファイル名
	 * @param sP12File PKCS#12ファイル名
	 * @param sP12Pin PKCS#12 PIN
	 * @param sTargetTag 署名対象タグID
	 * @param sOutputTag 署名書き込み対象タグID
	 * @param signParamData 署名パラメータオブジェクト
	 * @return 署名オブジェクト
	 * @throws XmlSignException
	 */
    private XMLSignature sign( String sXmlInName,
					       String sP12File,
					       String sP12Pin,
					       String sTargetTag,
					       String sOutputTag,
					       XmlSignParamData signParamData)
                              throws XmlSignException {

        // Held true here, so every block guarded by !fOmitIdPossibility is skipped, and only
        // KeyInfo and Signature receive Ids.
        boolean               fOmitIdPossibility = true;    //ID関連の指定をすべて無視するかどうか
        //KeyInfo
        String                sKISubjectOpt =null;
        // The subject, SKI, issuer, serial and CRL options stay null; only the certificate list is
        // passed to addX509DataToKeyInfo.
        byte[]                bKISKIOpt =null;
        String                sKIIssuerOpt =null;
        BigInteger            oKISerialOpt=null;
        ArrayList<Certificate>              vKICertsOpt=null;
        ArrayList<CRL>               vKICRLsOpt=null;

        // The PIN argument serves as the keystore password unless it is empty, in which case it is
        // replaced below; a null PIN fails here and ends as -499.
        char[] p12Pass = sP12Pin.toCharArray();
        //PKCS12署名証明書で初期化を行う
        String strAlias = null;
        String keyAlias = null;

        try {
        	//パラメータが空の場合はプロパティの値を使用する
    		String sPropertyFilePath = signParamData.getStrP12Properties();
    		Properties configuration = new Properties();
    		// A missing properties file raises an IOException, which is reported as -402.
    		try (InputStream inputStream = new FileInputStream(new File(sPropertyFilePath))) {
    			configuration.load(inputStream);
    		}
    		String pkcs12File="";
    		// An empty file name selects the DefaultP12File property instead.
    		if(sP12File.equals("")){
    			pkcs12File = configuration.getProperty("DefaultP12File");
			}else{
				pkcs12File = sP12File;
			}
    		if(sP12Pin.equals("")){
				// The stored PIN is decrypted with the key from XmlSignUtil.getCryptokey, and the
				// result is used both to load the keystore and to read the private key.
				String encpin = configuration.getProperty("DefaultFilePin");
				String cryptokey = XmlSignUtil.getCryptokey();
				String decpin = DesUtil.decrypt(cryptokey, encpin);
				p12Pass = decpin.toCharArray();
			}
            //PKCS#12ファイルを読み込む
        	KeyStore ks;
        	try (FileInputStream fis = new FileInputStream(pkcs12File)) {
        		ks = KeyStore.getInstance("PKCS12");
        		// A wrong password or a damaged file surfaces here, as an IOException (-402) or as
        		// another exception (-499).
        		ks.load(fis, p12Pass);
        	}
        	
        	// 署名情報の初期化
            File file = new File(sXmlInName);
            URI uri = file.toURI();
        	// The context gets the input file as a URI string together with the id of the element
        	// that will receive the signature.
        	XMLSigContext ctxt = new XMLSigContext(uri.toString(),sOutputTag);
            XMLSignatureFactory fac = XMLSignatureFactory.getInstance(ctxt, "dsig");
            // Every alias is visited and keyAlias is overwritten on each key entry. For aliases
            // a(cert only), b(key), c(key), c is used; with no key entry it stays null.
            Enumeration<String> enumAlias = ks.aliases();
            
            // 最後に見つかった鍵エントリのエイリアスを使用する
            while(enumAlias.hasMoreElements()){
            	strAlias = enumAlias.nextElement();
                if(ks.isKeyEntry(strAlias)){
                	keyAlias = strAlias;
                }
        	}
            
            //KeyInfo
            //証明書(リスト)
            Certificate[] chain = ks.getCertificateChain(keyAlias);
            // ki is built from kiTemp's document and namespaces; its certificates are added
            // through addX509DataToKeyInfo below.
            XMLKeyInfo kiTemp = fac.newXMLKeyInfo(chain);
            XMLKeyInfo ki = new XMLKeyInfo(kiTemp.getDocument(), kiTemp.getNamespaces());

            //署名鍵証明書
            vKICertsOpt = new ArrayList<Certificate>();
            //証明書の連鎖(cert配列)がすべて出力されるパラメータ実行時(chain)
            if (!signParamData.getStrAllCertificateInclude().equals("0")) {
            	// Any value other than "0" puts the whole chain into KeyInfo, so a
            	// three-certificate chain yields three certificates; "0" keeps only chain[0], the
            	// signer's own certificate.
            	for (int i = 0; i < chain.length; i++) {
            		vKICertsOpt.add(chain[i]);
            	}
            }else{
            	vKICertsOpt.add(chain[0]);
            }
            //KeyInfoに各種情報を追加(証明書の指定等)
            SignUtil.addX509DataToKeyInfo(ki,
                                       sKISubjectOpt,
                                       bKISKIOpt,
                                       sKIIssuerOpt,
                                       oKISerialOpt,
                                       vKICertsOpt,
                                       vKICRLsOpt);

            //KeyInfoには唯一のIDをつける
            ki.setUniqueId();

            // The signature id is derived before KeyInfo is renamed. A generated id X gives a
            // Signature with id X-DetachedSignature and a KeyInfo with id X-KeyInfo.
            String sSignatureId = ki.getId() + "-DetachedSignature"; //署名ID
            ki.setId(ki.getId() + "-KeyInfo");

            // 署名生成
            //  方式  ：RSA-SHA256
            //  形式  ：InnerDetached署名
            //  DigestMethod：SHA256
            //  Transform    : XML正規化(C14N)
            //
            ArrayList<XMLReference> ref = new ArrayList<XMLReference>(0);

            // The counter only advances inside the Id blocks, giving suffixes Transform1 and
            // Transform2 so that Ids stay distinct.
            int nTransFormSize = 0; //id名と重複しないように

            // 署名対象データ生成
            // Reference #1
            XMLTransform tr1 = fac.newXMLTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
            if (!fOmitIdPossibility) {
                //IdにTransform(n)を付ける
                nTransFormSize++;
                tr1.setUniqueId();
                tr1.setId(tr1.getId() + "-Transform" + nTransFormSize);
            }

            // Reference #1 points to the element whose Id equals sTargetTag, canonicalised with
            // C14N and digested with SHA-256.
            XMLReference ref1 =
                fac.newXMLReference("#" + sTargetTag,
                                    "http://www.w3.org/2001/04/xmlenc#sha256", new XMLTransform[]{tr1});
            if (!fOmitIdPossibility) {
                //IdにReference(n)を付ける
                ref1.setUniqueId();
                ref1.setId(ref1.getId() + "-Reference1");
            }
            ref.add(ref1);


            // When this is "1", a second Reference also signs the KeyInfo through its renamed Id,
            // such as #X-KeyInfo, which is why the rename must happen first; any other value signs
            // only the target.
            if(signParamData.getStrkeyInfoReference().equals("1")){
	            // Reference #2
	            XMLTransform tr2 = fac.newXMLTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
	            if (!fOmitIdPossibility) {
	                nTransFormSize++;
	                tr2.setUniqueId();
	                tr2.setId(tr2.getId() + "-Transform" + nTransFormSize);
	            }
	            XMLReference ref2 =
	            	fac.newXMLReference("#" + ki.getId(),
	                "http://www.w3.org/2001/04/xmlenc#sha256", new XMLTransform[]{tr2});
	            if (!fOmitIdPossibility) {
	                ref2.setUniqueId();
	                ref2.setId(ref2.getId() + "-Reference2");
	            }
	            ref.add(ref2);
            }

            // 署名対象データ(Reference)と署名方式からSignedInfoを生成する
            // XML 正規化(C14N) を基にハッシュ値を求めることを明示します。
            XMLSignedInfo si = fac.newXMLSignedInfo("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",
            		                                "http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
            		                                ref.toArray(new XMLReference[0]));

           if (!fOmitIdPossibility) {
                si.setUniqueId();
                si.setId(si.getId() + "-SignedInfo1");
            }

            //署名生成インスタンスをファクトリで生成する
            XMLSignature sig = fac.newXMLSignature(si, ki, new XMLObject[0]);
            sig.setId(sSignatureId);

            //SignatureValueにIDを付ける
            if (!fOmitIdPossibility) {
                XMLSignatureValue sigVal = sig.getSignatureValue();
                sigVal.setUniqueId();
                sigVal.setId(sigVal.getId() + "-SignatureValue");
            }

            // 完成された署名からSignatureValueを生成する
            // JCA Mapper(s) for Signature
            JCAMapper jmap = JCAMapper.getInstance("DEFAULT");
            // The private key is read from the same alias and with the same password used for the
            // keystore; a non-PrivateKey result fails the cast and ends as -499.
            sig.sign((PrivateKey) ks.getKey(keyAlias, p12Pass), jmap);

            // 署名作成の結果
            return sig;
        } catch (IOException e) {
			// Covers properties and keystore file read errors, reported as code -402.
			throw throwXMLSignatureExceptionByIOException("sign", e);
		} catch (KeyStoreException e) {

			String sErrMsg = XmlSignConst.DSIG_PKCS12_ELLEGAL_MSG.replace("@msg", e.getMessage());
			// Keystore lookup failures, such as those from aliases, getCertificateChain or getKey,
			// become code -304.
			throw new XmlSignException(XmlSignConst.DSIG_PKCS12_ELLEGAL_ERR, "sign", sErrMsg);
		} catch (Throwable e) {
			// Catching Throwable turns runtime errors and Errors into -499 as well, and
			// String.valueOf turns a missing message into the text "null".
			String sErrMsg = XmlSignConst.DSIG_MISC_MSG.replace("@msg", String.valueOf(e.getMessage()));
			throw new XmlSignException(XmlSignConst.DSIG_MISC_ERR, "sign", sErrMsg);
		}
    }


	/**
	 * IOExceptionから、XmlSignExceptionを作成する。
	 * 
	 * <p>
	 *  IOExceptionから、XmlSignExceptionを作成する。
	 * </p>
	 * 
	 * @param sMethodName : メソッド名
	 * @param ex          : IOException
	 * @return 作成したXmlSignException
	 */
	private XmlSignException throwXMLSignatureExceptionByIOException(
			String sMethodName, IOException ex) {
		// Only builds the exception with code -402 and the message; the caller does the throw, so
		// the compiler sees sign's catch block end in a throw.
		String sLogMessage = null;
		int nErrorCode = 0;
		sLogMessage = XmlSignConst.DSIG_IOEXCEPTION_MSG.replace("@msg",
				ex.getMessage());
		nErrorCode = XmlSignConst.DSIG_IOEXCEPTION_ERR;
		return new XmlSignException(nErrorCode, sMethodName, sLogMessage);
	}
}
