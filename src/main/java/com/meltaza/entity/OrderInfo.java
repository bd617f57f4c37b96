/*
 * Holds the fields of one order as an order query returns them, plus a group of or_-prefixed
 * fields for an express order and a success flag. Every field is private and is reached only
 * through its own getter and setter, which store and return values unchanged with no checks,
 * conversion or defaults. Implementing Serializable lets a whole instance be put into a Bundle or
 * Intent extra with putSerializable, carrying every field including success.
 */
package com.meltaza.entity;

import java.io.Serializable;

/**
 *  查询订单后返回的结果存放在订单实体类对象里面
 */
public class OrderInfo implements Serializable{

	/**
	 * Primitive fields start at 0 and String fields at null, so an id of 0 or a null text can mean
	 * either a real value or a field that was never set.
	 */
	private int id;
	private String num;
	private String addr;
	private double value;
	private String gf_num;
	private String remark;
	/**
	 * Dates are kept as plain strings; nothing here parses or checks their format, so they stay in
	 * whatever form the setter received.
	 */
	private String date;
	private String rate_date;
	private String pay_date;
	private int points;
	/**
	 * points and fandian are ints while the neighbouring amounts are doubles, so a fractional
	 * value cannot be stored in them.
	 */
	private int fandian;
	private String state;
	private String qudao;
	private String fx_num;
	private double tax;
	private String free_service;
	private String cost_service;
	private String coupon_num;
	private String packer;
	private String ex_num_list;
	private double additon;
	/**
	 * goods_count and goods_return are doubles, not ints, so counts here can hold fractions as
	 * given.
	 */
	private double goods_count;
	private double goods_return;
	private double depot_insure;
	private double insure;
	private double depot;
	private double roll;
	private double photo;
	private double stock;
	private double volume;
	/**
	 * volume_remark is free text kept apart from the numeric volume; neither field reads or
	 * updates the other.
	 */
	private String volume_remark;
	private double price;
	private double cost;
	
	
	//快递订单的属性
	private int or_num;
	/**
	 * Unlike or_num, which is an int, or_ex_num, or_weight and or_sprice are strings, so a caller
	 * must parse weight or price text before doing arithmetic with it.
	 */
	private String or_ex_num;
	private String or_weight;
	private String or_sprice;
	private String or_report;
	private String or_addr;
	
	
	
	/**
	 * Defaults to false until setSuccess(true) is called; nothing else in the class changes it,
	 * and its getter follows the isX bean naming for booleans rather than getX.
	 */
	private boolean success;
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	/**
	 * Getters return the stored value itself; for String fields that is the same reference the
	 * setter stored.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public double getValue() {
		return value;
	}
	public void setValue(double value) {
		this.value = value;
	}
	public String getGf_num() {
		return gf_num;
	}
	public void setGf_num(String gf_num) {
		this.gf_num = gf_num;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getRate_date() {
		return rate_date;
	}
	public void setRate_date(String rate_date) {
		this.rate_date = rate_date;
	}
	public String getPay_date() {
		return pay_date;
	}
	public void setPay_date(String pay_date) {
		this.pay_date = pay_date;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public int getFandian() {
		return fandian;
	}
	public void setFandian(int fandian) {
		this.fandian = fandian;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getQudao() {
		return qudao;
	}
	public void setQudao(String qudao) {
		this.qudao = qudao;
	}
	public String getFx_num() {
		return fx_num;
	}
	public void setFx_num(String fx_num) {
		this.fx_num = fx_num;
	}
	public double getTax() {
		return tax;
	}
	public void setTax(double tax) {
		this.tax = tax;
	}
	public String getFree_service() {
		return free_service;
	}
	public void setFree_service(String free_service) {
		this.free_service = free_service;
	}
	public String getCost_service() {
		return cost_service;
	}
	public void setCost_service(String cost_service) {
		this.cost_service = cost_service;
	}
	public String getCoupon_num() {
		return coupon_num;
	}
	public void setCoupon_num(String coupon_num) {
		this.coupon_num = coupon_num;
	}
	public String getPacker() {
		return packer;
	}
	public void setPacker(String packer) {
		this.packer = packer;
	}
	public String getEx_num_list() {
		return ex_num_list;
	}
	public void setEx_num_list(String ex_num_list) {
		this.ex_num_list = ex_num_list;
	}
	/**
	 * The accessor names keep the field's spelling additon, so any lookup by bean property name
	 * must use that spelling too.
	 */
	public double getAdditon() {
		return additon;
	}
	public void setAdditon(double additon) {
		this.additon = additon;
	}
	public double getGoods_count() {
		return goods_count;
	}
	public void setGoods_count(double goods_count) {
		this.goods_count = goods_count;
	}
	public double getGoods_return() {
		return goods_return;
	}
	public void setGoods_return(double goods_return) {
		this.goods_return = goods_return;
	}
	public double getDepot_insure() {
		return depot_insure;
	}
	public void setDepot_insure(double depot_insure) {
		this.depot_insure = depot_insure;
	}
	public double getInsure() {
		return insure;
	}
	public void setInsure(double insure) {
		this.insure = insure;
	}
	public double getDepot() {
		return depot;
	}
	public void setDepot(double depot) {
		this.depot = depot;
	}
	public double getRoll() {
		return roll;
	}
	public void setRoll(double roll) {
		this.roll = roll;
	}
	public double getPhoto() {
		return photo;
	}
	public void setPhoto(double photo) {
		this.photo = photo;
	}
	public double getStock() {
		return stock;
	}
	public void setStock(double stock) {
		this.stock = stock;
	}
	public double getVolume() {
		return volume;
	}
	public void setVolume(double volume) {
		this.volume = volume;
	}
	public String getVolume_remark() {
		return volume_remark;
	}
	public void setVolume_remark(String volume_remark) {
		this.volume_remark = volume_remark;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getCost() {
		return cost;
	}
	public void setCost(double cost) {
		this.cost = cost;
	}
	/**
	 * The express-order accessors below are independent of the order fields above; setting one
	 * group never touches the other.
	 */
	public int getOr_num() {
		return or_num;
	}
	public void setOr_num(int or_num) {
		this.or_num = or_num;
	}
	public String getOr_ex_num() {
		return or_ex_num;
	}
	public void setOr_ex_num(String or_ex_num) {
		this.or_ex_num = or_ex_num;
	}
	public String getOr_weight() {
		return or_weight;
	}
	public void setOr_weight(String or_weight) {
		this.or_weight = or_weight;
	}
	public String getOr_sprice() {
		return or_sprice;
	}
	public void setOr_sprice(String or_sprice) {
		this.or_sprice = or_sprice;
	}
	public String getOr_report() {
		return or_report;
	}
	public void setOr_report(String or_report) {
		this.or_report = or_report;
	}
	public String getOr_addr() {
		return or_addr;
	}
	public void setOr_addr(String or_addr) {
		this.or_addr = or_addr;
	}
}
