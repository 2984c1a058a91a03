/*
 * Holds one user's stats for an idol group and passes them between Android components as a Parcel;
 * the constructor reads fields in the order writeToParcel writes them, and CREATOR joins the two.
 */
package kr.cysavik.photoping.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class UserIdolGroupStat implements Parcelable {
    private long groupId;
    private int favorite;
    private int fanLevel;
    private int uploadMediaCount;
    private Photo lastUploadPhoto;
    private Photo lastLikedPhoto;
    private boolean receiveBirthdayAlarm;

    /**
     * Reads must match writeToParcel field for field, or every later value shifts.
     */
    protected UserIdolGroupStat(Parcel in) {
        groupId = in.readLong();
        favorite = in.readInt();
        fanLevel = in.readInt();
        uploadMediaCount = in.readInt();
        // readValue reads the type tag writeValue stored, so a null photo comes back as null.
        lastUploadPhoto = (Photo) in.readValue(Photo.class.getClassLoader());
        lastLikedPhoto = (Photo) in.readValue(Photo.class.getClassLoader());
        receiveBirthdayAlarm = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeInt(favorite);
        dest.writeInt(fanLevel);
        dest.writeInt(uploadMediaCount);
        dest.writeValue(lastUploadPhoto);
        dest.writeValue(lastLikedPhoto);
        // Sent as one byte, 1 for true and 0 for false; the reader takes any non-zero byte as
        // true.
        dest.writeByte((byte) (receiveBirthdayAlarm ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserIdolGroupStat> CREATOR = new Creator<UserIdolGroupStat>() {
        @Override
        public UserIdolGroupStat createFromParcel(Parcel in) {
            return new UserIdolGroupStat(in);
        }

        @Override
        public UserIdolGroupStat[] newArray(int size) {
            return new UserIdolGroupStat[size];
        }
    };
}
