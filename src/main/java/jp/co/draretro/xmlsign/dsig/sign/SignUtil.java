/*
 * Static helpers that build XAdES qualifying-property elements (signing time, signing certificate,
 * implied policy, production place) and X.509 or KeyName content inside KeyInfo, all created in
 * the document and namespace table of the parent element they belong to. They also load a signed
 * XML file into an XMLSignature and read files into bytes or text. The main flow is
 * addSignedPropertiesToQualifyingProperties calling the new* factories and then attaching the
 * result. getObjectWithUnsignedSignatureProperties relies on getQualifyingProperties to find
 * existing structure before creating what is missing, so repeated calls reuse the same elements
 * instead of adding duplicates.
 */
package jp.co.draretro.xmlsign.dsig.sign;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;

import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.mitsubishielectric.xml.security.XMLElementType;
import jp.co.mitsubishielectric.xml.security.XMLSecurityException;
import jp.co.mitsubishielectric.xml.security.sig.XMLObject;
import jp.co.mitsubishielectric.xml.security.sig.XMLSignature;
import jp.co.mitsubishielectric.xml.security.sig.keyinfo.XMLKeyInfo;
import jp.co.mitsubishielectric.xml.security.sig.keyinfo.XMLKeyName;
import jp.co.mitsubishielectric.xml.security.sig.keyinfo.XMLX509CRL;
import jp.co.mitsubishielectric.xml.security.sig.keyinfo.XMLX509Certificate;
import jp.co.mitsubishielectric.xml.security.sig.keyinfo.XMLX509Data;
import jp.co.mitsubishielectric.xml.security.sig.keyinfo.XMLX509IssuerSerial;
import jp.co.mitsubishielectric.xml.security.sig.keyinfo.XMLX509SKI;
import jp.co.mitsubishielectric.xml.security.sig.keyinfo.XMLX509SubjectName;
import jp.co.mitsubishielectric.xml.security.sig.transform.XMLTransform;
import jp.co.mitsubishielectric.xml.security.tools.XMLSigContext;
import jp.co.mitsubishielectric.xml.security.tools.XMLSignatureFactory;
import jp.co.mitsubishielectric.xml.security.tools.XMLValidateContext;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLCity;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLCountryName;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLQualifyingProperties;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLSignaturePolicyIdentifier;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLSignaturePolicyImplied;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLSignatureProductionPlace;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLSignedDataObjectProperties;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLSignedProperties;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLSignedSignatureProperties;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLSigningCertificate;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLSigningTime;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLUnsignedProperties;
import jp.co.mitsubishielectric.xml.security.xades.container.XMLUnsignedSignatureProperties;
import jp.co.draretro.xmlsign.dsig.tool.util.CalendarUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Utils for XML Signature
 */

public class SignUtil {
	/**
	 * Check the specified collection is EMPTY,
	 *
	 * @param collection
	 * @return if null or empty, return true, else return false
	 */
	public static boolean isEmpty(final Collection collection) {
		// A null collection counts as empty, so callers can pass optional lists without checking
		// them first.
		if (collection == null || collection.size() <= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check the specified string is EMPTY,
	 *
	 * @param str
	 * @return if null or empty, return true, else return false
	 */
	public static boolean isEmpty(final String str) {
		// Null and "" are treated alike, which is how the optional String arguments elsewhere in
		// this class are tested.
		if (str == null || str.length() <= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * create SigningTime Element
	 * <pre>
	 * <QualifyingProperties>
	 *     <SignedProperties Id="">
	 *          <SignedSignatureProperties>
	 *               <b><SigningTime> </b>
	 *          </SignedSignatureProperties>
	 *     </SignedProperties>
	 * </QualifyingProperties>
	 * </pre>
	 *
	 * @param doc
	 *            :XML root document
	 * @param ns
	 *            :XML name space
	 * @param sSigningTimeOpt
	 *            "now",
	 *            "1980-02-30T20:07:31+04:00"
	 * @return XMLSigningTime
	 * @throws XMLSecurityException
	 */
	public static XMLSigningTime newSigningTime(Document doc,
			Hashtable ns, String sSigningTimeOpt)
			throws XMLSecurityException {
		Calendar cal = null;

		// The argument must not be null because compareTo is called on it; the match is exact and
		// case-sensitive, so "Now" goes to the parser instead.
		if (sSigningTimeOpt.compareTo("now") == 0) {
			// Current time in the default time zone and locale of the JVM.
			cal = Calendar.getInstance();
		} else {
			// Any value other than "now" is handed to CalendarUtil as a time string such as
			// "1980-02-30T20:07:31+04:00".
			cal = CalendarUtil.convertGenTimeToCal(sSigningTimeOpt);
		}

		return new XMLSigningTime(doc, ns,
				cal);
	}

	/**
	 * 创建签名者证书。
	 *
	 * <pre>
	 * <QualifyingProperties>
	 *     <SignedProperties Id="">
	 *        <SignedSignatureProperties>
	 *                   <b><SigningCertificate></b>
	 *         </SignedSignatureProperties>
	 *     </SignedProperties>
	 * </QualifyingProperties>
	 * </pre>
	 *
	 * @param doc
	 *            :XML root document
	 * @param ns
	 *            :XML name space
	 * @param signerCert
	 *            :signer's certification
	 * @return XMLSigningCertificate
	 * @throws CertificateEncodingException
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 * @throws XMLSecurityException
	 */
	public static XMLSigningCertificate newSigningCertificate(
			Document doc, Hashtable ns, Certificate signerCert)
			throws CertificateEncodingException,
			NoSuchAlgorithmException, NoSuchProviderException,
			XMLSecurityException {

		// The single signer certificate is wrapped in a one-element array, so the
		// SigningCertificate element always describes exactly one certificate here.
		return new XMLSigningCertificate(doc, ns, new Certificate[]{signerCert});

	}

	/**
	 * set policy identifier setting
	 * <pre>
	 * <QualifyingProperties>
	 *     <SignedProperties Id="">
	 *          <SignedSignatureProperties>
	 *                   <b><SignaturePolicyIdentifier></b>
	 *          </SignedSignatureProperties>
	 *     </SignedProperties>
	 * </QualifyingProperties>
	 * </pre>
	 * @param document
	 * @param namespace
	 * @return XMLSignaturePolicyIdentifier object
	 * @throws XMLSecurityException
	 */
	public static XMLSignaturePolicyIdentifier newSignaturePolicyIdentifier(
			Document document, Hashtable namespace)
			throws XMLSecurityException {
		// only 'Implied' specification is supported now
		XMLSignaturePolicyImplied implied = new XMLSignaturePolicyImplied(
				document, namespace);
		// The Implied element is built first and passed into the identifier's constructor, which
		// makes it the only policy content.
		return new XMLSignaturePolicyIdentifier(
				document, namespace, implied);
	}

	/**
	 * create SignatureProductionPlace
	 * <pre>
	 * <b><SignatureProductionPlace></b>
	 *    <City>Tokyo</City>
	 *	  <CountryName>Japan</CountryName>
	 * </b></SignatureProductionPlace></b>
	 * </pre>
	 *
	 * @param doc
	 *            :XML root document
	 * @param ns
	 *            :XML name space
	 * @param sCity
	 *            :the city when sign the xml file. for example Beijing
	 * @param sCountry
	 *            :the country when sign the xml file. for example China...
	 * @return XMLSignatureProductionPlace
	 * @throws XMLSecurityException
	 */
	public static XMLSignatureProductionPlace
	newSignatureProductionPlace(Document doc, Hashtable ns, String sCity,
			String sCountry) throws XMLSecurityException {
		// Both children are always set, even if only one of city or country was given; the other
		// is passed through as it is, possibly null or empty.
		XMLSignatureProductionPlace sigPlace = new XMLSignatureProductionPlace(
				doc, ns);
		sigPlace.setCity(
				new XMLCity(doc, ns, sCity));
		sigPlace.setCountryName(
				new XMLCountryName(doc, ns, sCountry));

		return sigPlace;
	}

	/**
	 * 読み込んだファイルをbyte配列に格納して返す
	 *
	 * @param oFile
	 * @return ファイルの内容(byte配列)
	 *
	 */
	static byte[] readFileFromDisk(final File oFile) {

		// Returns null when oFile is null or when an IOException occurs, so callers must check the
		// result.
		FileInputStream fin = null;
		byte[] binData = null;

		if (oFile != null) {
			try {
				fin = new FileInputStream(oFile);

				// The array size comes from available(), and a single read() call fills it; the
				// return count of that read is not checked.
				int length = fin.available();

				binData = new byte[length];
				fin.read(binData);
			} catch (IOException e) {
				e.printStackTrace();
				// Discard any partly filled array so a failed read is reported only as null.
				binData = null;
			} finally {
				// Closing happens in finally so the stream is released on both paths; a close
				// failure is ignored because the data is already in memory.
				if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return binData;

	}

	/**
	 * 読み込んだテキストファイルの文字列を返す
	 *
	 * @param oFile
	 * @return ファイルの内容(String)
	 * @throws IOException
	 *
	 */
	static StringBuffer readTextFileFromDisk(final File oFile)
	throws IOException {

		// Declared before try so the finally block can close whichever readers were actually
		// opened.
		Reader reader = null;
		StringWriter writer = null;
		StringBuffer sb = null;

		try {
			// FileReader decodes with the platform default charset, so non-ASCII text depends on
			// the JVM setting.
			reader = new BufferedReader(new FileReader(oFile));
			writer = new StringWriter();

			// Copies one character at a time until read() returns -1 at end of file; the
			// BufferedReader keeps this from being one system call per character.
			for (;;) {
				int c = reader.read();
				if (c == -1) {
					break;
				}
				writer.write(c);
			}

			writer.flush();
			// sb is only assigned after the whole file has been read, so an IOException in the
			// loop leaves it null.
			sb = new StringBuffer(writer.toString());
		} catch (IOException e) {
			// The exception is printed and passed on to the caller, as the throws clause says.
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
			}
		}

		return sb;

	}

	/**
	 * Delegates by path, so a File and a String path give the same result.
	 */
	static XMLSignature getXMLSignature(final File file)
			throws IOException, IllegalArgumentException,
			SAXException, ParserConfigurationException, XMLSecurityException {
		return getXMLSignature(file.getPath());
	}

	static XMLSignature getXMLSignature(final String sFilePath)
	throws IOException, IllegalArgumentException,
	SAXException, ParserConfigurationException, XMLSecurityException {

		// A null base URL selects the context constructor without a base, which is the
		// single-argument branch below.
		return getXMLSignature(sFilePath, null);
	}

	/**
	 * 署名付きのXMLファイルをXMLSignatureインタフェースとして返す
	 * @param sFilePath XMLファイルのパス
	 * @param sBaseURL ベースのURL
	 * @return
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws XMLSecurityException
	 */
	static XMLSignature getXMLSignature(final String sFilePath, String sBaseURL)
	throws IOException, IllegalArgumentException,
	SAXException, ParserConfigurationException, XMLSecurityException {

		FileInputStream fin = null;
		XMLSignature[] signatures = null;
		XMLValidateContext context = null;

		try {
			fin = new FileInputStream(sFilePath);

			if (sBaseURL != null) {
				// The base is turned into a URL through File, so sBaseURL is read as a local file
				// path.
				context = new XMLValidateContext(fin, new File(sBaseURL).toURL());
			} else {
				context = new XMLValidateContext(fin);
			}
			// Parsing happens inside try so the input stream is closed in finally whether
			// unmarshalling succeeds or throws.
			signatures = XMLSignatureFactory.unmarshalXMLSignature(context);
		} finally {

			if (fin != null) {
				fin.close();
				fin = null;
			}
		}

		// Only the first signature found in the file is returned; any further signatures are
		// ignored.
		return signatures[0];
	}

	/**
	 * XMLSignatureのObjectの中にUnsigned Property ＞Unsigned Signature Properties が存在するかどうかを確認し、
	 * 存在しない場合は作成する
	 * @param xmlsig
	 * @return オブジェクト
	 * @throws IllegalArgumentException
	 * @throws XMLSecurityException
	 */
	public static XMLUnsignedSignatureProperties getObjectWithUnsignedSignatureProperties(final XMLSignature xmlsig)
	throws IllegalArgumentException, XMLSecurityException {
		 XMLObject obj = null;
		 // Looks for an existing QualifyingProperties first so repeated calls extend the same
		 // structure instead of adding a second Object.
		 XMLQualifyingProperties qualifyP = getQualifyingProperties(xmlsig);

		 // No QualifyingProperties exists yet, so a new ds:Object is created holding one, and it
		 // is added to the signature.
		 if (qualifyP == null) {
			 obj = new XMLObject(xmlsig.getDocument(), xmlsig.getNamespaces());
			 StringBuffer sTarget = new StringBuffer();
			 sTarget.append("#");
			 // The Target becomes "#" plus the signature Id, for example Id "sig1" gives Target
			 // "#sig1", tying the properties to this signature.
			 sTarget.append(xmlsig.getId());
			 qualifyP = new XMLQualifyingProperties(obj, sTarget.toString());
			 obj.addAnyChild(qualifyP);
			 xmlsig.addObject(obj);
		 } 

		 // Each level is fetched first and only created and attached when missing, so existing
		 // unsigned properties are kept.
		 XMLUnsignedProperties unsigP = qualifyP.getUnsignedProperties();
		 if (unsigP == null) {
			 unsigP = new XMLUnsignedProperties(qualifyP);
			 qualifyP.setUnsignedProperties(unsigP);
		 }

		 XMLUnsignedSignatureProperties unsigSP = unsigP.getUnsignedSignatureProperties();
		 if (unsigSP == null) {
			 // Starts with an empty child array; callers add their elements to the returned
			 // object.
			 unsigSP = new XMLUnsignedSignatureProperties(unsigP, new XMLElementType[0]);
			 unsigP.setUnsignedSignatureProperties(unsigSP);
		 }

		// The returned element is always attached to the signature tree, whichever levels had to
		// be created.
		return unsigSP;
	}

	/**
	 * Objectの中にQualifyingPropertiesが存在するか
	 */
	public static XMLQualifyingProperties getQualifyingProperties(final XMLSignature oXMLSignature)
	throws XMLSecurityException {

		// QualifyingPropertiesの数
		int nQualifyingProperties = 0;

		XMLObject[] oObjects = null;
		XMLQualifyingProperties oQualifyingProperties = null;

		// Objects are scanned in document order and the search stops at the first one that holds a
		// QualifyingProperties element.
		oObjects = oXMLSignature.getObject();
		for (int i = 0; i < oObjects.length; i++) {
			// The XAdES v1.3.2 namespace URI is matched exactly, so QualifyingProperties in any
			// other namespace version are not found.
			nQualifyingProperties = oObjects[i].getLength(
					"http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
			if (nQualifyingProperties > 0) {
				Element oElement = oObjects[i].getDirectChildElement(
						"http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties", 0);
				// Wraps the existing DOM element rather than copying it, so changes made through
				// the wrapper change the signature document.
				oQualifyingProperties = new XMLQualifyingProperties(oElement);
				break;
			}
		}

		// Null means no Object carries QualifyingProperties, which
		// getObjectWithUnsignedSignatureProperties uses as its cue to create one.
		return oQualifyingProperties;
	}

	/**
	 * create unique id for xml structure.
	 *
	 * @return ID
	 * @throws XMLSecurityException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 * @throws SAXException
	 */
	public static String createUniqueId() throws SAXException, IOException,
			ParserConfigurationException, XMLSecurityException {
		// A fresh context and factory are built on every call.
		XMLSigContext ctxt = new XMLSigContext();
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance(ctxt);
		// The canonicalization transform is never attached to any signature; it is created only to
		// borrow the Id its setUniqueId generates.
		XMLTransform tr = fac
				.newXMLTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		tr.setUniqueId();
		return tr.getId();
	}

	/**
	 * if you need <X509Data> in KeyInfo
	 * @param ki
	 * @param sKISubjectOpt
	 * @param bKISKIOpt
	 * @param sKIIssuerOpt
	 * @param oKISerialOpt
	 * @param vKICertsOpt
	 * @param vKICRLsOpt
	 * @throws XMLSecurityException
	 * @throws CertificateEncodingException
	 * @throws CRLException
	 */
	public static void addX509DataToKeyInfo(final XMLKeyInfo ki,
			final String sKISubjectOpt,
			final byte[] bKISKIOpt,
			final String sKIIssuerOpt,
			final BigInteger oKISerialOpt,
			final ArrayList vKICertsOpt,
			final ArrayList vKICRLsOpt)
	throws XMLSecurityException, CertificateEncodingException, CRLException {
		Document doc = ki.getDocument();
		Hashtable ns = ki.getNamespaces();
		// A single X509Data element is built and collects every option supplied below; it is added
		// to the KeyInfo even when none of them is set.
		XMLX509Data x509Data = new XMLX509Data(doc, ns);
		if (isEmpty(sKISubjectOpt) == false) {
			XMLX509SubjectName subject = new XMLX509SubjectName(doc, ns, sKISubjectOpt);
			x509Data.addX509SubjectName(subject);
		}
		// An empty, non-null SKI array is still added, because only null is tested here.
		if (bKISKIOpt != null) {
			XMLX509SKI ski = new XMLX509SKI(doc, ns);
			ski.setBase64(bKISKIOpt);
			x509Data.addX509SKI(ski);
		}
		// IssuerSerial needs both values; an issuer without a serial, or a serial without an
		// issuer, is silently skipped.
		if ((isEmpty(sKIIssuerOpt) == false) && (oKISerialOpt != null)) {
			// The issuer string is parsed as an X.500 distinguished name by X500Principal, which
			// rejects a malformed name with IllegalArgumentException.
			XMLX509IssuerSerial issuerSerial =
				new XMLX509IssuerSerial(doc, ns, new X500Principal(sKIIssuerOpt), oKISerialOpt);
			x509Data.addX509IssuerSerial(issuerSerial);
		}
		if (isEmpty(vKICertsOpt) == false) {
			XMLX509Certificate x509Cert = null;
			for (int i = 0; i < vKICertsOpt.size(); i++) {
				// Every list element must be a Certificate or the cast fails; the order of the
				// list is the order of the elements.
				x509Cert = new XMLX509Certificate(doc, ns, (Certificate)vKICertsOpt.get(i));
				x509Data.addX509Certificate(x509Cert);
			}
		}
		if (isEmpty(vKICRLsOpt) == false) {
			XMLX509CRL x509CRL = null;
			for (int i = 0; i < vKICRLsOpt.size(); i++) {
				// Elements of this list must be X509CRL objects, appended in list order.
				x509CRL = new XMLX509CRL(doc, ns, (X509CRL)vKICRLsOpt.get(i));
				x509Data.addX509CRL(x509CRL);
			}
		}
		ki.addX509Data(x509Data);
	}

	/**
	 * if you need <KeyName> in the KeyInfo
	 * @param ki
	 * @param sKIKeyNameOpt
	 * @throws XMLSecurityException
	 */
	public static void addKeyNameToKeyInfo(final XMLKeyInfo ki,
			final String sKIKeyNameOpt) throws XMLSecurityException {
		Document doc = ki.getDocument();
		Hashtable ns = ki.getNamespaces();

		// An empty or null name leaves KeyInfo unchanged.
		if (isEmpty(sKIKeyNameOpt) == false) {
			ki.addKeyName(
					new XMLKeyName(doc, ns, new X500Principal(sKIKeyNameOpt).getName()));
		}
	}


	/**
	 * Builds SignedSignatureProperties from the chosen options, wraps it in SignedProperties,
	 * attaches that to oQualifyingProperties and returns it. When fOmitIdPossibility is true the
	 * optional children get no Id, but SignedProperties itself always gets one.
	 */
	public static XMLSignedProperties addSignedPropertiesToQualifyingProperties(
			final boolean fOmitIdPossibility,
			final XMLQualifyingProperties oQualifyingProperties,
			final String sSigningTimeOpt,
			final boolean fSetSigningCertificate,
			final Certificate[] signerCert,
			final boolean fSetSigPolicyImplied,
			final String sCity,
			final String sCountry,
			final boolean fSetSignedDataObjectProp
	) throws XMLSecurityException, CertificateEncodingException,
	NoSuchAlgorithmException, NoSuchProviderException {

		Document document = oQualifyingProperties.getDocument();
		Hashtable namespace = oQualifyingProperties.getNamespaces();

		XMLSignedSignatureProperties sigSP = new XMLSignedSignatureProperties(document, namespace);
		XMLSigningTime sigTime = null;
		XMLSigningCertificate sigCert = null;
		XMLSignaturePolicyIdentifier policy = null;
		XMLSignatureProductionPlace sigPlace = null;

		// Signing time is added only for a non-empty option string, so null or "" skips it instead
		// of failing in newSigningTime.
		if (isEmpty(sSigningTimeOpt) == false) {
			sigTime = newSigningTime(document, namespace, sSigningTimeOpt);
			if (fOmitIdPossibility == false) {
				sigTime.setUniqueId();
				// The generated unique Id gets a fixed suffix, for example "abc" becomes
				// "abc-SigningTime1".
				sigTime.setId(sigTime.getId() + "-SigningTime1");
			}
			sigSP.setSigningTime(sigTime);
		}

		if (fSetSigningCertificate) {
			// Only the first array element is used, so signerCert must hold at least one
			// certificate when the flag is set.
			sigCert = newSigningCertificate(document, namespace, signerCert[0]);
			sigSP.setSigningCertificate(sigCert);
		}

		if (fSetSigPolicyImplied) {
			// only Implied is support now...
			policy = newSignaturePolicyIdentifier(document, namespace);
			if (fOmitIdPossibility == false) {
				policy.setUniqueId();
				policy.setId(policy.getId() + "-SignaturePolicyIdentifier1");
			}
			sigSP.setSignaturePolicyIdentifier(policy);
		}

		// Either value alone is enough to create the production place; the other is passed through
		// and may be empty.
		if ((isEmpty(sCity) == false) || (isEmpty(sCountry) == false)) {
			sigPlace = newSignatureProductionPlace(document, namespace, sCity, sCountry);
			if (fOmitIdPossibility == false) {
				sigPlace.setUniqueId();
				sigPlace.setId(sigPlace.getId() + "-SignatureProductionPlace1");
			}

			sigSP.setSignatureProductionPlace(sigPlace);
		}

		XMLSignedProperties sigP = new XMLSignedProperties(document, namespace, sigSP);

		// This Id is set without checking fOmitIdPossibility, unlike the optional children.
		sigP.setUniqueId();
		sigP.setId(sigP.getId() + "-SignedProperties1");


		// SignedDataObjectProperties is created empty and attached after SignedSignatureProperties
		// already sits inside sigP.
		if (fSetSignedDataObjectProp) {
			XMLSignedDataObjectProperties sigDOP =
				new XMLSignedDataObjectProperties(document, namespace);
			if (fOmitIdPossibility == false) {
				sigDOP.setUniqueId();
				sigDOP.setId(sigDOP.getId() + "-SignedDataObjectProperties1");
			}
			sigP.setSignedDataObjectProperties(sigDOP);

		}
		// Attaches the result to the caller's QualifyingProperties.
		oQualifyingProperties.setSignedProperties(sigP);

		return sigP;
	}

}
