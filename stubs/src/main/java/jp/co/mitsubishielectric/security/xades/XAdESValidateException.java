/*
 * Stand-in for the vendor XAdES verifier class of the same name, which cannot be had.
 */
package jp.co.mitsubishielectric.security.xades;

/**
 * 検証対象の文書が正しくない場合の例外
 */
public class XAdESValidateException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @param message メッセージ
     */
    public XAdESValidateException(String message) {
        super(message);
    }
}
