/*
 * Result of a registration request; msg is a string code giving the failure reason.
 */
package com.meltaza.entity;

/**
 *  注册返回结果
 */
public class Reg {

	private boolean success;	//是否成功
	public String msg;	//错误信息：1 用户名已存在，2 邮箱已存在，3 注册失败

	public boolean isSuccess() {
		return success;
	}
}
