/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: names the JCA
 * provider that a signature is made with ("DEFAULT": the JDK's own choice).
 */
package jp.co.mitsubishielectric.xml.security;

import java.security.GeneralSecurityException;
import java.security.Signature;

/**
 * JCA プロバイダの対応付け
 */
public final class JCAMapper {
    private final String providerName;

    private JCAMapper(String providerName) {
        this.providerName = providerName;
    }

    /**
     * @param providerName "DEFAULT" またはプロバイダ名
     * @return JCAMapper
     */
    public static JCAMapper getInstance(String providerName) {
        return new JCAMapper("DEFAULT".equals(providerName) ? null : providerName);
    }

    /**
     * @param algorithm JCA の署名アルゴリズム名
     * @return 対応するプロバイダの Signature
     * @throws GeneralSecurityException アルゴリズムまたはプロバイダが無い場合
     */
    public Signature getSignature(String algorithm) throws GeneralSecurityException {
        return providerName == null ? Signature.getInstance(algorithm) : Signature.getInstance(algorithm, providerName);
    }
}
