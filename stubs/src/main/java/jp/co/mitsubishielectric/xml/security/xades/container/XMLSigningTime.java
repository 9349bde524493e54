/*
 * Stand-in for the vendor toolkit class of the same name, which cannot be had: the XAdES 1.3.2
 * element xades:SigningTime, made in its parent's document.
 */
package jp.co.mitsubishielectric.xml.security.xades.container;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import jp.co.mitsubishielectric.xml.security.XMLElementType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * xades:SigningTime 要素 (xsd:dateTime)
 */
public class XMLSigningTime extends XMLElementType {
    /**
     * @param doc 文書
     * @param ns 接頭辞表
     * @param time 署名時刻
     */
    public XMLSigningTime(Document doc, Hashtable ns, Calendar time) {
        super(doc, ns, XADES_NS, "SigningTime",
                DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(((GregorianCalendar) time).toZonedDateTime()));
    }

    /**
     * @param element SigningTime 要素
     */
    public XMLSigningTime(Element element) {
        super(element);
    }

    /**
     * @return 署名時刻
     */
    public Calendar getDateTime() {
        return GregorianCalendar.from(ZonedDateTime.parse(getElement().getTextContent().trim(),
                DateTimeFormatter.ISO_OFFSET_DATE_TIME));
    }
}
