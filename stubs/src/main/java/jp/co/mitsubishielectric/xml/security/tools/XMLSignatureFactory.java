/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: makes the elements
 * of a signature in a context's document, with a chosen prefix for the XML-DSig namespace, and
 * reads the signatures of a parsed document back.
 */
package jp.co.mitsubishielectric.xml.security.tools;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import jp.co.mitsubishielectric.xml.security.XMLElementType;
import jp.co.mitsubishielectric.xml.security.sig.XMLObject;
import jp.co.mitsubishielectric.xml.security.sig.XMLReference;
import jp.co.mitsubishielectric.xml.security.sig.XMLSignature;
import jp.co.mitsubishielectric.xml.security.sig.XMLSignedInfo;
import jp.co.mitsubishielectric.xml.security.sig.keyinfo.XMLKeyInfo;
import jp.co.mitsubishielectric.xml.security.sig.keyinfo.XMLX509Certificate;
import jp.co.mitsubishielectric.xml.security.sig.keyinfo.XMLX509Data;
import jp.co.mitsubishielectric.xml.security.sig.transform.XMLTransform;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 署名要素のファクトリ
 */
public class XMLSignatureFactory {
    private final XMLSigContext context;
    private final Hashtable<String, String> ns = new Hashtable<String, String>();

    private XMLSignatureFactory(XMLSigContext context, String prefix) {
        this.context = context;
        ns.put(XMLElementType.DSIG_NS, prefix);
        ns.put(XMLElementType.XADES_NS, "xades");
    }

    /**
     * @param context 署名コンテキスト
     * @return XML-DSig を既定の名前空間とするファクトリ
     */
    public static XMLSignatureFactory getInstance(XMLSigContext context) {
        return new XMLSignatureFactory(context, "");
    }

    /**
     * @param context 署名コンテキスト
     * @param prefix XML-DSig の接頭辞
     * @return ファクトリ
     */
    public static XMLSignatureFactory getInstance(XMLSigContext context, String prefix) {
        return new XMLSignatureFactory(context, prefix);
    }

    public XMLTransform newXMLTransform(String algorithm) {
        return new XMLTransform(context.getDocument(), ns, algorithm);
    }

    public XMLReference newXMLReference(String uri, String digestAlgorithm, XMLTransform[] transforms) {
        return new XMLReference(context.getDocument(), ns, uri, digestAlgorithm, transforms);
    }

    public XMLSignedInfo newXMLSignedInfo(String signatureAlgorithm, String c14nAlgorithm, XMLReference[] references) {
        return new XMLSignedInfo(context.getDocument(), ns, signatureAlgorithm, c14nAlgorithm, references);
    }

    /**
     * @param chain 証明書チェーン
     * @return チェーンの証明書を X509Data に持つ KeyInfo
     * @throws CertificateEncodingException 符号化できない場合
     */
    public XMLKeyInfo newXMLKeyInfo(Certificate[] chain) throws CertificateEncodingException {
        XMLKeyInfo keyInfo = new XMLKeyInfo(context.getDocument(), ns);
        XMLX509Data data = new XMLX509Data(context.getDocument(), ns);
        for (Certificate certificate : chain) {
            data.addX509Certificate(new XMLX509Certificate(context.getDocument(), ns, certificate));
        }
        keyInfo.addX509Data(data);
        return keyInfo;
    }

    public XMLSignature newXMLSignature(XMLSignedInfo signedInfo, XMLKeyInfo keyInfo, XMLObject[] objects) {
        return new XMLSignature(context, ns, signedInfo, keyInfo, objects);
    }

    /**
     * @param context 検証コンテキスト
     * @return 文書順の署名 (他の署名の中にある署名を除く)
     */
    public static XMLSignature[] unmarshalXMLSignature(XMLValidateContext context) {
        List<XMLSignature> signatures = new ArrayList<XMLSignature>();
        NodeList list = context.getDocument().getElementsByTagNameNS(XMLElementType.DSIG_NS, "Signature");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            boolean nested = false;
            for (org.w3c.dom.Node p = e.getParentNode(); p != null; p = p.getParentNode()) {
                nested |= XMLElementType.DSIG_NS.equals(p.getNamespaceURI()) && "Signature".equals(p.getLocalName());
            }
            if (!nested) {
                signatures.add(new XMLSignature(e));
            }
        }
        return signatures.toArray(new XMLSignature[0]);
    }
}
