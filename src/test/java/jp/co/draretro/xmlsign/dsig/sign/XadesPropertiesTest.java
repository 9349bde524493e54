/*
 * Builds XAdES signatures step by step with the XML signature toolkit and the SignUtil helpers,
 * then checks them through mode 3 of the main API. The xades method loads the first key entry,
 * fills KeyInfo and creates QualifyingProperties that target the Signature Id. It then signs both
 * the target element and the SignedProperties and writes UTF-8. The tests check that the signing
 * time is covered by the signature and that a plain signature in the same document is rejected.
 * They also check that reports follow signing time, newest first.
 */
package jp.co.draretro.xmlsign.dsig.sign;

import static jp.co.draretro.xmlsign.TestSupport.PIN;
import static jp.co.draretro.xmlsign.TestSupport.REVOKED;
import static jp.co.draretro.xmlsign.TestSupport.SIGNER;
import static jp.co.draretro.xmlsign.TestSupport.config;
import static jp.co.draretro.xmlsign.TestSupport.input;
import static jp.co.draretro.xmlsign.TestSupport.parse;
import static jp.co.draretro.xmlsign.TestSupport.read;
import static jp.co.draretro.xmlsign.TestSupport.sign;
import static jp.co.draretro.xmlsign.TestSupport.text;
import static jp.co.draretro.xmlsign.TestSupport.verify;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.mitsubishielectric.xml.security.JCAMapper;
import jp.co.mitsubishielectric.xml.security.sig.XMLObject;
import jp.co.mitsubishielectric.xml.security.sig.XMLReference;
import jp.co.mitsubishielectric.xml.security.sig.XMLSignature;
import jp.co.mitsubishielectric.xml.security.sig.XMLSignedInfo;
import jp.co.mitsubishielectric.xml.security.sig.keyinfo.XMLKeyInfo;
import jp.co.mitsubishielectric.xml.security.sig.transform.XMLTransform;
import jp.co.mitsubishielectric.xml.security.tools.XMLSigContext;
import jp.co.mitsubishielectric.xml.security.tools.XMLSignatureFactory;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLQualifyingProperties;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLSignedProperties;
import jp.co.mitsubishielectric.xml.utils.io.XMLWriter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SignUtil の XAdES 属性ヘルパーで作った署名を、機能3 (XAdES 形式) で検証する
 */
class XadesPropertiesTest {
    /**
     * Canonical XML 1.0 without comments, used for every reference transform and for SignedInfo.
     */
    private static final String C14N = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
    private static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
    /**
     * The XAdES 1.3.2 namespace, used to count UnsignedSignatureProperties and SignedProperties
     * elements.
     */
    private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";

    /** 利用者の手順で、SignedProperties (署名時刻 signingTime) を署名する XAdES 署名を作る */
    private static Path xades(Path dir, Path input, String p12, String signingTime) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            ks.load(in, PIN.toCharArray());
        }
        // Only the first alias is used, and its chain goes into KeyInfo and into the signed
        // properties.
        String alias = ks.aliases().nextElement();
        Certificate[] chain = ks.getCertificateChain(alias);

        // The context ties the signature to the input file and to the element whose Id is sigs.
        XMLSigContext ctxt = new XMLSigContext(input.toUri().toString(), "sigs");
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance(ctxt, "dsig");
        // This KeyInfo is built only to supply a document and namespaces. The KeyInfo made from
        // them is filled by the helpers and is the one the signature receives.
        XMLKeyInfo kiTemp = fac.newXMLKeyInfo(chain);
        XMLKeyInfo ki = new XMLKeyInfo(kiTemp.getDocument(), kiTemp.getNamespaces());
        // Only the end-entity certificate is passed, so this X509Data holds one certificate.
        SignUtil.addX509DataToKeyInfo(ki, null, null, null, null, new ArrayList<>(Arrays.asList(chain[0])), null);
        SignUtil.addKeyNameToKeyInfo(ki, "CN=signer,O=Test,C=JP");

        String sigId = SignUtil.createUniqueId();
        // Two calls must give different values, so one document can hold several signatures
        // without their Ids clashing.
        assertNotEquals(sigId, SignUtil.createUniqueId());
        XMLObject obj = new XMLObject(ki.getDocument(), ki.getNamespaces());
        // The target #sigId must match the Id set on the Signature further down, or the properties
        // would point at nothing.
        XMLQualifyingProperties qualifying = new XMLQualifyingProperties(obj, "#" + sigId);
        obj.addAnyChild(qualifying);
        XMLSignedProperties signedProperties = SignUtil.addSignedPropertiesToQualifyingProperties(true, qualifying,
                signingTime, true, chain, true, "Tokyo", "JP", true);

        XMLReference target = fac.newXMLReference("#target", SHA256, new XMLTransform[] {fac.newXMLTransform(C14N)});
        // Referencing the SignedProperties by its Id puts the signing time under the signature,
        // which the tamper check in the first test relies on.
        XMLReference properties = fac.newXMLReference("#" + signedProperties.getId(), SHA256,
                new XMLTransform[] {fac.newXMLTransform(C14N)});
        XMLSignedInfo si = fac.newXMLSignedInfo("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", C14N,
                new XMLReference[] {target, properties});
        XMLSignature sig = fac.newXMLSignature(si, ki, new XMLObject[] {obj});
        sig.setId(sigId);

        // 既存の QualifyingProperties を見つけ、UnsignedSignatureProperties は重複させない
        assertEquals(qualifying.getElement(), SignUtil.getQualifyingProperties(sig).getElement());
        SignUtil.getObjectWithUnsignedSignatureProperties(sig);
        // The second call adds nothing: the Object made at construction is reused, so there is
        // still one Object and one UnsignedSignatureProperties.
        SignUtil.getObjectWithUnsignedSignatureProperties(sig);
        assertEquals(1, sig.getObject().length);
        assertEquals(1, sig.getElement().getElementsByTagNameNS(XADES, "UnsignedSignatureProperties").getLength());

        sig.sign((PrivateKey) ks.getKey(alias, PIN.toCharArray()), JCAMapper.getInstance("DEFAULT"));
        Path signed = Files.createTempFile(dir, "xades", ".xml");
        try (OutputStream out = Files.newOutputStream(signed)) {
            // The file is serialized as UTF-8, which matches read, since read decodes as UTF-8.
            XMLWriter.write(sig.getDocument(), out, "UTF-8");
        }
        return signed;
    }

    @Test
    void signedPropertiesAreSignedAndVerified(@TempDir Path dir) throws Exception {
        Path signed = xades(dir, input(dir, "UTF-8"), SIGNER, "20261216093000Z");
        String xml = read(signed);
        // The compact yyyyMMddHHmmssZ input appears as an ISO 8601 date-time with separators.
        assertTrue(xml.contains("<xades:SigningTime>2026-12-16T09:30:00Z</xades:SigningTime>"), xml);
        assertTrue(xml.contains("<dsig:KeyName>CN=signer,O=Test,C=JP</dsig:KeyName>"), xml);
        // There is no second SignedProperties element.
        assertNull(parse(signed.toFile()).getElementsByTagNameNS(XADES, "SignedProperties").item(1));

        String conf = config(dir);
        Path result = dir.resolve("result.xml");
        assertEquals("Rtncd=1", verify(signed, result, "0", "0", conf).trim());
        assertEquals("success", text(parse(result.toFile()), "VerifyResult"));

        // 同じ文書の QualifyingProperties の無い署名は、XAdES 形式では未サポート
        assertTrue(verify(sign(dir, signed, SIGNER, conf), result, "0", "0", conf).startsWith("Rtncd=-513"));

        // Moving the signing time by one minute alters the referenced SignedProperties, so the
        // report says failure while Rtncd stays 1.
        Files.write(signed, xml.replace("09:30:00Z", "09:31:00Z").getBytes(StandardCharsets.UTF_8));
        assertEquals("Rtncd=1", verify(signed, result, "0", "0", conf).trim());
        assertEquals("failure", text(parse(result.toFile()), "VerifyResult"));
    }

    @Test
    void reportsFollowTheSigningTimeNewestFirst(@TempDir Path dir) throws Exception {
        Path older = xades(dir, input(dir, "UTF-8"), SIGNER, "20261216093000Z");
        // Signs the already signed file again with the other key and a later time, giving two
        // signatures in one document.
        Path both = xades(dir, older, REVOKED, "20261217093000Z");
        Path result = dir.resolve("result.xml");
        // Two signatures give Rtncd=2, and with verifyCrl set to 0 the revoked certificate is not
        // checked here.
        assertEquals("Rtncd=2", verify(both, result, "0", "0", config(dir)).trim());
        // result.xml holds the later signature, and result2.xml, written beside it, holds the
        // earlier one.
        assertEquals("CN=revoked, O=Test, C=JP", text(parse(result.toFile()), "OwnerDn"));
        assertEquals("CN=signer, O=Test, C=JP", text(parse(dir.resolve("result2.xml").toFile()), "OwnerDn"));
    }
}
