package kr.cysavik.photoping.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * The title plate of an item: a background image, its thumbnail, and the title's text and shadow
 * colours as ARGB ints.
 */
@Data
public class Nameplate implements Parcelable {
    private long id;
    private Resource resource;
    private Resource thumbnailResource;
    private int textColor;
    private int shadowColor;

    public Nameplate() {
    }

    /**
     * The plate a new post starts with before the user picks one: id 0 and no images. A post sent
     * with nameplateid 0 gets the server's default plate.
     */
    public static Nameplate getDefault() {
        return new Nameplate();
    }

    protected Nameplate(Parcel in) {
        id = in.readLong();
        resource = (Resource) in.readValue(Resource.class.getClassLoader());
        thumbnailResource = (Resource) in.readValue(Resource.class.getClassLoader());
        textColor = in.readInt();
        shadowColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeValue(resource);
        dest.writeValue(thumbnailResource);
        dest.writeInt(textColor);
        dest.writeInt(shadowColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Nameplate> CREATOR = new Creator<Nameplate>() {
        @Override
        public Nameplate createFromParcel(Parcel in) {
            return new Nameplate(in);
        }

        @Override
        public Nameplate[] newArray(int size) {
            return new Nameplate[size];
        }
    };
}
