/*
 * Holds one X509Certificate and turns its fields into display strings for verification results.
 * The constructor refuses a null certificate, so every getter can use the stored certificate
 * directly. Getters return null where the certificate lacks the field. Every getter turns any
 * other exception into an XmlVerifyException with CERTINFO_MISC_ERR, whose message replaces @msg
 * with the exception text.
 */
package jp.co.draretro.xmlsign.dsig.verify;

import java.math.BigInteger;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * <p>
 * クラス概要：証明書情報クラスです。
 * <p>
 */
public class CertInfo {
	/** 証明書情報 */
	private X509Certificate ccert;

	/**
	 * コンストラクタ：対象証明書を保持する
	 * 
	 * @param cert 復元された証明書
	 * @throws XmlVerifyException
	 */
	public CertInfo(X509Certificate cert) throws XmlVerifyException {
		try {
			if(cert == null){
				//証明書が設定されていません
				throw new XmlVerifyException(XmlVerifyConst.CERTINFO_NOCERT_ERR,
								"CertInfo",XmlVerifyConst.CERTINFO_NOCERT_MSG);
			}
			ccert = cert;
		} catch (XmlVerifyException e) {
			// This catch only rethrows the same exception, so the null-certificate error reaches
			// the caller unchanged.
			throw e;
		}

	}
	/**
	 * String型識別名取得（所有者フィールド）
	 * <p>
	 * 
	 * @return 所有者フィールドを表す文字列
	 * @exception XmlVerifyException
	 */
	public String getOwnerDN() throws XmlVerifyException {
		try {
			Principal priDn = ccert.getSubjectDN();
			if(priDn == null){
				return null;
			}
			// All double quotes are removed, so CN="x" comes out as CN=x.
			return priDn.toString().replace("\"", "");
		} catch (Exception e){
			//予期しないエラー：@msg
			throw new XmlVerifyException(XmlVerifyConst.CERTINFO_MISC_ERR, "getOwnerDN",
							XmlVerifyConst.CERTINFO_MISC_MSG.replace("@msg",e.toString()));
		}
	}

	/**
	 * String型識別名取得（発行者フィールド）
	 * <p>
	 * 
	 * @return 発行者フィールド名を表す文字列
	 */
	public String getIssuerDN() throws XmlVerifyException {
		try {
			Principal priDn = ccert.getIssuerDN();
			if(priDn == null){
				return null;
			}
			return  priDn.toString().replace("\"", "");
		} catch (Exception e){
			//予期しないエラー：@msg
			throw new XmlVerifyException(XmlVerifyConst.CERTINFO_MISC_ERR, "getIssuerDN",
							XmlVerifyConst.CERTINFO_MISC_MSG.replace("@msg",e.toString()));
		}
	}

	/**
	 * String型シリアル番号（証明書フィールド）
	 * <p>
	 * 
	 * @return シリアル番号を表す文字列
	 */
	public String getSerialNo() throws XmlVerifyException {
		try{
			String dsp = "";
			BigInteger serial = ccert.getSerialNumber();
			if(serial == null){
				return null;
			}
			// toByteArray gives the big-endian two's-complement form, so a serial whose top bit is
			// set gets a leading zero byte; 0x80 yields bytes 00 80.
			byte[] bb = serial.toByteArray();
			for(int i=0; i < bb.length; i ++){
				// Masking with 0xFF turns a negative byte into 0–255 before hex conversion, and a
				// single-digit result gets a leading zero.
				int dspi = bb[i] & 0x00FF;
				String dspn = Integer.toHexString(dspi).toUpperCase();
				if(dspn.length() == 1){
					dspn = "0" + dspn;
			  }
			  dsp = dsp + dspn;
			  // A space follows every second byte: bytes 1A 2B 3C give "1A2B 3C", and an even
			  // count such as 00 80 leaves a trailing space, "0080 ".
			  if((i + 1) % 2 == 0){
				  dsp = dsp + " ";
			  }
			}
			return dsp;
		} catch (Exception e){
			//予期しないエラー：@msg
			throw new XmlVerifyException(XmlVerifyConst.CERTINFO_MISC_ERR, "getSerialNo",
					XmlVerifyConst.CERTINFO_MISC_MSG.replace("@msg",e.toString()));
		}
	}

	/**
	 * String型鍵用途（証明書フィールド）
	 * <p>
	 * 
	 * @return 鍵用途を表す文字列配列
	 */
	public String[] getKeyUsage() throws XmlVerifyException {
		try{
			int j = 0;
			ArrayList<String> kua = new ArrayList<String>(0);
			// The JDK returns null when the certificate has no key usage extension, and that null
			// is passed on.
			boolean[] kub = ccert.getKeyUsage();
			if(kub == null){
				return null;
			}
			// Index i is the bit position in the KeyUsage bit string; positions 0–8 map to the
			// names below, and any later position falls to default and is ignored.
			for(int i = 0; i < kub.length; i++){
				switch(i){
				case 0:		//digitalSignature
					if(kub[i] == true ){
						kua.add("digitalSignature");
						j++;
					}
					break;
				case 1:		//nonRepudiation
					if(kub[i] == true ){
						kua.add("nonRepudiation");
						j++;
					}
					break;
				case 2:		//keyEncipherment
					if(kub[i] == true ){
						kua.add("keyEncipherment");
						j++;
					}
					break;
				case 3:		//dataEncipherment
					if(kub[i] == true ){
						kua.add("dataEncipherment");
						j++;
					}
					break;
				case 4:		//keyAgreement
					if(kub[i] == true ){
						kua.add("keyAgreement");
						j++;
					}
					break;
				case 5:		//keyCertSign
					if(kub[i] == true ){
						kua.add("keyCertSign");
						j++;
					}
					break;
				case 6:	//cRLSign
					if(kub[i] == true ){
						kua.add("cRLSign");
						j++;
					}
					break;
				case 7:	//encipherOnly
					if(kub[i] == true ){
						kua.add("encipherOnly");
						j++;
					}
					break;
				case 8:	//decipherOnly
					if(kub[i] == true ){
						kua.add("decipherOnly");
						j++;
					}
					break;
				default:
					break;
				}
			}
			// Null is also returned when the extension exists but none of bits 0–8 is set.
			if(kua.size() == 0){
				return null;
			}else{
				// j counts exactly the names added, so it equals kua.size() and the array is
				// filled completely.
				String[] ku = new String[j];
				int k = 0;
				for(k=0;k<kua.size();k++){
					ku[k] = kua.get(k);
				}
				return ku;
			}
		} catch (Exception e){
			//予期しないエラー：@msg
			throw new XmlVerifyException(XmlVerifyConst.CERTINFO_MISC_ERR, "getKeyUsage",
					XmlVerifyConst.CERTINFO_MISC_MSG.replace("@msg",e.toString()));
		}
	}

	/**
	 * String型有効期限（開始）（証明書有効範囲フィールド）
	 * <p>
	 * 
	 * @return 有効期限（開始）フィールド値を表す文字列
	 */
	public String getValidityNB() throws XmlVerifyException {
		try{
			Date nbdate = ccert.getNotBefore();
			if(nbdate == null){
				return null;
			}
			// Formatted in the JVM default time zone; Z gives an offset such as +0900.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			String dtstr = sdf.format(nbdate);
			StringBuffer sb = new StringBuffer(dtstr);
			// Index 22 lies between the offset hours and minutes: 19 characters of date and time,
			// then the sign and two hour digits. The insert turns +0900 into +09:00 and assumes a
			// four-digit year.
			sb.insert(22, ':');
			return sb.toString();
		} catch (Exception e){
			//予期しないエラー：@msg
			throw new XmlVerifyException(XmlVerifyConst.CERTINFO_MISC_ERR, "getValidityNB",
					XmlVerifyConst.CERTINFO_MISC_MSG.replace("@msg",e.toString()));
		}
	}

	/**
	 * String型有効期限（終了）（証明書有効範囲フィールド）
	 * <p>
	 * 
	 * @return 有効期限（終了）フィールド値を表す文字列
	 */
	public String getValidityNA() throws XmlVerifyException {
		try{
			Date nadate = ccert.getNotAfter();
			if(nadate == null){
				return null;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			String dtstr = sdf.format(nadate);
			StringBuffer sb = new StringBuffer(dtstr);
			sb.insert(22, ':');
			return sb.toString();
		} catch (Exception e){
			//予期しないエラー：@msg
			throw new XmlVerifyException(XmlVerifyConst.CERTINFO_MISC_ERR, "getValidityNA",
					XmlVerifyConst.CERTINFO_MISC_MSG.replace("@msg",e.toString()));
		}
	}

	/**
	 * ブーリアン型証明書種別（拡張）
	 * <p>
	 * 
	 * @return CA証明書ならtrue、一般証明書であればfalse、取得エラーであれば例外発生
	 */
	public boolean isTypeCA() throws XmlVerifyException {
		try{
			// getBasicConstraints returns -1 unless basicConstraints marks the certificate as a
			// CA, and otherwise returns the path length limit, so any other value, including 0,
			// means CA.
			int clen = ccert.getBasicConstraints();
			if (clen != -1) {
				return true;
			}else{
				return false;
			}
		} catch (Exception e){
			//予期しないエラー：@msg
			throw new XmlVerifyException(XmlVerifyConst.CERTINFO_MISC_ERR, "isTypeCA",
					XmlVerifyConst.CERTINFO_MISC_MSG.replace("@msg",e.toString()));
		}
	}

}
