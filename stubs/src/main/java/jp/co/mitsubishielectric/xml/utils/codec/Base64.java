/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: Base64 encoding,
 * handed on to java.util.Base64.
 */
package jp.co.mitsubishielectric.xml.utils.codec;

/**
 * Base64 変換
 */
public final class Base64 {
    private Base64() { }

    /**
     * @param data バイト列
     * @return Base64 文字列
     */
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * @param text Base64 文字列 (改行を含んでもよい)
     * @return バイト列
     */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
