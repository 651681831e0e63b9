/*
 * A Parcelable result of a user destruction request, carrying a response code and message plus an
 * optional request id, data and voucher number. Only code, message and voucher_no have getters;
 * request_id and data are visible only through toString and the parcel.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DestroyUserEntity implements Parcelable {
    private int code;
    private String message;
    private String request_id;
    private String data;
    private String voucher_no;

    public DestroyUserEntity(int code, String message, String request_id, String data, String voucher_no) {
        this.code = code;
        this.message = message;
        this.request_id = request_id;
        this.data = data;
        this.voucher_no = voucher_no;
    }

    /**
     * Leaves request_id, data and voucher_no null; those nulls survive parcelling because
     * writeString and readString carry null.
     */
    public DestroyUserEntity(int code, String message) {
        this.code = code;
        this.message = message;
    }

    protected DestroyUserEntity(Parcel in) {
        code = in.readInt();
        message = in.readString();
        request_id = in.readString();
        data = in.readString();
        voucher_no = in.readString();
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getVoucher_no() {
        return voucher_no;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(request_id);
        dest.writeString(data);
        dest.writeString(voucher_no);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DestroyUserEntity> CREATOR = new Creator<DestroyUserEntity>() {
        @Override
        public DestroyUserEntity createFromParcel(Parcel in) {
            return new DestroyUserEntity(in);
        }

        @Override
        public DestroyUserEntity[] newArray(int size) {
            return new DestroyUserEntity[size];
        }
    };

    @Override
    public String toString() {
        return "DestroyUserEntity{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", request_id='" + request_id + '\'' +
                ", data='" + data + '\'' +
                ", voucher_no='" + voucher_no + '\'' +
                '}';
    }
}
