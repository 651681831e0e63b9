/*
 * A Parcelable result of a user restore request, holding a response code, message, request id,
 * data string and success flag. Callers read it through isSuccess and getMessage, and toString
 * prints all five fields.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RevertUserEntity implements Parcelable {
    private int code;
    private String message;
    private String request_id;
    private String data;
    private boolean success;

    /**
     * Leaves code at 0, success false and every string null.
     */
    public RevertUserEntity() {
    }

    public RevertUserEntity(int code, String message, String request_id, String data, boolean success) {
        this.code = code;
        this.message = message;
        this.request_id = request_id;
        this.data = data;
        this.success = success;
    }

    protected RevertUserEntity(Parcel in) {
        code = in.readInt();
        message = in.readString();
        request_id = in.readString();
        data = in.readString();
        // Any non-zero byte reads back as true; writeToParcel writes only 1 or 0.
        success = in.readByte() != 0;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must mirror the Parcel constructor: code, message, request_id, data, then the
        // flag as one byte.
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(request_id);
        dest.writeString(data);
        dest.writeByte((byte) (success ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessage() {
        return message;
    }

    public static final Creator<RevertUserEntity> CREATOR = new Creator<RevertUserEntity>() {
        @Override
        public RevertUserEntity createFromParcel(Parcel in) {
            return new RevertUserEntity(in);
        }

        @Override
        public RevertUserEntity[] newArray(int size) {
            return new RevertUserEntity[size];
        }
    };

    @Override
    public String toString() {
        return "RevertUserEntity{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", request_id='" + request_id + '\'' +
                ", data='" + data + '\'' +
                ", success=" + success +
                '}';
    }
}
