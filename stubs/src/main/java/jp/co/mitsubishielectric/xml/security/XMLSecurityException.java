/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: the failure of an
 * XML signature operation.
 */
package jp.co.mitsubishielectric.xml.security;

/**
 * XML 署名処理の例外
 */
public class XMLSecurityException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @param message メッセージ
     * @param cause 原因
     */
    public XMLSecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
