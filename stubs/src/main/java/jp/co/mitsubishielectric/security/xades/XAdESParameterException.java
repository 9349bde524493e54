/*
 * Stand-in for the vendor XAdES verifier class of the same name, which cannot be had.
 */
package jp.co.mitsubishielectric.security.xades;

/**
 * 引数が正しくない場合の例外
 */
public class XAdESParameterException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @param message メッセージ
     */
    public XAdESParameterException(String message) {
        super(message);
    }
}
