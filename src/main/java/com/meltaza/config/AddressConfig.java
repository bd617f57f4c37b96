/*
 * Supplies fixed lists of display strings for pickers: province names in full and short form, two
 * US state names, goods categories with a matching column of decimal strings, and shipping
 * channels with two matching price columns. Every getter builds and returns a new ArrayList on
 * each call, so callers can modify the result without affecting later calls. Several lists are
 * parallel, meaning entries at the same index belong together, so their order and length must be
 * changed together.
 */
package com.meltaza.config;

import java.util.ArrayList;
import java.util.List;

public class AddressConfig {

	/**
	 * 所有省
	 */
	public static List<String> getProvinceDatas() {
		List<String> mProvinceDatas = null;

		if (mProvinceDatas == null || mProvinceDatas.size() == 0) {
			mProvinceDatas = new ArrayList<String>();
			mProvinceDatas.add("北京市");
			mProvinceDatas.add("台湾省");
			mProvinceDatas.add("新疆维吾尔自治区");
			mProvinceDatas.add("云南省");
			mProvinceDatas.add("河南省");
			mProvinceDatas.add("贵州省");
			mProvinceDatas.add("海南省");
			mProvinceDatas.add("黑龙江省");
			mProvinceDatas.add("江西省");
			mProvinceDatas.add("内蒙古自治区");
			mProvinceDatas.add("四川省");
			mProvinceDatas.add("湖南省");
			mProvinceDatas.add("安徽省");
			mProvinceDatas.add("天津市");
			mProvinceDatas.add("陕西省");
			mProvinceDatas.add("山东省");
			mProvinceDatas.add("湖北省");
			mProvinceDatas.add("吉林省");
			mProvinceDatas.add("上海市");
			mProvinceDatas.add("江苏省");
			mProvinceDatas.add("西藏自治区");
			mProvinceDatas.add("辽宁省");
			mProvinceDatas.add("山西省");
			mProvinceDatas.add("香港特别行政区");
			mProvinceDatas.add("河北省");
			mProvinceDatas.add("浙江省");
			mProvinceDatas.add("甘肃省");
			mProvinceDatas.add("重庆市");
			mProvinceDatas.add("福建省");
			mProvinceDatas.add("广西壮族自治区");
			mProvinceDatas.add("青海省");
			mProvinceDatas.add("广东省");
			mProvinceDatas.add("宁夏回族自治区");
			// The prompt sits last, at index 33, after the 33 region names.
			mProvinceDatas.add("请选择省份");

		}

		return mProvinceDatas;
	}

	/**
	 * Uses the same 34 positions and order as getProvinceDatas but drops the administrative
	 * suffix: index 7 is "黑龙江省" there and "黑龙江" here, so the same index names the same region in
	 * both lists.
	 */
	public static List<String> getProvinceDatasForAddBook() {
		List<String> mProvinceDatasForAddbook = null;

		if (mProvinceDatasForAddbook == null
				|| mProvinceDatasForAddbook.size() == 0) {
			mProvinceDatasForAddbook = new ArrayList<String>();
			mProvinceDatasForAddbook.add("北京");
			mProvinceDatasForAddbook.add("台湾");
			mProvinceDatasForAddbook.add("新疆");
			mProvinceDatasForAddbook.add("云南");
			mProvinceDatasForAddbook.add("河南");
			mProvinceDatasForAddbook.add("贵州");
			mProvinceDatasForAddbook.add("海南");
			mProvinceDatasForAddbook.add("黑龙江");
			mProvinceDatasForAddbook.add("江西");
			mProvinceDatasForAddbook.add("内蒙古");
			mProvinceDatasForAddbook.add("四川");
			mProvinceDatasForAddbook.add("湖南");
			mProvinceDatasForAddbook.add("安徽");
			mProvinceDatasForAddbook.add("天津");
			mProvinceDatasForAddbook.add("陕西");
			mProvinceDatasForAddbook.add("山东");
			mProvinceDatasForAddbook.add("湖北");
			mProvinceDatasForAddbook.add("吉林");
			mProvinceDatasForAddbook.add("上海");
			mProvinceDatasForAddbook.add("江苏");
			mProvinceDatasForAddbook.add("西藏");
			mProvinceDatasForAddbook.add("辽宁");
			mProvinceDatasForAddbook.add("山西");
			mProvinceDatasForAddbook.add("香港");
			mProvinceDatasForAddbook.add("河北");
			mProvinceDatasForAddbook.add("浙江");
			mProvinceDatasForAddbook.add("甘肃");
			mProvinceDatasForAddbook.add("重庆");
			mProvinceDatasForAddbook.add("福建");
			mProvinceDatasForAddbook.add("广西");
			mProvinceDatasForAddbook.add("青海");
			mProvinceDatasForAddbook.add("广东");
			mProvinceDatasForAddbook.add("宁夏");
			// Fills index 33, the slot that holds the prompt in getProvinceDatas, which keeps both
			// lists at 34 entries.
			mProvinceDatasForAddbook.add("");

		}

		return mProvinceDatasForAddbook;
	}
	/**
	 * Holds just two fixed entries, which have no counterpart in the province lists.
	 */
	public static List<String> getUSA() {
		List<String> mUSA = null;

		if (mUSA == null|| mUSA.size() == 0) {
			mUSA = new ArrayList<String>();
			mUSA.add("加州");
			mUSA.add("俄州");
	
		}

		return mUSA;
	}

	public static List<String> getLbList() {
		List<String> mLbList = null;

		if (mLbList == null || mLbList.size() == 0) {
			mLbList = new ArrayList<String>();
			// Index 0 is the selection prompt rather than a category, so the 21 categories occupy
			// indexes 1 to 21.
			mLbList.add("请选择货物类别");
			mLbList.add("食品,饮料类");
			mLbList.add("烟酒类");
			mLbList.add("纺织品类");
			mLbList.add("皮革制品类");
			mLbList.add("箱包类");
			mLbList.add("鞋靴类");
			mLbList.add("钟表及配件类");
			mLbList.add("饰品及收藏品类");
			mLbList.add("化妆品及洗护类");
			mLbList.add("医疗器械类");
			mLbList.add("厨卫用品类");
			mLbList.add("小家电类");
			mLbList.add("家具类");
			mLbList.add("摄像器材及配件类");
			mLbList.add("大型家电及配件类");
			mLbList.add("影音设备及附件类");
			mLbList.add("音像制品类");
			mLbList.add("玩具,文体用品类");
			mLbList.add("推车,自行车类");
			mLbList.add("乐器类");
			mLbList.add("计算机及外设类");
		}
		return mLbList;
	}

	/**
	 * Has the same 22 entries as getLbList, so index i here lines up with category i there. For
	 * example, index 0 pairs the prompt with "0.00" and index 2 pairs "烟酒类" with "0.50". The
	 * values are strings and need parsing before any arithmetic.
	 */
	public static List<String> getTax_sum() {
		List<String> mTax_sum = null;

		if (mTax_sum == null || mTax_sum.size() == 0) {
			mTax_sum = new ArrayList<String>();
			mTax_sum.add("0.00");
			mTax_sum.add("0.10");
			mTax_sum.add("0.50");
			mTax_sum.add("0.20");
			mTax_sum.add("0.10");
			mTax_sum.add("0.10");
			mTax_sum.add("0.10");
			mTax_sum.add("0.20");
			mTax_sum.add("0.10");
			mTax_sum.add("0.50");
			mTax_sum.add("0.10");
			mTax_sum.add("0.10");
			mTax_sum.add("0.20");
			mTax_sum.add("0.10");
			mTax_sum.add("0.10");
			mTax_sum.add("0.20");
			mTax_sum.add("0.20");
			mTax_sum.add("0.10");
			mTax_sum.add("0.10");
			mTax_sum.add("0.20");
			mTax_sum.add("0.10");
			mTax_sum.add("0.10");
		}
		return mTax_sum;
	}
	/**
	 * First of three parallel 11-entry lists; getChargingWeight and getChargingLastWeight give the
	 * values for the same index. For example, index 6 "F1渠道" pairs with "￥55.00" and "￥35.00".
	 */
	public static List<String> getChargingStandard() {
		ArrayList<String> DataList = null;
		if(DataList==null||DataList.size()==0){
			DataList=new ArrayList<String>();
			DataList.add("A渠道");
			DataList.add("B渠道");
			DataList.add("C渠道");
			DataList.add("D渠道");
			DataList.add("E渠道");
			DataList.add("F渠道");
			DataList.add("F1渠道");
			DataList.add("G渠道");
			DataList.add("J渠道");
			// Indexes 9 and 10 are labels rather than channels, and the same two strings repeat
			// verbatim at those indexes in all three lists.
			DataList.add("其他费用");
			DataList.add("相关说明");
		}
		return DataList;
	}
	public static List<String> getChargingWeight() {
		ArrayList<String> chargingWeight = null;
		if(chargingWeight==null||chargingWeight.size()==0){
			chargingWeight=new ArrayList<String>();
			// Each amount carries a leading ￥ sign, which must be stripped before the text can be
			// parsed as a number.
			chargingWeight.add("￥70.00");
			chargingWeight.add("￥55.00");
			chargingWeight.add("￥250.00");
			chargingWeight.add("￥196.00");
			chargingWeight.add("￥220.00");
			chargingWeight.add("￥55.00");
			chargingWeight.add("￥55.00");
			chargingWeight.add("￥65.00");
			chargingWeight.add("￥90.00");
			// Indexes 9 and 10 hold label text instead of amounts, so code that parses amounts has
			// to stop at index 8.
			chargingWeight.add("其他费用");
			chargingWeight.add("相关说明");
		}
		return chargingWeight;
	}
	public static List<String> getChargingLastWeight() {
		ArrayList<String> chargingLastWeight = null;
		if(chargingLastWeight==null||chargingLastWeight.size()==0){
			chargingLastWeight=new ArrayList<String>();
			// Follows the same index order as getChargingStandard: index 0 "A渠道" is "￥25.00" here
			// against "￥70.00" in getChargingWeight.
			chargingLastWeight.add("￥25.00");
			chargingLastWeight.add("￥30.00");
			chargingLastWeight.add("￥40.00");
			chargingLastWeight.add("￥27.20");
			chargingLastWeight.add("￥32.00");
			chargingLastWeight.add("￥30.00");
			chargingLastWeight.add("￥35.00");
			chargingLastWeight.add("￥50.00");
			chargingLastWeight.add("￥35.00");
			chargingLastWeight.add("其他费用");
			chargingLastWeight.add("相关说明");
		}
		return chargingLastWeight;
	}

}
