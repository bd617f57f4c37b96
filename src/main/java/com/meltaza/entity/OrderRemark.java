/*
 * One message left on an order: who left it, its text and its time, all kept as strings.
 */
package com.meltaza.entity;

/**
 *  订单留言
 */
public class OrderRemark {

	private String user_id;	//留言人
	private String text;	//留言内容
	private String time;	//留言时间

	public String getUser_id() {
		return user_id;
	}

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}
}
