/*
 * Wraps a list of Wl records with a text success flag and message.
 */
package com.meltaza.entity;

import java.util.List;

/**
 * 查询物流时使用的实体类
 */
public class WlInfo {

	public List<Wl> wls;
	public String success;
	public String msg;
}
