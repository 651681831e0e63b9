/*
 * Holds one payment order and carries it between components as a Parcelable, the way PayHelper
 * puts it in the bundle for the pay screens. Fields are public and set directly; token and sign
 * are written and read with the rest but are not filled in by PayHelper.
 */
package com.obratix.android.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class PayRequest implements Parcelable{
	public String merchant_id;
	public String out_trade_no;
	public String uid;
	public String username;
	public String role; //角色
	public String channel_id;
	/** 请求方游戏标识*/
	public String game_id;
	/** 客户端版本*/
	public String version;
	/**
	 * money gets PayHelper's totalPrices and game_money its gaemPrices.
	 */
	public int	money; 
	public int game_money;
	public String token; 
	/**
	 * Filled from BSAuthApiConifg.getSystemTime() when PayHelper builds the request.
	 */
	public long timestemp;
	public String item_name;
	public String item_desc;
	/**服务器id*/
	public String zone_id;
	public String extension_info;
	
	public String currency;
	
	/** 签名**/
	public String sign;

	/**
	 * Lets Android rebuild a PayRequest from a Parcel through the private constructor, which reads
	 * fields in writeToParcel's order.
	 */
	public static final Parcelable.Creator<PayRequest> CREATOR = new Creator<PayRequest>() {
		
		@Override
		public PayRequest[] newArray(int size) {
			return new PayRequest[size];
		}
		
		@Override
		public PayRequest createFromParcel(Parcel source) {
			return new PayRequest(source);
		}
	};
	
	private PayRequest(Parcel in) {
		readFromParcel(in);
	}
	
	public PayRequest() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match readFromParcel field for field; a new field has to go at the same
	 * position in both, or every later value is read into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(username);
		dest.writeString(role);
		dest.writeString(out_trade_no);
		dest.writeString(channel_id);
		dest.writeString(merchant_id);
		dest.writeString(version);
		dest.writeInt(money);
		dest.writeInt(game_money);
		dest.writeString(token);
		dest.writeString(game_id);
		dest.writeString(zone_id);
		dest.writeLong(timestemp);
		dest.writeString(item_name);
		dest.writeString(item_desc);
		
		dest.writeString(extension_info);
		dest.writeString(sign);
		dest.writeString(currency);
	}
	
	private void readFromParcel(Parcel in){
		uid = in.readString();
		username = in.readString();
		role = in.readString();
		out_trade_no = in.readString();
		channel_id = in.readString();
		merchant_id = in.readString();
		version = in.readString();
		money = in.readInt();
		game_money = in.readInt();
		token = in.readString();
		game_id = in.readString();
		zone_id = in.readString();
		timestemp = in.readLong();
		item_name = in.readString();
		item_desc = in.readString();
		
		extension_info = in.readString();
		sign = in.readString();
		currency = in.readString();
	}
	
}
