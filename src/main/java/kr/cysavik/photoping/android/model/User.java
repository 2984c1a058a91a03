/*
 * Holds a user's public profile and passes it between components as a Parcelable, with the Parcel
 * constructor reading fields in the order writeToParcel writes them. The photo is nested through
 * writeValue and readValue, so it may be null. The nested Post is a separate, non-parcelable form
 * for profile edits.
 */
package kr.cysavik.photoping.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.springframework.core.io.FileSystemResource;

import lombok.Data;

@Data
public class User implements Parcelable {
    private long id;
    private String nickname;
    private String desc;
    private Photo photo;
    private int heartPoint;
    private boolean staff;

    public User() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected User(Parcel in) {
        id = in.readLong();
        nickname = in.readString();
        desc = in.readString();
        // Photo's class loader is needed to rebuild the nested Parcelable; a photo written as null
        // comes back null.
        photo = (Photo) in.readValue(Photo.class.getClassLoader());
        heartPoint = in.readInt();
        // staff travels as one byte: 0x01 for true, 0x00 for false, and any nonzero byte reads as
        // true.
        staff = in.readByte() != 0x00;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(nickname);
        dest.writeString(desc);
        dest.writeValue(photo);
        dest.writeInt(heartPoint);
        dest.writeByte((byte) (staff ? 0x01 : 0x00));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Profile update form: only the fields that are set are sent; photoDelete "yes" clears the photo.
     */
    @Data
    public static class Post {
        private String nickname;
        private String desc;
        private String photoDelete;
        /**
         * A Spring file-backed resource for the new picture; Post is not Parcelable, so none of
         * these fields ever goes through a Parcel.
         */
        private FileSystemResource photo;
    }
}
