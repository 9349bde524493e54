/*
 * Installs and uninstalls the MPKCS11Provider in the JCA Security list. The property file path is
 * static and is read when addPKCS11Provider constructs the provider, so setP11PropPath must run
 * beforehand and applies to every manager instance. Module load problems become PKCS11Exception
 * -105, and any other failure becomes -101.
 */
package jp.co.draretro.xmlsign.pkcs11;

import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;

import jp.co.mitsubishielectric.security.toolkit.pkcs11.provider.MPKCS11Provider;

/**
 * PKCS#11プロバイダマネージャークラス.
 * 
 */
public class PKCS11ProviderManager {

    /** 例外メッセージ：PKCS11プロバイダの追加に失敗 */
    private static final String ERROR_MSG_02 = "PKCS11プロパイダの追加に失敗しました。:";

    /** 例外メッセージ：PKCS11プロバイダモジュールのロードに失敗 */
    private static final String ERROR_MSG_01 = "PKCS11プロバイダモジュールのロードに失敗しました｡: ";

	private static String propertyFilePath = "";

    /**
     * プロバイダの名前
     * 
     */
    public static final String PROVIDER_NAME = "MPKCS11";


    /**
     * PKCS#11プロバイダのセットアップ.
     * 
     * <p>プロバイダの追加</p>
     * 
     * @return プロバイダ
     * @throws PKCS11Exception  PKCS#11プロバイダ例外
     */
    public final Provider addPKCS11Provider() throws PKCS11Exception {
        String sMethodName = "PKCS11ProviderManager:addPKCS11Provider()";
        printLog(sMethodName, "start");
        Provider provider = null;
        
        try {
        	printDebugLog(sMethodName,propertyFilePath);
            provider = new MPKCS11Provider(propertyFilePath);

            printDebugLog(sMethodName, "MPKCS11Provider生成");
            // プロバイダの追加
            Security.addProvider(provider);
            printDebugLog(sMethodName, "success");
        }
        catch (ProviderException ex) {
            
        	String sErrMsg = ERROR_MSG_01 + ex.getMessage();
        	printLog(sMethodName, sErrMsg);
        	
            throw new PKCS11Exception(PKCS11Const.MISS_PROVIDER_LOAD_ERR, sMethodName, sErrMsg);
        }
        catch (Throwable ex) {
        	String sErrMsg = "その他の例外発生: " + ex.getMessage() + "(" + ex.getClass().getName() + ")";
        	printLog(sMethodName, sErrMsg);
        	
            sErrMsg = ERROR_MSG_02 + ex.getMessage();
            throw new PKCS11Exception(PKCS11Const.MISS_ADD_PROVIDER_ERR, sMethodName, sErrMsg);
        }
        
        printLog(sMethodName, "end");
        
        return provider;
    }

    /**
     * プロバイダの名前の取得.
     * 
     * @return プロバイダの名前
     */
    public final String getProviderName() {
        return PROVIDER_NAME;
    }

    /**
     * PKCS#11プロバイダの削除.
     * 
     * <p>プロバイダの開放</p>
     * 
     */
    public final void removePKCS11Provider() {
        // Removes whatever provider is registered under "MPKCS11", not a particular instance.
        Security.removeProvider(PROVIDER_NAME);
    }
    
    public void setP11PropPath(String _propertyFilePath) {
    	propertyFilePath = _propertyFilePath;
    }
    public static String getP11PropPath() {
    	return propertyFilePath;
    }
    
    /**
     * Debug messages pass through the same mode check as ordinary ones, with no separate level.
     */
    private void printDebugLog(String sMethodName, String sLogMessage) {
        printLog(sMethodName, sLogMessage);
    }
    
    private void printLog(String sMethodName, String sLogMessage) {
        LogUtil.outPutLog(sMethodName, sLogMessage);
    }
}
