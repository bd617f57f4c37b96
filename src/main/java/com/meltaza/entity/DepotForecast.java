/*
 * Result of an arrival forecast: a success flag, and msg holds a string code for the failure
 * reason.
 */
package com.meltaza.entity;

/**
 *  到货预报返回结果
 */
public class DepotForecast {

	private boolean success;	//是否成功
	private String msg;	//错误信息：1 登录失效，2 用户不存在，3 单号已预报

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
