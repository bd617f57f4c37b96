/*
 * Notice shown on the home page; flag is a type string that selects the icon, and success reports
 * the request outcome.
 */
package com.meltaza.entity;

/**
 *  首页通知
 */
public class Notice {

	private String title;	//标题
	private String content;	//内容
	private String flag;	//类型，决定图标
	private boolean success;	//是否成功
	private String msg;	//错误信息

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getFlag() {
		return flag;
	}

	public boolean isSuccess() {
		return success;
	}
}
