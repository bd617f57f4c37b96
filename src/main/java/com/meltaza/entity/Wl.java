/*
 * Holds one logistics record as plain public string fields with no accessors, so callers read and
 * assign them directly; even the dates and the weight are text and are never parsed here.
 */
package com.meltaza.entity;

/**
 *  物流中的物流实体类
 */
public class Wl {

	public String date;				//创建日期
	public String state;			//物流状态
	public String goods_info;		//物品信息
	public String usps;				//USPS单号
	public String dhl;				//DHL单号
	public String kd_date;			//快递入库日
	public String kd_state;			//快递状态
	public String order_id;			//订单ID
	public String order_num;		//订单号码
	public String reci_name;		//收件人名称
	public String reci_tel;			//收件人电话或手机号
	public String reci_mobi;		//收件人手机
	public String reci_country;		//收件人国家
	public String reci_addr;		//收件人地址
	public String reci_city;		//收件人城市
	public String reci_zip;			//收件人邮编
	public String reci_state;		//收件人洲或省
	public String send_date;		//发货日期
	public String reci_real_weight;	//收货时称重重量
}
