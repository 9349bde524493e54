/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: a PKCS#11 failure
 * with its CKR_ return value.
 */
package jp.co.mitsubishielectric.security.toolkit.pkcs11.wrapper;

import java.io.IOException;

/**
 * PKCS#11 例外
 */
public class PKCS11Exception extends IOException {
    private static final long serialVersionUID = 1L;

    private final long errorCode;

    /**
     * @param errorCode CKR_ の値
     * @param message メッセージ
     */
    public PKCS11Exception(long errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * @return CKR_ の値
     */
    public long getErrorCode() {
        return errorCode;
    }
}
