/*
 * Holds one image url and its ratio, and is nested inside Nameplate and Product through
 * writeValue. The url string is written first and the ratio double second; the constructor reads
 * them in that order.
 */
package kr.cysavik.photoping.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * One image file with its height / width ratio. JSON: {"url":U,"ratio":R}
 */
@Data
public class Resource implements Parcelable {
    private String url;
    private double ratio;

    public Resource() {
    }

    protected Resource(Parcel in) {
        url = in.readString();
        ratio = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeDouble(ratio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
