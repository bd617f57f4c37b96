/*
 * One parcel inside an order; its weight is kept as a string, not a number.
 */
package com.meltaza.entity;

/**
 *  订单中的包裹
 */
public class OrderContentTabNum {

	private String ex_num;	//快递单号
	private String weight;	//重量
	private String name;	//物品名称

	public String getEx_num() {
		return ex_num;
	}

	public String getWeight() {
		return weight;
	}

	public String getName() {
		return name;
	}
}
