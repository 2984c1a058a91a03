/*
 * Carries one server picture's five size-specific urls and its pixel size, and lets it travel
 * between Android components as a Parcelable. getUrl picks one url string by Type, and getRatio
 * derives the aspect from width and height. The Parcel constructor and writeToParcel must keep the
 * same field order, with a one-byte marker before the optional url block; changing one side alone
 * would misread every later field.
 */
package kr.cysavik.photoping.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * A picture the server stores in several sizes. JSON:
 * {"url":{"original":U,"small":U,"thumbnail":U,"squareOriginal":U,"squareThumbnail":U},"width":W,"height":H}
 */
@Data
public class Photo implements Parcelable {
    private Url url;
    private int width;
    private int height;

    /**
     * Each constant selects one Url field in getUrl; PHOTO_DATA_TYPE_ORIGINAL has no case of its
     * own and reaches original through the default branch.
     */
    public enum Type {
        PHOTO_DATA_TYPE_THUMBNAIL,
        PHOTO_DATA_TYPE_SQUARE_THUMNAIL,
        PHOTO_DATA_TYPE_SQUARE_ORIGINAL,
        PHOTO_DATA_TYPE_SMALL,
        PHOTO_DATA_TYPE_ORIGINAL
    }

    @Data
    public static class Url {
        private String original;
        private String small;
        private String thumbnail;
        private String squareOriginal;
        private String squareThumbnail;
    }

    public Photo() {
    }

    /**
     * The url of the given size; null when the photo has no url object.
     */
    public String getUrl(Type type) {
        // Checked before the switch, so a photo without a url object gives null for every type
        // instead of failing on the field reads.
        if (url == null) {
            return null;
        }

        // type must not be null: a switch on a null enum throws NullPointerException.
        switch (type) {
            case PHOTO_DATA_TYPE_THUMBNAIL:
                return url.getThumbnail();
            case PHOTO_DATA_TYPE_SQUARE_THUMNAIL:
                return url.getSquareThumbnail();
            case PHOTO_DATA_TYPE_SQUARE_ORIGINAL:
                return url.getSquareOriginal();
            case PHOTO_DATA_TYPE_SMALL:
                return url.getSmall();
            default:
                return url.getOriginal();
        }
    }

    /**
     * height / width, for example 0.75 for 800x600.
     */
    public double getRatio() {
        // The cast makes this floating-point division, so a width of 0 yields Infinity, or NaN
        // when height is also 0, rather than throwing.
        return (double) height / width;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Parcelable Implements

    /**
     * Reads in the order writeToParcel writes; a leading byte tells whether the url object follows.
     */
    protected Photo(Parcel in) {
        if (in.readByte() == 0x01) {
            url = new Url();
            // The five strings are read as original, small, thumbnail, squareOriginal,
            // squareThumbnail, matching the write order; swapping two lines would swap the sizes.
            url.setOriginal(in.readString());
            url.setSmall(in.readString());
            url.setThumbnail(in.readString());
            url.setSquareOriginal(in.readString());
            url.setSquareThumbnail(in.readString());
        }
        // width and height always follow, whether or not the url block was present.
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (url == null) {
            // Only the 0x00 marker is written, so the reader leaves url null and goes straight to
            // width.
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeString(url.getOriginal());
            dest.writeString(url.getSmall());
            dest.writeString(url.getThumbnail());
            dest.writeString(url.getSquareOriginal());
            dest.writeString(url.getSquareThumbnail());
        }
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
