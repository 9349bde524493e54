/*
 * Stand-in for the vendor XAdES verifier class of the same name, which cannot be had.
 */
package jp.co.mitsubishielectric.security.xades;

/**
 * 検証条件が正しくない場合の例外
 */
public class XAdESConfigureException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @param message メッセージ
     */
    public XAdESConfigureException(String message) {
        super(message);
    }
}
