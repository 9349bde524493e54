/*
 * Stand-in for the vendor XAdES verifier class of the same name, which cannot be had: the outcome
 * of one signature's checks, with one failure-reason code per failed check and the certificate
 * chain (signer first).
 */
package jp.co.mitsubishielectric.security.xades.result;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.List;

import jp.co.mitsubishielectric.security.xades.XAdESParameterException;

/**
 * 署名検証の結果
 */
public class SignatureVerifyResult {
    /** Reference のダイジェスト値が一致しない */
    public static final int REFERENCE_INVALID = 0x10001;
    /** 署名値が正しくない */
    public static final int SIGNATURE_VALUE_INVALID = 0x10002;
    /** トラストアンカーまでの証明書パスが無い、または正しくない */
    public static final int CERT_PATH_INVALID = 0x20001;
    /** 検証日時に証明書が有効期間外 */
    public static final int CERT_EXPIRED = 0x20002;
    /** 証明書が失効している */
    public static final int CERT_REVOKED = 0x60001;
    /** 失効確認に使うCRLが無い */
    public static final int CRL_NOT_FOUND = 0x60002;
    /** CRLの取得に失敗した */
    public static final int CRL_DOWNLOAD_FAILED = 0x60003;
    /** 失効確認を行っていない */
    public static final int REVOCATION_NOT_CHECKED = 0x60009;

    private final int[] failureReason;
    private final Calendar validationDate;
    private final List<X509Certificate> chain;

    /**
     * @param failureReason 失敗理由
     * @param validationDate 検証日時
     * @param chain 証明書チェーン (署名者が先頭)
     */
    public SignatureVerifyResult(int[] failureReason, Calendar validationDate, List<X509Certificate> chain) {
        this.failureReason = failureReason;
        this.validationDate = validationDate;
        this.chain = chain;
    }

    /**
     * @return 0: すべての検証に成功、1: 失敗理由あり
     */
    public int getStatus() {
        return failureReason.length == 0 ? 0 : 1;
    }

    public int[] getFailureReason() {
        return failureReason;
    }

    public Calendar getValidationDate() {
        return validationDate;
    }

    public int countCertificate() {
        return chain.size();
    }

    /**
     * @param index 0: 署名者証明書
     * @return 証明書
     * @throws XAdESParameterException 範囲外の場合
     */
    public Certificate getCertificate(int index) throws XAdESParameterException {
        if (index < 0 || index >= chain.size()) {
            throw new XAdESParameterException("証明書の番号(" + index + ")が範囲外です");
        }
        return chain.get(index);
    }
}
