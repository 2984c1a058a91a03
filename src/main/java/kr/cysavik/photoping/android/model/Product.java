/*
 * Describes a shop product and passes it between components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. The nested
 * thumbnail Photo and status icon Resource go through writeValue and readValue, which let either
 * be null.
 */
package kr.cysavik.photoping.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * A shop product. type 2 is the premium in-app item; price is in heart points.
 */
@Data
public class Product implements Parcelable {
    private long id;
    private int type;
    private String name;
    private String desc;
    private int price;
    private Photo thumbnailPhoto;
    private Resource statusIcon;
    private boolean freeForPremium;
    private int status;

    public Product() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Product(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        name = in.readString();
        desc = in.readString();
        price = in.readInt();
        // readValue rebuilds the nested Parcelable with Photo's class loader and returns null when
        // null was written.
        thumbnailPhoto = (Photo) in.readValue(Photo.class.getClassLoader());
        statusIcon = (Resource) in.readValue(Resource.class.getClassLoader());
        // The boolean travels as one byte; any nonzero byte reads as true, and writeToParcel only
        // writes 0x00 or 0x01.
        freeForPremium = in.readByte() != 0x00;
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeInt(price);
        dest.writeValue(thumbnailPhoto);
        dest.writeValue(statusIcon);
        dest.writeByte((byte) (freeForPremium ? 0x01 : 0x00));
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
