/*
 * Carries the pre-login notice between screens as a Parcelable: the Parcel constructor and CREATOR
 * rebuild it from the same field order that writeToParcel produces. Only open_login, has_notice,
 * type, image_url and content have getters; the other fields travel through the parcel and appear
 * in toString.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Notice shown before login. has_notice 1 shows it: type 1 as text (content), type 2 as an image
 * (image_url). Fields are parcelled positionally, so writeToParcel and the Parcel constructor must
 * change together.
 */
public class Notice implements Parcelable {
    private int code;
    private String message;
    private int open_login;
    private int has_notice;
    private String title;
    private int type;
    private String image_url;
    private String content;
    private long start_time;
    private long end_time;

    public Notice(int code, String message, int open_login, int has_notice, String title, int type,
                  String image_url, String content, long start_time, long end_time) {
        this.code = code;
        this.message = message;
        this.open_login = open_login;
        this.has_notice = has_notice;
        this.title = title;
        this.type = type;
        this.image_url = image_url;
        this.content = content;
        this.start_time = start_time;
        this.end_time = end_time;
    }

    /**
     * Reads in exactly the write order. Swapping two int reads, such as has_notice and type,
     * raises no error but silently exchanges their values, so has_notice 1 and type 2 would arrive
     * as 2 and 1.
     */
    protected Notice(Parcel in) {
        code = in.readInt();
        message = in.readString();
        open_login = in.readInt();
        has_notice = in.readInt();
        title = in.readString();
        type = in.readInt();
        image_url = in.readString();
        content = in.readString();
        start_time = in.readLong();
        end_time = in.readLong();
    }

    public int getOpen_login() {
        return open_login;
    }

    public int getHas_notice() {
        return has_notice;
    }

    public int getType() {
        return type;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getContent() {
        return content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeInt(open_login);
        dest.writeInt(has_notice);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(image_url);
        dest.writeString(content);
        // start_time and end_time go last as longs; reading either with readInt would misalign
        // end_time.
        dest.writeLong(start_time);
        dest.writeLong(end_time);
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor, the only special content this flag reports.
        return 0;
    }

    /**
     * The Parcelable contract looks up this static CREATOR to rebuild Notice objects and arrays
     * when a parcel is read.
     */
    public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel in) {
            return new Notice(in);
        }

        @Override
        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };

    @Override
    public String toString() {
        return "Notice{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", open_login=" + open_login +
                ", has_notice=" + has_notice +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", image_url='" + image_url + '\'' +
                ", content='" + content + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                '}';
    }
}
