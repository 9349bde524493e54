/*
 * Stand-in for the vendor XAdES verifier class of the same name, which cannot be had: one
 * VerifyResult per top-level signature, in document order.
 */
package jp.co.mitsubishielectric.security.xades.result;

import java.util.List;

import jp.co.mitsubishielectric.security.xades.XAdESParameterException;

/**
 * 検証結果の一覧
 */
public class VerifyResults {
    private final List<VerifyResult> results;

    /**
     * @param results 署名ごとの検証結果
     */
    public VerifyResults(List<VerifyResult> results) {
        this.results = results;
    }

    public int countVerifyResult() {
        return results.size();
    }

    /**
     * @param index 番号
     * @return 検証結果
     * @throws XAdESParameterException 範囲外の場合
     */
    public VerifyResult getVerifyResult(int index) throws XAdESParameterException {
        if (index < 0 || index >= results.size()) {
            throw new XAdESParameterException("検証結果の番号(" + index + ")が範囲外です");
        }
        return results.get(index);
    }
}
