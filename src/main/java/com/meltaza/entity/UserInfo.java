/*
 * Carries a user's profile and account values after a login or user query, together with a success
 * flag and an error message. Every field is public and also has a getter and setter, so direct
 * field access and the accessors read and write the same storage. Like OrderInfo it implements
 * Serializable, so a whole instance can be placed in a Bundle or Intent extra.
 */
package com.meltaza.entity;

import java.io.Serializable;

/**
 *  查询用户信息后、登录后 用户信息对象
 */
public class UserInfo implements Serializable {

	/**
	 * msg and success are independent fields; nothing here sets one when the other changes, so
	 * callers must set both.
	 */
	public String msg;//错误信息
	public String user_sys_id;//用户唯一系统账号
	public String user_id;//用户邮箱账号
	public String user_reg_date;//注册时间
	public String user_email;//用户邮箱
	/**
	 * The explicit false matches the boolean default; a new instance reports failure until
	 * setSuccess(true) or a direct assignment.
	 */
	public boolean success = false;//是否成功
	public String user_service_id;	//代管账号，可空
	public String user_name;		//用户名称
	public String user_sex;			//性别，男/女
	public String user_area;		//地区，也就是国家
	public String user_province;	//省
	public String user_city;		//市
	public String user_addr;		//详细住址
	public String user_post_code;	//邮编
	public String user_id_card;		//身份证号码
	public String user_mobile;		//手机，带有区号
	public String user_tel;			//固话
	public String user_qq;			//QQ
	public String user_msn;			//MSN
	public String user_wangwang;	//阿里旺旺
	/**
	 * Numeric fields start at 0 rather than null, so an unset points, remain or fandian value
	 * reads the same as a real zero.
	 */
	public int user_points;			//积分
	public double user_remain;		//余额
	public int user_fandian;			//反点
	public String user_remark;		//用户备注信息
	
	/**
	 * Both flags are strings, not booleans, so whatever text the caller supplies is kept as is and
	 * must be compared as text.
	 */
	public String user_is_open;      //是否开启推送
	public String user_is_fill;      //是否已经填写信息
	
	/**
	 * Setters accept null and store it unchanged; none trims or validates input such as the mobile
	 * number or ID card text.
	 */
	public String getUser_is_fill() {
		return user_is_fill;
	}
	public void setUser_is_fill(String user_is_fill) {
		this.user_is_fill = user_is_fill;
	}
	public String getUser_remark() {
		return user_remark;
	}
	public void setUser_remark(String user_remark) {
		this.user_remark = user_remark;
	}
	public String getUser_is_open() {
		return user_is_open;
	}
	public void setUser_is_open(String user_is_open) {
		this.user_is_open = user_is_open;
	}
	/**
	 * isSuccess reads the same field as direct access to success, so either form sees a change
	 * made by the other.
	 */
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getUser_sys_id() {
		return user_sys_id;
	}
	public void setUser_sys_id(String user_sys_id) {
		this.user_sys_id = user_sys_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_reg_date() {
		return user_reg_date;
	}
	public void setUser_reg_date(String user_reg_date) {
		this.user_reg_date = user_reg_date;
	}
	public String getUser_email() {
		return user_email;
	}
	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}
	public String getUser_service_id() {
		return user_service_id;
	}
	public void setUser_service_id(String user_service_id) {
		this.user_service_id = user_service_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_sex() {
		return user_sex;
	}
	public void setUser_sex(String user_sex) {
		this.user_sex = user_sex;
	}
	public String getUser_area() {
		return user_area;
	}
	public void setUser_area(String user_area) {
		this.user_area = user_area;
	}
	public String getUser_province() {
		return user_province;
	}
	public void setUser_province(String user_province) {
		this.user_province = user_province;
	}
	public String getUser_city() {
		return user_city;
	}
	public void setUser_city(String user_city) {
		this.user_city = user_city;
	}
	public String getUser_addr() {
		return user_addr;
	}
	public void setUser_addr(String user_addr) {
		this.user_addr = user_addr;
	}
	public String getUser_post_code() {
		return user_post_code;
	}
	public void setUser_post_code(String user_post_code) {
		this.user_post_code = user_post_code;
	}
	public String getUser_id_card() {
		return user_id_card;
	}
	public void setUser_id_card(String user_id_card) {
		this.user_id_card = user_id_card;
	}
	public String getUser_mobile() {
		return user_mobile;
	}
	public void setUser_mobile(String user_mobile) {
		this.user_mobile = user_mobile;
	}
	public String getUser_tel() {
		return user_tel;
	}
	public void setUser_tel(String user_tel) {
		this.user_tel = user_tel;
	}
	public String getUser_qq() {
		return user_qq;
	}
	public void setUser_qq(String user_qq) {
		this.user_qq = user_qq;
	}
	public String getUser_msn() {
		return user_msn;
	}
	public void setUser_msn(String user_msn) {
		this.user_msn = user_msn;
	}
	public String getUser_wangwang() {
		return user_wangwang;
	}
	public void setUser_wangwang(String user_wangwang) {
		this.user_wangwang = user_wangwang;
	}
	public int getUser_points() {
		return user_points;
	}
	public void setUser_points(int user_points) {
		this.user_points = user_points;
	}
	/**
	 * user_remain is a double, so a balance stored here keeps whatever precision the setter was
	 * given.
	 */
	public double getUser_remain() {
		return user_remain;
	}
	public void setUser_remain(double user_remain) {
		this.user_remain = user_remain;
	}
	public int getUser_fandian() {
		return user_fandian;
	}
	public void setUser_fandian(int user_fandian) {
		this.user_fandian = user_fandian;
	}
}
