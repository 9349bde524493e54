/*
 * Stand-in for the vendor XAdES verifier class of the same name, which cannot be had. For every
 * top-level ds:Signature (and each signature inside a XAdES CounterSignature of it) it checks the
 * Reference digests and the SignatureValue (Apache Santuario and the JCA), builds the certificate
 * chain from KeyInfo and the certificate stores up to a trust anchor, optionally downloads the
 * chain's CRLs from their CRL distribution points, and validates the chain with the JDK's PKIX
 * CertPathValidator (revocation from the CRLs when CRL verification is on).
 */
package jp.co.mitsubishielectric.security.xades.verify;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorException.BasicReason;
import java.security.cert.CertPathValidatorException.Reason;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import jp.co.mitsubishielectric.security.xades.XAdESCallingSequenceException;
import jp.co.mitsubishielectric.security.xades.XAdESConfigureException;
import jp.co.mitsubishielectric.security.xades.XAdESParameterException;
import jp.co.mitsubishielectric.security.xades.XAdESValidateException;
import jp.co.mitsubishielectric.security.xades.config.XAdESConfiguration;
import jp.co.mitsubishielectric.security.xades.config.XAdESRetrieveCRLConfiguration;
import jp.co.mitsubishielectric.security.xades.result.CounterSignatureVerifyResult;
import jp.co.mitsubishielectric.security.xades.result.SignatureVerifyResult;
import jp.co.mitsubishielectric.security.xades.result.VerifyResult;
import jp.co.mitsubishielectric.security.xades.result.VerifyResults;
import jp.co.mitsubishielectric.xml.security.XMLElementType;
import jp.co.mitsubishielectric.xml.security.sig.XMLObject;
import jp.co.mitsubishielectric.xml.security.sig.XMLSignature;
import jp.co.mitsubishielectric.xml.security.tools.XMLSigContext;
import jp.co.mitsubishielectric.xml.security.tools.XMLSignatureFactory;
import jp.co.mitsubishielectric.xml.security.tools.XMLValidateContext;

import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.JCEMapper;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.signature.SignedInfo;
import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XAdES / XML-DSig 署名の検証
 */
public class XAdESVerifier {
    static {
        Init.init();
    }

    /** 署名が無い文書のメッセージ */
    private static final String NO_SIGNATURE = "signature属性の取得に失敗しました";
    /** XAdES 形式の検証で QualifyingProperties の無い署名のメッセージ */
    private static final String UNSUPPORTED_FORMAT = "未サポートの署名形式が指定されました。";

    private XAdESConfiguration configuration = null;
    private Document document = null;
    private String baseURL = null;

    /**
     * @param configuration 検証条件
     * @throws XAdESParameterException null の場合
     * @throws XAdESConfigureException 検証条件が正しくない場合 (この代替実装では発生しない)
     */
    public void setConfiguration(XAdESConfiguration configuration)
            throws XAdESParameterException, XAdESConfigureException {
        if (configuration == null) {
            throw new XAdESParameterException("検証条件がありません");
        }
        this.configuration = configuration;
    }

    /**
     * @param xml 検証対象の XML
     * @param baseURL ベースURL
     * @throws XAdESParameterException 署名が無い場合
     * @throws XAdESValidateException XML として読めない場合
     * @throws XAdESCallingSequenceException setConfiguration の前に呼ばれた場合
     */
    public void setXMLDocument(byte[] xml, String baseURL)
            throws XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException {
        if (configuration == null) {
            throw new XAdESCallingSequenceException("setConfiguration が実施されていません");
        }
        try {
            document = XMLSigContext.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (SAXException | IOException | ParserConfigurationException e) {
            throw new XAdESValidateException(e.getMessage());
        }
        if (document.getElementsByTagNameNS(XMLElementType.DSIG_NS, "Signature").getLength() == 0) {
            throw new XAdESParameterException(NO_SIGNATURE);
        }
        this.baseURL = baseURL;
    }

    /**
     * @return 署名ごとの検証結果
     * @throws XAdESVerifyException 検証を実行できない場合 (原因を持つ)
     */
    public VerifyResults verify() throws XAdESVerifyException {
        if (document == null) {
            throw new XAdESVerifyException("検証対象がありません",
                    new XAdESCallingSequenceException("setXMLDocument が実施されていません"));
        }
        try {
            List<Object> stores = configuration.readCertStores();
            List<Object> anchors = configuration.readTrustAnchors();
            List<VerifyResult> results = new ArrayList<VerifyResult>();
            for (XMLSignature signature : XMLSignatureFactory.unmarshalXMLSignature(new XMLValidateContext(document))) {
                boolean qualified = false;
                for (XMLObject object : signature.getObject()) {
                    qualified |= object.getLength(XMLElementType.XADES_NS, "QualifyingProperties") > 0;
                }
                if (configuration.isXAdESFormat() && !qualified) {
                    throw new XAdESVerifyException(UNSUPPORTED_FORMAT, new XAdESValidateException(UNSUPPORTED_FORMAT));
                }
                List<CounterSignatureVerifyResult> counters = new ArrayList<CounterSignatureVerifyResult>();
                NodeList list = signature.getElement().getElementsByTagNameNS(XMLElementType.XADES_NS, "CounterSignature");
                for (int i = 0; i < list.getLength(); i++) {
                    NodeList inner = ((Element) list.item(i)).getElementsByTagNameNS(XMLElementType.DSIG_NS, "Signature");
                    if (inner.getLength() > 0) {
                        counters.add((CounterSignatureVerifyResult) check((Element) inner.item(0), true, stores, anchors));
                    }
                }
                results.add(new VerifyResult(check(signature.getElement(), false, stores, anchors), counters));
            }
            return new VerifyResults(results);
        } catch (XAdESVerifyException e) {
            throw e;
        } catch (Exception e) {
            throw new XAdESVerifyException(e.getMessage(), e);
        }
    }

    // 1つの署名を検証する
    private SignatureVerifyResult check(Element element, boolean counter, List<Object> stores, List<Object> anchors)
            throws Exception {
        Calendar now = Calendar.getInstance();
        Set<Integer> reasons = new LinkedHashSet<Integer>();
        org.apache.xml.security.signature.XMLSignature signature =
                new org.apache.xml.security.signature.XMLSignature(element, baseURL);
        SignedInfo signedInfo = signature.getSignedInfo();

        // KeyInfo の証明書 (先頭が署名者)
        List<X509Certificate> keyInfoCerts = new ArrayList<X509Certificate>();
        KeyInfo keyInfo = signature.getKeyInfo();
        for (int i = 0; keyInfo != null && i < keyInfo.lengthX509Data(); i++) {
            for (int j = 0; j < keyInfo.itemX509Data(i).lengthCertificate(); j++) {
                keyInfoCerts.add(keyInfo.itemX509Data(i).itemCertificate(j).getX509Certificate());
            }
        }

        boolean referencesValid;
        try {
            referencesValid = signedInfo.verify(false);
        } catch (org.apache.xml.security.exceptions.XMLSecurityException e) {
            referencesValid = false;
        }
        if (!referencesValid) {
            reasons.add(SignatureVerifyResult.REFERENCE_INVALID);
        }
        boolean valueValid = false;
        if (!keyInfoCerts.isEmpty()) {
            try {
                Signature jca = Signature.getInstance(JCEMapper.translateURItoJCEID(signedInfo.getSignatureMethodURI()));
                jca.initVerify(keyInfoCerts.get(0).getPublicKey());
                jca.update(signedInfo.getCanonicalizedOctetStream());
                valueValid = jca.verify(signature.getSignatureValue());
            } catch (GeneralSecurityException | RuntimeException e) {
                valueValid = false;
            }
        }
        if (!valueValid) {
            reasons.add(SignatureVerifyResult.SIGNATURE_VALUE_INVALID);
        }

        // 証明書チェーン: 署名者から、KeyInfo と証明書ストアの証明書をたどってトラストアンカーまで
        List<X509Certificate> pool = new ArrayList<X509Certificate>(keyInfoCerts);
        List<X509CRL> crls = new ArrayList<X509CRL>();
        List<X509Certificate> trusted = new ArrayList<X509Certificate>();
        for (Object o : stores) {
            if (o instanceof X509Certificate) {
                pool.add((X509Certificate) o);
            } else {
                crls.add((X509CRL) o);
            }
        }
        for (Object o : anchors) {
            if (o instanceof X509Certificate) {
                trusted.add((X509Certificate) o);
            } else {
                crls.add((X509CRL) o);
            }
        }
        List<X509Certificate> chain = new ArrayList<X509Certificate>();
        X509Certificate anchor = null;
        if (!keyInfoCerts.isEmpty()) {
            chain.add(keyInfoCerts.get(0));
        }
        while (!chain.isEmpty() && anchor == null) {
            X509Certificate last = chain.get(chain.size() - 1);
            anchor = issuerOf(last, trusted);
            X509Certificate next = issuerOf(last, pool);
            if (anchor == null && (next == null || chain.contains(next))) {
                break;
            }
            chain.add(anchor != null ? anchor : next);
        }

        XAdESRetrieveCRLConfiguration downloader = configuration.getCRLDownloader();
        for (int i = 0; downloader != null && i < chain.size(); i++) {
            for (String uri : crlDistributionPoints(chain.get(i))) {
                try {
                    crls.add(downloader.retrieve(uri));
                } catch (IOException | GeneralSecurityException e) {
                    reasons.add(SignatureVerifyResult.CRL_DOWNLOAD_FAILED);
                }
            }
        }

        if (anchor == null) {
            reasons.add(SignatureVerifyResult.CERT_PATH_INVALID);
        } else {
            try {
                PKIXParameters parameters = new PKIXParameters(Collections.singleton(new TrustAnchor(anchor, null)));
                parameters.setRevocationEnabled(configuration.isCRLVerify());
                parameters.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(crls)));
                parameters.setDate(now.getTime());
                CertPathValidator.getInstance("PKIX").validate(
                        CertificateFactory.getInstance("X.509").generateCertPath(chain.subList(0, chain.size() - 1)),
                        parameters);
            } catch (CertPathValidatorException e) {
                Reason reason = e.getReason();
                if (reason == BasicReason.REVOKED) {
                    reasons.add(SignatureVerifyResult.CERT_REVOKED);
                } else if (reason == BasicReason.UNDETERMINED_REVOCATION_STATUS) {
                    reasons.add(SignatureVerifyResult.CRL_NOT_FOUND);
                } else if (reason == BasicReason.EXPIRED || reason == BasicReason.NOT_YET_VALID) {
                    reasons.add(SignatureVerifyResult.CERT_EXPIRED);
                } else {
                    reasons.add(SignatureVerifyResult.CERT_PATH_INVALID);
                }
            }
        }
        if (!configuration.isCRLVerify()) {
            reasons.add(SignatureVerifyResult.REVOCATION_NOT_CHECKED);
        }

        int[] codes = new int[reasons.size()];
        int n = 0;
        for (int code : reasons) {
            codes[n++] = code;
        }
        return counter ? new CounterSignatureVerifyResult(codes, now, chain) : new SignatureVerifyResult(codes, now, chain);
    }

    // candidates のうち cert を発行した証明書 (発行者名が一致し、署名を検証できるもの)
    private static X509Certificate issuerOf(X509Certificate cert, List<X509Certificate> candidates) {
        for (X509Certificate candidate : candidates) {
            if (candidate.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                try {
                    cert.verify(candidate.getPublicKey());
                    return candidate;
                } catch (GeneralSecurityException e) {
                    continue;
                }
            }
        }
        return null;
    }

    // CRL配布点拡張の http(s) URI
    private static List<String> crlDistributionPoints(X509Certificate cert) {
        List<String> uris = new ArrayList<String>();
        byte[] extension = cert.getExtensionValue("2.5.29.31");
        if (extension == null) {
            return uris;
        }
        for (DistributionPoint point : CRLDistPoint.getInstance(ASN1OctetString.getInstance(extension).getOctets())
                .getDistributionPoints()) {
            DistributionPointName name = point.getDistributionPoint();
            if (name == null || name.getType() != DistributionPointName.FULL_NAME) {
                continue;
            }
            for (GeneralName general : GeneralNames.getInstance(name.getName()).getNames()) {
                if (general.getTagNo() == GeneralName.uniformResourceIdentifier) {
                    String uri = ASN1IA5String.getInstance(general.getName()).getString();
                    if (uri.startsWith("http")) {
                        uris.add(uri);
                    }
                }
            }
        }
        return uris;
    }
}
