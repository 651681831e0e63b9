/*
 * A Parcelable holder for a hash, an RSA key string and an integer timestamp, whose public fields
 * callers set directly. The Parcel constructor reads the three values in the order writeToParcel
 * writes them.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RSAModel implements Parcelable {
    public String hash;
    public String rsa_key;
    public int timestamp;

    protected RSAModel(Parcel in) {
        hash = in.readString();
        rsa_key = in.readString();
        timestamp = in.readInt();
    }

    /**
     * Lets callers create an empty instance and fill the fields, alongside the Parcel constructor.
     */
    public RSAModel() {

    }

    public static final Creator<RSAModel> CREATOR = new Creator<RSAModel>() {
        @Override
        public RSAModel createFromParcel(Parcel in) {
            return new RSAModel(in);
        }

        @Override
        public RSAModel[] newArray(int size) {
            return new RSAModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeString(rsa_key);
        dest.writeInt(timestamp);
    }
}
