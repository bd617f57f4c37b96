/*
 * One platform news item with its id, title, content and publish date. It is serializable so it
 * can be passed whole between screens, and success and msg report the request outcome.
 */
package com.meltaza.entity;

import java.io.Serializable;

/**
 *  平台新闻
 */
public class NewsInfo implements Serializable {

	public int id;	//新闻ID
	private String title;	//标题
	private String content;	//内容
	private String date;	//发布日期
	private boolean success;	//是否成功
	private String msg;	//错误信息

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public boolean isSuccess() {
		return success;
	}
}
