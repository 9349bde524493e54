/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: a ds:Signature.
 * sign puts it into the context's document, lets Apache Santuario compute every Reference's
 * digest and canonicalise SignedInfo, and signs that with the JCA provider of the JCAMapper.
 */
package jp.co.mitsubishielectric.xml.security.sig;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Hashtable;

import javax.xml.XMLConstants;

import jp.co.mitsubishielectric.xml.security.JCAMapper;
import jp.co.mitsubishielectric.xml.security.XMLElementType;
import jp.co.mitsubishielectric.xml.security.XMLSecurityException;
import jp.co.mitsubishielectric.xml.security.sig.keyinfo.XMLKeyInfo;
import jp.co.mitsubishielectric.xml.security.tools.XMLSigContext;
import jp.co.mitsubishielectric.xml.utils.codec.Base64;

import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.JCEMapper;
import org.apache.xml.security.signature.SignedInfo;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * ds:Signature 要素
 */
public class XMLSignature extends XMLElementType {
    static {
        Init.init();
    }

    private final XMLSigContext context;

    /**
     * @param context 署名コンテキスト (署名の挿入先)
     * @param ns 接頭辞表
     * @param signedInfo SignedInfo
     * @param keyInfo KeyInfo (null の場合なし)
     * @param objects Object
     */
    public XMLSignature(XMLSigContext context, Hashtable ns, XMLSignedInfo signedInfo, XMLKeyInfo keyInfo,
            XMLObject[] objects) {
        super(context.getDocument(), ns, DSIG_NS, "Signature", null);
        this.context = context;
        addChild(signedInfo);
        append(DSIG_NS, "SignatureValue", null);
        if (keyInfo != null) {
            addChild(keyInfo);
        }
        for (XMLObject object : objects) {
            addChild(object);
        }
    }

    /**
     * @param element 既存の Signature 要素
     */
    public XMLSignature(Element element) {
        super(element);
        context = null;
    }

    public XMLSignatureValue getSignatureValue() {
        return new XMLSignatureValue(child(DSIG_NS, "SignatureValue", 0));
    }

    /**
     * @return 直下の Object 要素
     */
    public XMLObject[] getObject() {
        XMLObject[] objects = new XMLObject[count(DSIG_NS, "Object")];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = new XMLObject(child(DSIG_NS, "Object", i));
        }
        return objects;
    }

    /**
     * @param object 末尾に追加する Object
     */
    public void addObject(XMLObject object) {
        addChild(object);
    }

    /**
     * 署名をコンテキストの挿入先の末尾に置き、各 Reference のダイジェスト値と署名値を計算する
     * @param key 秘密鍵
     * @param mapper 署名に使う JCA プロバイダ
     * @throws XMLSecurityException 署名に失敗した場合
     */
    public void sign(PrivateKey key, JCAMapper mapper) throws XMLSecurityException {
        context.getParent().appendChild(getElement());
        dropRedundantNamespaces(getElement());
        try {
            SignedInfo si = new org.apache.xml.security.signature.XMLSignature(getElement(),
                    getDocument().getDocumentURI()).getSignedInfo();
            for (int i = 0; i < si.getLength(); i++) {
                si.item(i).generateDigestValue();
            }
            Signature signature = mapper.getSignature(JCEMapper.translateURItoJCEID(si.getSignatureMethodURI()));
            signature.initSign(key);
            signature.update(si.getCanonicalizedOctetStream());
            getSignatureValue().getElement().setTextContent(Base64.encode(signature.sign()));
        } catch (GeneralSecurityException | IOException | org.apache.xml.security.exceptions.XMLSecurityException e) {
            throw new XMLSecurityException(e.getMessage(), e);
        }
    }

    // 祖先で宣言済みの名前空間宣言を取り除く (要素ごとに付けた宣言の整理)
    private static void dropRedundantNamespaces(Element element) {
        String prefix = element.getPrefix();
        Node parent = element.getParentNode();
        if (element.getNamespaceURI().equals(parent.lookupNamespaceURI(prefix))) {
            element.removeAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, prefix == null ? "xmlns" : prefix);
        }
        for (Node c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && c.getNamespaceURI() != null) {
                dropRedundantNamespaces((Element) c);
            }
        }
    }
}
