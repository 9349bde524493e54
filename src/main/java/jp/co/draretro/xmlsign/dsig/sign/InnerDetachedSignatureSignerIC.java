/*
 * Signs an XML document with an RSA-SHA256 key held on a PKCS#11 token and writes the signed
 * document to a file. main passes five command-line arguments to generateSign, which calls sign
 * and then writes the returned signature's document using the encoding from its XML declaration.
 * sign first registers a PKCS#11 provider and opens the token key store with the PIN. It then
 * picks a key alias and builds KeyInfo, the references and SignedInfo before signing, and its
 * finally block always removes the provider again. IOExceptions are turned into coded
 * XmlSignException objects by throwXMLSignatureExceptionByIOException, which also keeps the
 * token's message in the static m_sErrMsg.
 */
package jp.co.draretro.xmlsign.dsig.sign;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import jp.co.mitsubishielectric.security.toolkit.pkcs11.wrapper.PKCS11Exception;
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
import jp.co.draretro.xmlsign.pkcs11.PKCS11ProviderManager;

import org.w3c.dom.Document;

/**
 * Apart from the static m_sErrMsg the class holds no state; main creates an instance only to call
 * generateSign.
 */
public final class InnerDetachedSignatureSignerIC {

   /**
    * Holds the message of the last PKCS11Exception mapped by
    * throwXMLSignatureExceptionByIOException; being static, it is shared by every instance and
    * thread.
    */
   private static String m_sErrMsg = "";

   /**
    * arrArgs must hold, in order, the input file, PIN, target Id, output tag and output file; with
    * fewer than five elements the ArrayIndexOutOfBoundsException is only printed by the catch
    * below.
    */
   public static void main(final String[] arrArgs) throws Exception {
      try {
         System.out.println("InnerDetached形式P署名作成 start");

         // パラメータデータ
         XmlSignParamData signParamData = new XmlSignParamData();

         // sign reads this path to configure the PKCS#11 provider.
         signParamData.setStrP11Properties("C:\\\\workspace\\\\XMLeSignSHA2\\\\lib\\\\mpkcs.properties");

         InnerDetachedSignatureSignerIC signer = new InnerDetachedSignatureSignerIC();

         signer.generateSign(arrArgs[0], arrArgs[1], arrArgs[2], arrArgs[3], arrArgs[4], signParamData);

         System.out.println("InnerDetached形式P署名作成 complete");

      } catch (Exception e) {
         e.printStackTrace();
      }
   }


   /**
    * XmlSignException from sign passes through unchanged; an IOException while opening or writing
    * the output becomes code -401 with the input file name in its message, and any other exception
    * becomes -499.
    */
   @SuppressWarnings("deprecation")
	public void generateSign(final String sXmlInName, final String sICPin, final String sTargetTag,
         final String sOutputTag, final String sOutName, XmlSignParamData signParamData)
         throws XmlSignException {

      FileOutputStream fout = null;

      try {
         XMLSignature xmlSig = sign(sXmlInName, sICPin, sTargetTag, sOutputTag, signParamData);
         // The output file is opened only after sign returns, so a failed signature never creates
         // the output file.
         fout = new FileOutputStream(sOutName);

         /*
          * 署名済みdocument取得
          */
         Document doc = xmlSig.getDocument();

         /*
          * XML宣言のエンコーディング取得
          */
         String strEnc = doc.getXmlEncoding();

         /* 出力ファイルに書き出し
          */
         XMLWriter.write(doc, fout, strEnc);


         // Setting fout to null after a successful close keeps the finally block from closing the
         // stream a second time.
         fout.close();
         fout = null;

      } catch (XmlSignException e) {
         throw e;

    	 } catch (IOException e) {
         throw new XmlSignException(XmlSignConst.DSIG_FILEIO_ERR, "generateSign", sExceptionMessages_对象文件IOError.replace(
               "@file", sXmlInName));
      } catch (Exception e) {
         throw new XmlSignException(XmlSignConst.DSIG_MISC_ERR, "generateSign",
               sExceptionMessages_予期しないエラー.replace("@msg", String.valueOf(e.getMessage())));
      } finally {
         // fout is still set here only when an exception left the stream open; an IOException from
         // this close replaces the earlier exception with code -402.
         if (fout != null) {
            try {
               fout.close();
               fout = null;
            } catch (IOException e) {
               throw new XmlSignException(XmlSignConst.DSIG_IOEXCEPTION_ERR, "generateSign", sExceptionMessages_IOException
                     .replace("@msg", e.getMessage()));
            }
         }
      }
   }

   /**
    * The PIN serves twice: to log in when the key store is loaded and to read the private key just
    * before signing.
    */
   @SuppressWarnings("deprecation")
	private XMLSignature sign(final String sXmlInName, final String sICPin,
         final String sTargetTag, final String sOutputTag, final XmlSignParamData signParamData)
         throws XmlSignException {
      // Stays true, so every block guarded by !fOmitIdPossibility is skipped, and only KeyInfo and
      // Signature get Id attributes.
      boolean fOmitIdPossibility = true;// ﾃﾞﾌｫﾙﾄ

      // KeyInfoのX509Data指定用パラメータの設定
      // Subject名
      final String sKISubjectOpt = null;
      // Subject Key Identifier
      final byte[] bKISKIOpt = null;
      // 発行者名
      final String sKIIssuerOpt = null;
      // シリアル番号
      final BigInteger oKISerialOpt = null;
      // 証明書
      ArrayList<Certificate> vKICertsOpt = null;
      // CRL
      ArrayList<CRL> vKICRLsOpt = null;


/* IC関連変数定義 */
      char[] iCPass = null;  	 // ＩＣカードPINコード


      // ＩＣ暗証番号の取込み
      iCPass = sICPin.toCharArray();

      String keyAlias = null;
      PKCS11ProviderManager P11Pro = null;
      Provider mprovider = null;

      // Initialize
      String strAlias = null;

      try {
          P11Pro = new PKCS11ProviderManager();

          P11Pro.setP11PropPath(signParamData.getStrP11Properties());
          // Removal comes before addPKCS11Provider, and the same call in the finally block undoes
          // the add after signing.
          P11Pro.removePKCS11Provider();
          mprovider = P11Pro.addPKCS11Provider();

          //PKCS#11キーストア取得
          KeyStore ks = KeyStore.getInstance("PKCS11",mprovider);

          // Loading with a null stream and the PIN logs in to the token; KeyStore.load reports a
          // failed login as an IOException, which the mapping method turns into a coded error.
          ks.load(null, iCPass);

		    File file = new File(sXmlInName);
		    URI uri = file.toURI();

		    // All signature parts below come from this single factory, built from the input file
		    // URI and sOutputTag.
		    XMLSigContext ctxt = new XMLSigContext(uri.toString(), sOutputTag);
		    XMLSignatureFactory fac = XMLSignatureFactory.getInstance(ctxt, "dsig");

          Enumeration<String> enumAlias = ks.aliases();
          // 鍵エントリを持つ最後のエイリアスを使用する
          while(enumAlias.hasMoreElements()){
              // Entries that hold only a certificate are skipped, and the enumeration order is
              // whatever the provider returns.
              strAlias = enumAlias.nextElement();

              if (ks.isKeyEntry(strAlias)){
                  keyAlias =  strAlias;
              }
          }

          Certificate[] chain = ks.getCertificateChain(keyAlias);

          // The generated KeyInfo is rewrapped over the same document and namespaces, and SignUtil
          // then adds X509Data explicitly from vKICertsOpt.
          XMLKeyInfo kiTemp = fac.newXMLKeyInfo(chain);
          XMLKeyInfo ki = new XMLKeyInfo(kiTemp.getDocument(), kiTemp.getNamespaces());

          vKICertsOpt = new ArrayList<Certificate>();

          //証明書チェーン全体を含めるかどうか
          if (signParamData.getStrAllCertificateInclude().equals("0")){
          	// 証明書
          	vKICertsOpt.add(chain[0]);
          }
          else {
          	for (int i = 0; i < chain.length; i++){
          			vKICertsOpt.add(chain[i]);
          	}
          }

          // X509Dataの設定
          SignUtil.addX509DataToKeyInfo(ki,
                  sKISubjectOpt,
                  bKISKIOpt,
                  sKIIssuerOpt,
                  oKISerialOpt,
                  vKICertsOpt,
                  vKICRLsOpt);

          // For a generated Id X, the Signature Id becomes X-DetachedSignature and KeyInfo becomes
          // X-KeyInfo; the KeyInfo reference below reads the Id after this rename.
          ki.setUniqueId();
          String sSignatureId = ki.getId() + "-DetachedSignature";
          ki.setId(ki.getId() + "-KeyInfo");


	        // 署名対象データの参照情報　対象ファイル
	        ArrayList<XMLReference> ref = new ArrayList<XMLReference>(0);
	        XMLReference[] refArray;
	        // Transform要素のID加番
	        int nTransFormSize = 0;
	        XMLTransform tr1 = fac.newXMLTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
	        if (!fOmitIdPossibility) {
	        	nTransFormSize++;
	             tr1.setUniqueId();
	             tr1.setId(tr1.getId() + "-Transform" + nTransFormSize);
	        }

	        // Points at the element whose Id equals sTargetTag, digested with SHA-256 after
	        // inclusive canonicalization; for a target of "data" the URI is "#data".
	        XMLReference ref1 = fac.newXMLReference("#" + sTargetTag,
	                "http://www.w3.org/2001/04/xmlenc#sha256",
	                new XMLTransform[] { tr1 });
	        if (!fOmitIdPossibility) {
	            ref1.setUniqueId();
	            ref1.setId(ref1.getId() + "-Reference1");
	        }
	        ref.add(ref1);

	        // keyinfoへの参照情報
	        if (signParamData.getStrkeyInfoReference().equals("1")) {
	        		// Transformを作る
		          XMLTransform tr2 = fac.newXMLTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
	            if (!fOmitIdPossibility) {
	            	nTransFormSize++;
	                 tr2.setUniqueId();
	                 tr2.setId(tr2.getId() + "-Transform" + nTransFormSize);
	            }

	            // When the key-info flag is "1", a second reference such as #X-KeyInfo covers the
	            // KeyInfo itself, so the signature also protects the included certificates.
	            XMLReference ref2 = fac.newXMLReference("#" + ki.getId(),
	                    "http://www.w3.org/2001/04/xmlenc#sha256",
	            		new XMLTransform[] { tr2 });
	            if (!fOmitIdPossibility) {
	                ref2.setUniqueId();
	                ref2.setId(ref2.getId() + "-Reference2");
	            }
	            ref.add(ref2);
	        }

	        // toArray keeps insertion order, so the target reference is always first.
	        refArray = ref.toArray(new XMLReference[] {});

	        // SignatureメソッドとCanonicalizationメソッド
	        XMLSignedInfo si = fac.newXMLSignedInfo("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",
	                "http://www.w3.org/TR/2001/REC-xml-c14n-20010315",refArray);
	        if (!fOmitIdPossibility) {
	            si.setUniqueId();
	            si.setId(si.getId() + "-SignedInfo1");
	        }

	        // The empty XMLObject array means the signature carries no Object element.
	        XMLSignature sig =
	          fac.newXMLSignature(si,ki,new XMLObject[] {});

            sig.setId(sSignatureId);
	        if (!fOmitIdPossibility) {
	            XMLSignatureValue sigVal = sig.getSignatureValue();
	            sigVal.setUniqueId();
	            sigVal.setId(sigVal.getId() + "-SignatureValue");
	        }

	        // The mapper is bound to the name of the provider registered above, so signing runs on
	        // the token.
	        JCAMapper jmap = JCAMapper.getInstance(P11Pro.getProviderName());
	        // getKey returns a Key, which is cast to PrivateKey because sign requires one.
	        sig.sign((PrivateKey)ks.getKey(keyAlias, iCPass),jmap);

          ks.store(null, iCPass);
          return sig;

      } catch (IOException e) {
          // The method name passed into the error is this fixed string.
          throw 	throwXMLSignatureExceptionByIOException(
                  "EnvelopedSignatureSigner",e);
      } catch (Throwable e) {
      	String sErrMsg = "予期せぬエラーが発生しました。";
          throw new XmlSignException(XmlSignConst.DSIG_MISC_ERR, "EnvelopedSignatureSigner", sErrMsg);
      } finally {
          // The provider is removed only if it was added, so the JCA provider list ends unchanged
          // whether signing succeeded or failed.
          if(mprovider != null){

              if( P11Pro != null ){
                  P11Pro.removePKCS11Provider();
                  P11Pro = null;
              }

          	mprovider = null;
          }
      }
   }

   /**
    * Builds the exception without throwing it; callers throw the result. Token codes are grouped:
    * 0xA0 to 0xA3 give -103, 0xA4 gives -106, 0xE1 and 0x06 give -107, 0x30, 0xE0 and 0x32 give
    * -104, and anything else gives -499. The code is printed in decimal, so 0xA4 with the message
    * "m" ends in "(164) :m".
    */
   private static XmlSignException throwXMLSignatureExceptionByIOException(
           final String sMethodName,
           final IOException e){

       String sLogMessage = null;
       int nErrorCode = 0;
       if (e instanceof PKCS11Exception) {
           final PKCS11Exception ee = (PKCS11Exception) e;
           final long errCode = ee.getErrorCode();
           m_sErrMsg = ee.getMessage();

           if (errCode == 0xA0 ||
                   errCode == 0xA1 ||
                   errCode == 0xA2 ||
                   errCode == 0xA3 ) {
               sLogMessage = sExceptionMessages_PKCS11ログイン失敗_PINが不正です
               .replace("@code", String.valueOf(errCode))
               .replace("@msg", String.valueOf(m_sErrMsg));
               nErrorCode = XmlSignConst.MISS_PIN_CODE_ERR;

           } else if (errCode == 0xA4) {
              // PINロック
               sLogMessage = sExceptionMessages_PKCS11ログイン失敗_PINロック
               .replace("@code", String.valueOf(errCode))
               .replace("@msg", String.valueOf(m_sErrMsg));
              nErrorCode = XmlSignConst.MISS_IC_CARD_PIN_LOCK;

           } else if (errCode == 0xE1 ||
                   errCode == 0x06
                ) {
               sLogMessage = sExceptionMessages_PKCS11ログイン失敗_サポート外のICカード
               .replace("@code", String.valueOf(errCode))
               .replace("@msg", String.valueOf(m_sErrMsg));
               nErrorCode = XmlSignConst.MISS_IC_CARD_UNSUPPORTED;

           } else if ( errCode == 0x30 ||
                       errCode == 0xE0  ||
                       errCode == 0x32
                                        ) {
               sLogMessage = sExceptionMessages_PKCS11ログイン失敗_ICカード不正
               .replace("@code", String.valueOf(errCode))
               .replace("@msg", String.valueOf(m_sErrMsg));
               nErrorCode = XmlSignConst.MISS_IC_CARD_READER_ERR;

           } else {
               sLogMessage = sExceptionMessages_PKCS11発生Exception
               .replace("@code", String.valueOf(errCode))
               .replace("@msg", String.valueOf(m_sErrMsg));
               nErrorCode = XmlSignConst.DSIG_MISC_ERR;
           }

       } else {
           // A plain IOException has no token code, so only @msg is filled and the code is always
           // -499.
           sLogMessage = sExceptionMessages_IOException
           .replace("@msg", String.valueOf(e.getMessage()));
           nErrorCode = XmlSignConst.DSIG_MISC_ERR;
       }

       return new XmlSignException(nErrorCode,
               sMethodName, sLogMessage);
   }

   private final static String sExceptionMessages_PKCS11ログイン失敗_PINが不正です =
       "PKCS11プロバイダのログインに失敗しました｡ICカードのPINが不正です。" +
       "(@code) :@msg";
   private final static String sExceptionMessages_PKCS11ログイン失敗_PINロック =
       "PKCS11プロバイダのログインに失敗しました｡ICカードのPINがロックしています。" +
       "(@code) :@msg";

   private final static String sExceptionMessages_PKCS11ログイン失敗_ICカード不正 =
       "ICカードが異常です。挿入状態を確認してください。" + "(@code) :@msg";
   private final static String sExceptionMessages_PKCS11発生Exception =
       "PKCS11Exception(@code)が発生しました。:@msg";
   private final static String sExceptionMessages_PKCS11ログイン失敗_サポート外のICカード =
       "PKCS11プロバイダのログインに失敗しました｡サポート外のICカードを利用しています。" +
       "(@code) :@msg";
   private static String sExceptionMessages_IOException =
       "IOExceptionが発生しました:@msg";
   private final static String sExceptionMessages_予期しないエラー =
       "予期しないエラー:@msg";
   /**
    * Filled with the input file name by generateSign's IOException branch.
    */
   private static String sExceptionMessages_对象文件IOError =
       "署名対象ファイル(@file)エラーです";



}
