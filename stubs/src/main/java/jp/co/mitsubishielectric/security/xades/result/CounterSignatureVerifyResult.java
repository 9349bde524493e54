/*
 * Stand-in for the vendor XAdES verifier class of the same name, which cannot be had: the outcome
 * of a signature inside a XAdES CounterSignature.
 */
package jp.co.mitsubishielectric.security.xades.result;

import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.List;

/**
 * 副署名検証の結果
 */
public class CounterSignatureVerifyResult extends SignatureVerifyResult {
    /**
     * @param failureReason 失敗理由
     * @param validationDate 検証日時
     * @param chain 証明書チェーン (署名者が先頭)
     */
    public CounterSignatureVerifyResult(int[] failureReason, Calendar validationDate, List<X509Certificate> chain) {
        super(failureReason, validationDate, chain);
    }
}
