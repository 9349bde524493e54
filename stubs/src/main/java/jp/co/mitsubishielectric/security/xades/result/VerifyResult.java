/*
 * Stand-in for the vendor XAdES verifier class of the same name, which cannot be had: the outcome
 * of one top-level signature and of its counter-signatures.
 */
package jp.co.mitsubishielectric.security.xades.result;

import java.util.List;

import jp.co.mitsubishielectric.security.xades.XAdESParameterException;

/**
 * 署名ごとの検証結果
 */
public class VerifyResult {
    private final SignatureVerifyResult signatureResult;
    private final List<CounterSignatureVerifyResult> counterResults;

    /**
     * @param signatureResult 署名の結果
     * @param counterResults 副署名の結果
     */
    public VerifyResult(SignatureVerifyResult signatureResult, List<CounterSignatureVerifyResult> counterResults) {
        this.signatureResult = signatureResult;
        this.counterResults = counterResults;
    }

    public SignatureVerifyResult getSignatureVerifyResult() {
        return signatureResult;
    }

    public int countCounterSignatureVerifyResult() {
        return counterResults.size();
    }

    /**
     * @param index 番号
     * @return 副署名の結果
     * @throws XAdESParameterException 範囲外の場合
     */
    public CounterSignatureVerifyResult getCounterSignatureVerifyResult(int index) throws XAdESParameterException {
        if (index < 0 || index >= counterResults.size()) {
            throw new XAdESParameterException("副署名の番号(" + index + ")が範囲外です");
        }
        return counterResults.get(index);
    }
}
