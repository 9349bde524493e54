package jp.co.draretro.xmlsign.dsig.verify;

import java.util.Calendar;

public class ResultInfo implements Comparable<Object> {
	/** 署名順番 */
	private int iSeqNo = 0;

	/** 署名時間 */
	private Calendar cSigDate;

	/** 検証結果 */
	private int iResultCode = -9999;

	/** 出力メッセージ */
	private StringBuffer messageList = new StringBuffer();

	public ResultInfo() {
	}

	/**
	 * @return iSeqNo
	 */
	public int getISeqNo() {
		return iSeqNo;
	}

	/**
	 * @param seqNo
	 *            セットする iSeqNo
	 */
	public void setISeqNo(int seqNo) {
		iSeqNo = seqNo;
	}

	/**
	 * @return cSigDate
	 */
	public Calendar getSigDate() {
		return cSigDate;
	}

	/**
	 * @param sigDate
	 *            セットする cSigDate
	 */
	public void setSigDate(Calendar sigDate) {
		cSigDate = sigDate;
	}

	/**
	 * @return iResultCode
	 */
	public int getresultCode() {
		return iResultCode;
	}

	/**
	 * @param resultCode
	 *            セットする iResultCode
	 */
	public void setResultCode(int resultCode) {
		iResultCode = resultCode;
	}

	/**
	 * @return messageList
	 */
	public StringBuffer getMessageList() {
		return messageList;
	}

	/**
	 * @param messageList
	 *            セットする messageList
	 */
	public void setMessageList(StringBuffer messageList) {
		this.messageList = messageList;
	}

	/**
	 * 署名時間の降順で並べるための比較
	 */
	public int compareTo(Object obj) {

		return (((ResultInfo) obj).getSigDate()).compareTo(cSigDate);
	}
}
