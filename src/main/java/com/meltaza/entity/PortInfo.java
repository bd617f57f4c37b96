/*
 * Shipping channel. useful, id_card and en_report are "1" string flags meaning available, needs an
 * ID card and needs an English address, and safe_rate is the insurance rate.
 */
package com.meltaza.entity;

import java.io.Serializable;

/**
 *  发货渠道
 */
public class PortInfo implements Serializable {

	private String name;	//渠道名称
	private String useful;	//"1" 可用
	private String id_card;	//"1" 需要身份证
	private String en_report;	//"1" 需要英文地址
	private double safe_rate;	//保险费率

	public String getName() {
		return name;
	}

	public String getUseful() {
		return useful;
	}

	public String getId_card() {
		return id_card;
	}

	public String getEn_report() {
		return en_report;
	}

	public double getSafe_rate() {
		return safe_rate;
	}
}
