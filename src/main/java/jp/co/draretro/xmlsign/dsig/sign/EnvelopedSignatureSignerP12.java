/*
 * Signs an XML file with an enveloped XML Signature, using an RSA private key and certificate
 * chain read from a PKCS#12 keystore. generateSign opens the output file and calls sign, which
 * loads defaults from a properties file, opens the keystore and builds KeyInfo, References and
 * SignedInfo through a factory bound to the input document. sign then signs with the key and
 * returns the Signature, whose owning document generateSign serialises in the input's declared
 * encoding. Every failure reaches callers as an XmlSignException carrying a negative code.
 */
package jp.co.draretro.xmlsign.dsig.sign;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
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
 * Stateless: all data flows through method arguments and locals, so one instance may be reused for
 * many files.
 */
public final class EnvelopedSignatureSignerP12 {

    /**
     * Positional arguments are input XML path, PKCS#12 path, PIN, target tag and output path;
     * fewer than five ends in an index exception that is printed like any other failure.
     */
    public static void main(String[] args) {
        try {
            System.out.println("Enveloped形式P12署名作成 start");

           //パラメータクラスインスタンス作成
            XmlSignParamData signParamData = new XmlSignParamData();
            // sign reads this properties file on every call, even when both the keystore path and
            // the PIN are given.
            signParamData.setStrP12Properties("C:\\workspace\\XMLeSign_eTax_Server\\lib\\pkcs12.properties");

           //署名作成
           EnvelopedSignatureSignerP12 signer = new EnvelopedSignatureSignerP12();
            signer.generateSign(args[0], args[1], args[2], args[3], args[4], signParamData);

            System.out.println("Enveloped形式P12署名作成 complete");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 署名作成
     *
     * @param sXmlInName
     * @param sP12File
     * @param sP12Pin
     * @param sTargetTag
     * @param sOutName
     * @param signParamData
     * @throws XmlSignException
     */
    public void generateSign(
            String sXmlInName, 
            String sP12File, 
            String sP12Pin, 
            String sTargetTag, 
            String sOutName, 
            XmlSignParamData signParamData
     ) throws XmlSignException {

        // Kept outside the try so the finally block can close the stream when writing fails part
        // way.
        FileOutputStream fout = null;
        try {
            File file = new File(sXmlInName);

            // The returned signature already sits inside the DOM of the input file, at the target
            // element or the document root.
            XMLSignature xmlSig = sign(file, sP12File, sP12Pin, sTargetTag,signParamData );
            fout = new FileOutputStream(sOutName);

            Document doc = xmlSig.getDocument();

            // This is the encoding from the XML declaration, so the output keeps the input's
            // declared encoding.
            String strEnc = doc.getXmlEncoding();       // エンコーディング

            XMLWriter.write(doc, fout, strEnc);

            fout.close();
            // Cleared after a successful close so the finally block does not close the stream a
            // second time.
            fout = null;
        }
        catch (XmlSignException e) {
                // Errors already wrapped by sign pass through unchanged, keeping their own codes
                // such as -304 or -402.
                throw e;
        }
        catch (IOException e) {
            // Any IOException here, including failure to create or write the output, is reported
            // with code -401 and the input file name.
            throw new XmlSignException(
                    XmlSignConst.DSIG_FILEIO_ERR, "generateSign",
                    XmlSignConst.DSIG_FILEIO_MSG.replace("@file", sXmlInName)
            );
        }
        catch (Exception e) {
            // Only runtime failures outside sign reach this branch, because sign wraps everything
            // it throws.
            throw new XmlSignException(
                    XmlSignConst.DSIG_MISC_ERR, "generateSign",
                    XmlSignConst.DSIG_MISC_MSG.replace("@msg", String.valueOf(e.getMessage()))
            );
        }
        finally {
            if (fout != null) {
                try {
                    fout.close();
                    fout = null;
                }
                catch (IOException e) {
                    // An exception thrown from finally replaces whatever the try or catch was
                    // already propagating.
                    throw new XmlSignException(
                            XmlSignConst.DSIG_IOEXCEPTION_ERR, "generateSign",
                            XmlSignConst.DSIG_IOEXCEPTION_MSG.replace("@msg", e.getMessage())
                    );
                }
            }
        }
    }

    /**
     * 署名作成
     *
     * @param file          署名対象XMLファイル
     * @param sP12File      署名書庫(P12形式)ファイル
     * @param sP12Pin       署名書庫(P12形式)ファイルパスワード
     * @param sTargetTag    署名対象XML要素タグ名
     * @param signParamData 署名パラメータ
     * @return 署名済みのSignature要素
     * @throws XmlSignException
     */
    private static XMLSignature sign(
            File file, 
            String sP12File, 
            String sP12Pin, 
            String sTargetTag, 
            XmlSignParamData signParamData) 
                            throws XmlSignException {
        
        // 所定の位置のID属性を省略する
        boolean fOmitIdPossibility = true;

        // ■ KeyInfoパラメタ
            String sKISubjectOpt = null;
            // Every KeyInfo option except the certificate list stays null, so X509Data carries
            // certificates only.
            byte[] bKISKIOpt = null;
            String sKIIssuerOpt = null;
            BigInteger oKISerialOpt = null;
            ArrayList<Certificate>    vKICertsOpt = null;
            ArrayList<CRL>    vKICRLsOpt = null;

            // This PIN opens the keystore and, at the end, also unlocks the private key, so both
            // must share one password.
            char[]  p12Pass = sP12Pin.toCharArray();                     // ファイルPIN

        // ■ DOMワーク変数
            String      strAlias = null;                                // キーエントリー   
            String      keyAlias = null;                                // キーエントリー   

        // 署名挿入先要素
            String sElementOfIdInsertSignature = null;

        String sElementOfIdReference = null;
        try {
            // The tag value serves both as the Id in a same-document URI and as the insertion
            // point, e.g. "body" gives the URI "#body".
            sElementOfIdReference = '#' + sTargetTag;
            sElementOfIdInsertSignature = sTargetTag;

            // 設定ファイルからパラメータ取得
            String sPropertyFilePath = signParamData.getStrP12Properties();

            Properties configuration = new Properties();
            // A missing properties file raises FileNotFoundException, an IOException, and so ends
            // as code -402.
            try (InputStream inputStream = new FileInputStream(new File(sPropertyFilePath))) {
                configuration.load(inputStream);
            }

            // 引数.pkcs12ファイルが空の場合
            String pkcs12File = "";
            // An empty keystore argument falls back to the DefaultP12File property.
            if (sP12File.equals("")){
            
               pkcs12File = configuration.getProperty("DefaultP12File");
            }

            else {
               pkcs12File = sP12File;
             }

            // 引数.pinが空の場合
            if (sP12Pin.equals("")){
               // An empty PIN falls back to DefaultFilePin, which is stored encrypted and
               // decrypted here with the key from XmlSignUtil.getCryptokey.
               String encpin = configuration.getProperty("DefaultFilePin");
               String cryptokey = XmlSignUtil.getCryptokey();
               String decpin = DesUtil.decrypt(cryptokey, encpin);
               p12Pass = decpin.toCharArray();  //ファイルPIN
            }


            // ■ p12ファイル、PINコードを設定したインスタンス作成
            KeyStore ks = KeyStore.getInstance("PKCS12");
            // A wrong password makes KeyStore.load throw IOException, reported as -402 rather than
            // as a keystore error.
            try (FileInputStream fis = new FileInputStream(pkcs12File)) {
                ks.load(fis, p12Pass);
            }


            // ■ XMLファイルから署名コンテキスト作成
           // 署名対象タグ指定時は署名挿入先を指定する
            XMLSigContext ctxt = null;
            // With no target, the context covers the whole file; otherwise the Signature is
            // inserted at the element named by the tag.
            if ( null == sTargetTag || sTargetTag.length() <= 0 ) {
                ctxt = new XMLSigContext( file.toURI().toString() );
            }
            else {
                ctxt = new XMLSigContext( file.toURI().toString(), sElementOfIdInsertSignature );
            }


            XMLSignatureFactory fac = XMLSignatureFactory.getInstance(ctxt, "dsig");


            // ▲ 鍵エントリーのエイリアスを取得
            Enumeration<String> enumAlias = ks.aliases();
            // Certificate-only entries are skipped; when the keystore holds several key entries,
            // the last one enumerated wins.
            while( enumAlias.hasMoreElements() ) {
                strAlias = enumAlias.nextElement() ;

                if( ks.isKeyEntry(strAlias) ) {
                    keyAlias = strAlias ;               // 対象キーエントリー
                }
            }

                // ■ 証明書チェーンからKeyInfo要素を作成
            Certificate[] chain = ks.getCertificateChain(keyAlias) ;

            // The factory builds KeyInfo from the chain, and a second XMLKeyInfo is made over the
            // same document and namespaces to receive the X509Data.
            XMLKeyInfo kiTemp = fac.newXMLKeyInfo(chain);
            XMLKeyInfo ki = new XMLKeyInfo(kiTemp.getDocument(), kiTemp.getNamespaces());


            // KeyInfo要素にX509Data要素付与(処理指示に従う)
            vKICertsOpt = new ArrayList<>();

            // Any value other than "0" embeds the whole chain, e.g. three certificates for a
            // three-deep chain; "0" embeds only chain[0], the signer's own certificate.
            if ( !signParamData.getStrAllCertificateInclude().equals("0") ){
                for (int i = 0; i < chain.length; i++) {
                    vKICertsOpt.add(chain[i]);
                }
            }
            else
            {
                vKICertsOpt.add(chain[0]);

            }

            SignUtil.addX509DataToKeyInfo(  ki, 
                                            sKISubjectOpt,
                                            bKISKIOpt,
                                            sKIIssuerOpt,
                                            oKISerialOpt,
                                            vKICertsOpt,
                                            vKICRLsOpt
                                        );


            // The generated Id is the base for both names below, so the order matters: if the
            // unique Id is X, the Signature gets X-EnvelopedSignature and KeyInfo gets X-KeyInfo.
            ki.setUniqueId();


                // ■ Signature要素Id設定
                //     KeyInfo要素に設定したID値を基にする
              String sSignatureId  = ki.getId() + "-EnvelopedSignature";
            

            // KeyInfo要素にId属性設定
            
                        ki.setId(ki.getId() + "-KeyInfo");

            // 署名対象タグ未指定時は文書全体を、指定時はそのId値を参照する
            XMLReference ref1;
            // An empty URI digests the whole document; the enveloped-signature transform drops the
            // Signature element itself before canonicalisation, so inserting it does not change
            // the digest.
            if ((null == sTargetTag) || (0 == sTargetTag.length())) { 
               
               XMLTransform tr11 = fac.newXMLTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
               XMLTransform tr12 = fac.newXMLTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

               if (!fOmitIdPossibility) {
                  tr11.setUniqueId();
                  tr11.setId(tr11.getId() + "-Transform1-1");
                  tr12.setUniqueId();
                  tr12.setId(tr12.getId() + "-Transform1-2");
               }

               ref1 = fac.newXMLReference("",
                        "http://www.w3.org/2001/04/xmlenc#sha256",
                        new XMLTransform[]{tr11, tr12});

               if (!fOmitIdPossibility) {
                  ref1.setUniqueId();
                  ref1.setId(ref1.getId() + "-Reference1");
               }
            } else {
               XMLTransform tr11 = fac.newXMLTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
               XMLTransform tr12 = fac.newXMLTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

               if (!fOmitIdPossibility) {
                  tr11.setUniqueId();
                  tr11.setId(tr11.getId() + "-Transform1-1");
                  tr12.setUniqueId();
                  tr12.setId(tr12.getId() + "-Transform1-2");
               }

               // With a target, only the element whose Id matches the tag is digested, using the
               // same two transforms.
               ref1 = fac.newXMLReference(sElementOfIdReference, "http://www.w3.org/2001/04/xmlenc#sha256",
                        new XMLTransform[]{tr11, tr12});

               if (!fOmitIdPossibility) {
                  ref1.setUniqueId();
                  ref1.setId(ref1.getId() + "-Reference1");
               }
            }
            

            // KeyInfo is digested with canonicalisation alone, with no enveloped-signature step.
            XMLTransform tr2 = fac.newXMLTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");


            if (!fOmitIdPossibility) {
                tr2.setUniqueId();
                tr2.setId(tr2.getId() + "-Transform2");
            }

            // Must follow the KeyInfo Id change above so the URI points to X-KeyInfo rather than
            // the bare generated Id.
            XMLReference ref2 = fac.newXMLReference("#" + ki.getId(), "http://www.w3.org/2001/04/xmlenc#sha256",
                    new XMLTransform[]{tr2});

            if (!fOmitIdPossibility) {
                ref2.setUniqueId();
                ref2.setId(ref2.getId() + "-Reference2");
            }

            // ■ Signature要素のSignedInfo要素の設定
            XMLSignedInfo si = null;
            // Only "1" also covers KeyInfo under the signature; any other value signs the target
            // reference alone.
            if ( signParamData.getStrkeyInfoReference().equals("1") ){
                   si = fac.newXMLSignedInfo(
                           "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",                            // SignatureMethod
                           "http://www.w3.org/TR/2001/REC-xml-c14n-20010315",                              // 本XML文書正準化
                           new XMLReference[]{ref1, ref2}
                   );
            }

            else {
                   si = fac.newXMLSignedInfo(
                           "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",                            // SignatureMethod
                           "http://www.w3.org/TR/2001/REC-xml-c14n-20010315",                              // 本XML文書正準化
                           new XMLReference[]{ref1}
                   );
            }
            // SignedInfo要素のId属性設定の要否
            if (!fOmitIdPossibility) {
                si.setUniqueId();
                si.setId(si.getId() + "-SignedInfo1");
            }

            // ■ Signature要素生成
            XMLSignature sig = null;
            // No Object elements are added, so all signed content lies outside the Signature
            // element.
            sig = fac.newXMLSignature(
                    si,         // SignedInfo要素
                    ki         // KeyInfo要素
                    , new XMLObject[0]                                                  // Object要素はサポートしない
            );


            // ■ Signature要素にId値設定
            sig.setId(sSignatureId);

            // ■ SignatureValue要素にId値設定
            // SignatureValue要素のId属性設定の要否
            if (!fOmitIdPossibility) {
                XMLSignatureValue sigVal = sig.getSignatureValue();     // SignatureValue要素
                sigVal.setUniqueId();
                sigVal.setId( sigVal.getId() + "-SignatureValue");
            }


            // ■ 電子署名(JCA)
            //JCA秘密鍵操作インタフェース定義
            JCAMapper jmap = JCAMapper.getInstance("DEFAULT");

            // 秘密鍵を使用して署名作成
            sig.sign((PrivateKey) ks.getKey(keyAlias, p12Pass), jmap );            // 作成した DOMに署名要素を挿入

           // The key was cast to PrivateKey and applied through the default JCA mapping, filling
           // SignatureValue before the signature is returned.
           return sig;
        }
        catch (IOException ex) {
            throw throwXMLSignatureExceptionByIOException("sign", ex);
        }
        catch (KeyStoreException ex) {
            // Keystore problems get their own code, -304, with the provider's message appended.
            String sErrMsg = XmlSignConst.DSIG_PKCS12_ELLEGAL_MSG.replace("@msg", ex.getMessage());
            throw new XmlSignException(
                    XmlSignConst.DSIG_PKCS12_ELLEGAL_ERR, "sign",
                    sErrMsg
            );
        }
        catch (Throwable e) {
            // Catching Throwable turns every other failure, errors included, into code -499.
            String sErrMsg = XmlSignConst.DSIG_MISC_MSG.replace("@msg", String.valueOf(e.getMessage()));
            throw new XmlSignException(
                    XmlSignConst.DSIG_MISC_ERR, "sign",
                    sErrMsg
            );
        }
    }

    /**
     * IOExceptionインスタンスからXmlSignExceptionインスタンスを作成して返す
     *
     * @param sMethodName
     * @param ex
     * @return XmlSignException
     */
    private static XmlSignException throwXMLSignatureExceptionByIOException(
            String sMethodName,
            IOException ex
      ) {

        // Always yields code -402 and returns the exception rather than throwing it, so the caller
        // writes throw and the compiler sees the path end.
        String sLogMessage = null;
        int nErrorCode = 0;
        sLogMessage = XmlSignConst.DSIG_IOEXCEPTION_MSG.replace("@msg", ex.getMessage());
        nErrorCode = XmlSignConst.DSIG_IOEXCEPTION_ERR;

        return new XmlSignException(
                nErrorCode, sMethodName, 
                sLogMessage
        );
    }

}
