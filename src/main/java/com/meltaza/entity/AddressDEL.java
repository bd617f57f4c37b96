/*
 * Result of deleting an address; success is read directly, and msg holds a string error code.
 */
package com.meltaza.entity;

/**
 *  删除收货地址返回结果
 */
public class AddressDEL {

	public boolean success;	//是否成功
	public String msg;	//错误信息：1 登录失效，2 地址不存在

	public String getMsg() {
		return msg;
	}
}
