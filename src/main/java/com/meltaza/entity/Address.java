/*
 * Serializable shipping address as returned by the server, carrying the recipient, location parts,
 * phone numbers and ID card details, plus success and msg for the call's outcome. Flags such as
 * upgrade, id_image and en are strings compared against "0" or "1", not booleans. Some fields are
 * public and also have getters, and area has no getter.
 */
package com.meltaza.entity;

import java.io.Serializable;

/**
 *  收货地址
 */
public class Address implements Serializable {

	private int id;	//地址ID
	private String upgrade;	//"0" 需升级
	private String company;	//快递公司
	public String name;	//收货人
	private String area;	//国家
	private String state;	//省
	private String city;	//市
	private String addr;	//详细地址
	private String zip_code;	//邮编
	private String tel;	//固话
	public String mobi;	//手机
	private String id_num;	//身份证号码
	/**
	 * This field only records whether photos were uploaded; the picture names are in
	 * id_image_front and id_image_back.
	 */
	private String id_image;	//是否已传身份证照片，"1"/"0"
	private String id_image_front;	//身份证正面图片名
	private String id_image_back;	//身份证反面图片名
	private String en;	//是否有英文地址，"1"/"0"
	public boolean success;	//是否成功
	public String msg;	//错误信息

	public int getId() {
		return id;
	}

	public String getUpgrade() {
		return upgrade;
	}

	public String getCompany() {
		return company;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	public String getCity() {
		return city;
	}

	public String getAddr() {
		return addr;
	}

	public String getZip_code() {
		return zip_code;
	}

	public String getTel() {
		return tel;
	}

	public String getMobi() {
		return mobi;
	}

	public String getId_num() {
		return id_num;
	}

	public String getId_image() {
		return id_image;
	}

	public String getId_image_front() {
		return id_image_front;
	}

	public String getId_image_back() {
		return id_image_back;
	}

	public String getEn() {
		return en;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
