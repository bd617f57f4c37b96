/*
 * Result of deleting a parcel, with a success flag and a string error code in msg.
 */
package com.meltaza.entity;

/**
 *  删除包裹返回结果
 */
public class DepotDel {

	private boolean success;	//是否成功
	private String msg;	//错误信息：1 登录失效，2 包裹不存在

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
