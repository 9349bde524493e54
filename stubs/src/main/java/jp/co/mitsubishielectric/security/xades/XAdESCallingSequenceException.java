/*
 * Stand-in for the vendor XAdES verifier class of the same name, which cannot be had.
 */
package jp.co.mitsubishielectric.security.xades;

/**
 * メソッドの呼び出し順序が正しくない場合の例外
 */
public class XAdESCallingSequenceException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @param message メッセージ
     */
    public XAdESCallingSequenceException(String message) {
        super(message);
    }
}
