/*
 * Recent waybill: its number, recipient, date and latest tracking text, with success and msg for
 * the request outcome; msg has no getter.
 */
package com.meltaza.entity;

/**
 *  最近运单
 */
public class Waybill {

	private String thd;	//运单号
	private String name;	//收件人
	private String date;	//日期
	private String content;	//最新物流状态
	private boolean success;	//是否成功
	private String msg;	//错误信息

	public String getThd() {
		return thd;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public boolean isSuccess() {
		return success;
	}
}
