/*
 * Parcel record shared by the list and detail screens. It is serializable, and also Parcelable so
 * that a list of parcels can travel in an Intent to the order page. writeToParcel and the private
 * Parcel constructor must handle exactly the same fields, in the same order and with the same
 * types, because a Parcel carries no field names. A new field must be added to both methods at the
 * same position.
 */
package com.meltaza.entity;

import java.io.Serializable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  包裹信息，列表和详情共用；下单时以 Parcelable 列表传给提交页面
 */
public class DepotInfo implements Serializable, Parcelable {

	private int id;	//包裹ID
	private String ex_num;	//快递单号
	private String ex_name;	//快递公司
	private String name;	//物品名称
	private String depot;	//仓库
	private String remark;	//备注
	private double weight;	//重量(LB)
	private String fill_date;	//预报日期
	private String ari_date;	//入库日期
	private String roll;	//"0" 非转仓
	private double insure;	//仓储保价
	public String is_ari;	//状态："未入库"...
	private boolean success;	//是否成功
	private String msg;	//错误信息

	public DepotInfo() {
	}

	/**
	 * Used only by CREATOR; it reads the fields in the order writeToParcel writes them.
	 */
	private DepotInfo(Parcel in) {
		id = in.readInt();
		ex_num = in.readString();
		ex_name = in.readString();
		name = in.readString();
		depot = in.readString();
		remark = in.readString();
		weight = in.readDouble();
		fill_date = in.readString();
		ari_date = in.readString();
		roll = in.readString();
		insure = in.readDouble();
		is_ari = in.readString();
		// The boolean travels as one byte: writeToParcel writes 1 or 0, and this reader treats any
		// nonzero byte as true.
		success = in.readByte() != 0;
		msg = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(ex_num);
		out.writeString(ex_name);
		out.writeString(name);
		out.writeString(depot);
		out.writeString(remark);
		out.writeDouble(weight);
		out.writeString(fill_date);
		out.writeString(ari_date);
		out.writeString(roll);
		out.writeDouble(insure);
		out.writeString(is_ari);
		out.writeByte((byte) (success ? 1 : 0));
		out.writeString(msg);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this static field by the name CREATOR to rebuild instances; newArray supports
	 * typed arrays.
	 */
	public static final Parcelable.Creator<DepotInfo> CREATOR = new Parcelable.Creator<DepotInfo>() {
		@Override
		public DepotInfo createFromParcel(Parcel in) {
			return new DepotInfo(in);
		}

		@Override
		public DepotInfo[] newArray(int size) {
			return new DepotInfo[size];
		}
	};

	public int getId() {
		return id;
	}

	public String getEx_num() {
		return ex_num;
	}

	public String getEx_name() {
		return ex_name;
	}

	public String getName() {
		return name;
	}

	public String getDepot() {
		return depot;
	}

	public String getRemark() {
		return remark;
	}

	public double getWeight() {
		return weight;
	}

	public String getFill_date() {
		return fill_date;
	}

	public String getAri_date() {
		return ari_date;
	}

	public String getRoll() {
		return roll;
	}

	public double getInsure() {
		return insure;
	}

	public String getIs_ari() {
		return is_ari;
	}

	public boolean isSuccess() {
		return success;
	}
}
