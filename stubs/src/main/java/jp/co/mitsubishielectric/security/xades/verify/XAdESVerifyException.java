/*
 * Stand-in for the vendor XAdES verifier class of the same name, which cannot be had: a failed
 * verification run, always with its cause.
 */
package jp.co.mitsubishielectric.security.xades.verify;

/**
 * 検証処理の例外
 */
public class XAdESVerifyException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @param message メッセージ
     * @param cause 原因
     */
    public XAdESVerifyException(String message, Throwable cause) {
        super(message, cause);
    }
}
