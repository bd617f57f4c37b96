/*
 * Result of a login request; on success ticket_id holds the credential, and msg has no getter.
 */
package com.meltaza.entity;

/**
 *  登录返回结果
 */
public class Login {

	public String ticket_id;	//登录凭证
	private boolean success;	//是否成功
	private String msg;	//错误信息

	public String getTicket_id() {
		return ticket_id;
	}

	public boolean isSuccess() {
		return success;
	}
}
