/*
 * One row of an order list: the order number, date, state text, and the cost as a double.
 */
package com.meltaza.entity;

/**
 *  订单列表中的订单
 */
public class Order {

	private String num;	//订单号
	private String date;	//下单日期
	private String state;	//订单状态
	private double cost;	//费用

	public String getNum() {
		return num;
	}

	public String getDate() {
		return date;
	}

	public String getState() {
		return state;
	}

	public double getCost() {
		return cost;
	}
}
