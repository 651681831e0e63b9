/*
 * A Parcelable value object for one coupon: its number, title, item name and description, an
 * integer status, and begin and end usage times kept as strings. writeToParcel and the Parcel
 * constructor handle the seven fields in the same order. CREATOR relies on that order to rebuild
 * instances after transfer.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Coupon implements Parcelable {

    private String title;
    private String coupon_no;
    private String item_name;
    private String item_desc;
    private int coupon_status;
    private String used_begin_time;

    public int getCoupon_status() {
        return coupon_status;
    }

    public void setCoupon_status(int coupon_status) {
        this.coupon_status = coupon_status;
    }

    public String getUsed_begin_time() {
        return used_begin_time;
    }

    public void setUsed_begin_time(String used_begin_time) {
        this.used_begin_time = used_begin_time;
    }

    public String getUsed_end_time() {
        return used_end_time;
    }

    public void setUsed_end_time(String used_end_time) {
        this.used_end_time = used_end_time;
    }

    private String used_end_time;


    /**
     * The parameter order puts coupon_no before title, matching the parcel order rather than the
     * order the fields are declared.
     */
    public Coupon(String coupon_no, String title, String item_name, String item_desc, int coupon_status, String used_begin_time, String used_end_time) {
        this.coupon_no = coupon_no;
        this.title = title;
        this.item_name = item_name;
        this.item_desc = item_desc;
        this.coupon_status = coupon_status;
        this.used_begin_time = used_begin_time;
        this.used_end_time = used_end_time;
    }


    public String getCoupon_no() {
        return coupon_no;
    }

    public void setCoupon_no(String coupon_no) {
        this.coupon_no = coupon_no;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_desc() {
        return item_desc;
    }

    public void setItem_desc(String item_desc) {
        this.item_desc = item_desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(coupon_no);
        dest.writeString(title);
        dest.writeString(item_name);
        dest.writeString(item_desc);
        dest.writeInt(coupon_status);
        dest.writeString(used_begin_time);
        dest.writeString(used_end_time);
    }

    /**
     * Reads in exactly the write order; a String written as null comes back as null.
     */
    protected Coupon(Parcel in) {
        coupon_no = in.readString();
        title = in.readString();
        item_name = in.readString();
        item_desc = in.readString();
        coupon_status = in.readInt();
        used_begin_time = in.readString();
        used_end_time = in.readString();
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            // Only allocates the array; every slot stays null until filled.
            return new Coupon[size];
        }
    };
}
