/*
 * Result of adding or editing an address; only success can be read, because msg has no getter.
 */
package com.meltaza.entity;

/**
 *  添加、修改收货地址返回结果
 */
public class AddressAdd {

	private boolean success;	//是否成功
	private String msg;	//错误信息

	public boolean isSuccess() {
		return success;
	}
}
