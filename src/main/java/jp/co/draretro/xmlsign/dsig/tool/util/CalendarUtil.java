/*
 * Converts GeneralizedTime strings into UTC Date or Calendar values, and wraps an existing Date as
 * a UTC Calendar. A valid string is 14 digits, an optional 1–3 digit fraction, and a trailing Z.
 * convertGenTimeToCal only wraps the result of convertGenTimeToDate, so both share one validation
 * path and both return null for anything the pattern or the strict parser rejects.
 */
package jp.co.draretro.xmlsign.dsig.tool.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class CalendarUtil {
    private CalendarUtil() {
        //コンストラクタの非公開
    }
	/**
	 * <p>
	 * GeneralizedTime形式の文字列をUTCのCalendarオブジェクトに変換する
	 * </p>
	 * <p>
	 * 対応形式
	 * <br>yyyyMMddHHmmss.SSSZ（ミリ秒は1～3桁）
	 * <br>yyyyMMddHHmmssZ
	 * </p>
	 * @param sGeneralizedTime LDAP形式の時間文字列
	 * @return Calendar 引数sGeneralizedTimeエラーの場合、Nullを返します。
	 */
	public static Calendar convertGenTimeToCal(String sGeneralizedTime){
        Date oDate = convertGenTimeToDate(sGeneralizedTime);
        if(oDate == null){
        	return null;
        }
        Calendar oCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        oCalendar.setTime(oDate);
        return oCalendar;
	}
	
	/**
	 * <p>
	 * GeneralizedTime形式の文字列をJavaのDateオブジェクトに変換する（UTCとして解釈）
	 * </p>
	 * <p>
	 * 対応形式
	 * <br>yyyyMMddHHmmss.SSSZ（ミリ秒は1～3桁）
	 * <br>yyyyMMddHHmmssZ
	 * </p>
	 * @param sGeneralizedTime LDAP形式の時間文字列
	 * @return Date 引数sGeneralizedTimeエラーの場合、Nullを返します。
	 */
	public static Date convertGenTimeToDate(String sGeneralizedTime){
        //＜規定値＞
        Date oDate = null;
        //＜パラメータチェック＞
        if(sGeneralizedTime == null ||
                ! (sGeneralizedTime.matches("^[0-9]{14}.[0-9]{1,3}Z$") || sGeneralizedTime.matches("^[0-9]{14}Z$"))){
            // Null, or any string outside the two shapes, is rejected before a formatter is built.
            return null;
        }
        SimpleDateFormat oFormat = null;
        if(sGeneralizedTime.lastIndexOf(".") != -1){    
            // After the fraction step this branch always holds 18 characters (14 digits, the dot,
            // 3 fraction digits) plus Z, so one pattern covers 1, 2 and 3 digit fractions.
            oFormat = new SimpleDateFormat("yyyyMMddHHmmss.SSS'Z'");
            // 1～2桁の小数秒は3桁のミリ秒に右詰めする（.5Z → .500Z）
            sGeneralizedTime = (sGeneralizedTime.substring(0, sGeneralizedTime.length() - 1) + "00").substring(0, 18) + "Z";
        }else{
            oFormat = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        }
        ParsePosition oPosition = new ParsePosition(0);
        // Strict parsing makes out-of-range fields such as month 13 fail instead of rolling over.
        oFormat.setLenient(false);
        oFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The ParsePosition overload returns null on failure instead of throwing, which gives the
        // documented null result.
        oDate = oFormat.parse(sGeneralizedTime, oPosition);
        return oDate;
	}
	/**
	 * Applies the same UTC wrapping to a Date already in hand; the date must not be null.
	 */
	public static Calendar toCalendar(Date date){
 		Calendar cal = Calendar.getInstance();
 		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
 		cal.setTime(date);
 		return cal;
 	}
}
