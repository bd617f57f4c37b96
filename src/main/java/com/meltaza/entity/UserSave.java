/*
 * Result of saving user details, with a public success flag and a string error code.
 */
package com.meltaza.entity;

/**
 *  保存用户信息返回结果
 */
public class UserSave {

	public boolean success;	//是否成功
	public String msg;	//错误信息：1 登录失效，2 用户不存在
}
