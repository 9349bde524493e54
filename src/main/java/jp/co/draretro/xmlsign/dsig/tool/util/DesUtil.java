/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, passing ciphertext around
 * as Base64 text. encrypt and decrypt check their arguments and convert between strings and bytes,
 * then both call doFinal. doFinal derives one 8-byte value from the key string and uses it as both
 * the DES key and the IV. Because of this, decrypt only recovers text that was encrypted under the
 * same key string. Empty input and any cryptographic failure both come back as an empty string,
 * not null.
 */
package jp.co.draretro.xmlsign.dsig.tool.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import jp.co.mitsubishielectric.xml.utils.codec.Base64;

public final class DesUtil {
    
    private DesUtil(){
        //コンストラクタの非公開
    }

    /**
     * 
     * @param sKey 共通鍵
     * @param sPlainText 平文
     * @return 暗号されたBase64文字列
     */
    public static String encrypt(String sKey, String sPlainText){
        //＜初期化＞
        String sEncValue = "";
        //＜パラメータの判断＞
        if(sKey == null || sKey.length() == 0 || sPlainText == null || sPlainText.length() == 0){
            // A null or empty key or text returns the empty string, the same value a failed
            // encryption yields.
            return sEncValue;
        }
        //＜暗号化＞
        byte[] input = sPlainText.getBytes();
        // getBytes here and new String in decrypt both use the platform default charset, so both
        // ends must run with the same one.
        byte[] encparam = doFinal(Cipher.ENCRYPT_MODE, sKey, input);
        if(encparam != null){
            sEncValue = Base64.encode(encparam);
        }
        return sEncValue;
    }
    
    /**
     * 
     * @param sKey 共通鍵
     * @param sEncText 暗号Base64文字列
     * @return 復号化された平文
     */
    public static String decrypt(String sKey, String sEncText){
        //＜初期化＞
        String sDecValue = "";
        //＜パラメータの判断＞
        if(sKey == null || sKey.length() == 0 || sEncText == null || sEncText.length() == 0){
            return sDecValue;
        }
        //＜復号化＞
        byte[] decParam = Base64.decode(sEncText.trim());
        // A wrong key or corrupted data makes doFinal return null, typically through a padding
        // error, which leaves the empty result.
        byte[] output = doFinal(Cipher.DECRYPT_MODE, sKey, decParam);
        if(output != null){
            sDecValue = new String(output);
        }
        return sDecValue;
    }
    
    /**
     * 文字配列長さ調整
     * @param bytes 元のバイト配列
     * @param nlen 調整後の長さ
     * @return 長さを調整したバイト配列（長い場合は排他的論理和で畳み込む）
     */
    private static byte[] resizeBytesArray(byte[] bytes, int nlen) {
        byte[] newbytes = new byte[nlen];
        // A shorter array is copied and the rest stays zero; for example, a 3-byte key becomes
        // those 3 bytes followed by 5 zeros.
        if(bytes.length <= nlen){
            for (int i = 0; i < bytes.length; i++){
                newbytes[i] = bytes[i];
            }
        }
        else{
            int pos = 0;
            for (int i = 0; i < bytes.length; i++) {
                // The new array starts all zero, so the first pass copies bytes and later bytes
                // are XOR-folded onto them; a 10-byte key folds bytes 8 and 9 onto positions 0 and
                // 1.
                newbytes[pos++] ^= bytes[i];
                if (pos >= newbytes.length)
                 pos = 0;
            }
        }
        return newbytes;
    }
    
    /**
     * 暗号処理
     * @param mode 1暗号化 2復号化
     * @param sKey 共通鍵
     * @param input 入力データ
     * @return 処理結果、失敗時はnull
     */
    private static byte[] doFinal(int mode, String sKey, byte[] input) {
        byte[] encarray = null;
        try {
            byte[] keyByte = sKey.getBytes();
            byte[] nkagi = resizeBytesArray(keyByte, 8);
            DESKeySpec dk = new DESKeySpec(nkagi);
             SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
            SecretKey sk = kf.generateSecret(dk);
            
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The same 8 bytes also serve as the IV, so the IV is fixed by the key string.
            IvParameterSpec ivspec = new IvParameterSpec(nkagi);
            c.init(mode, sk, ivspec);
            encarray = c.doFinal(input);
        }catch(Throwable e) {
            // Any failure, including a bad key spec or bad padding, is reported to the callers as
            // null.
            encarray = null;
        }
        return encarray;
    }
}
