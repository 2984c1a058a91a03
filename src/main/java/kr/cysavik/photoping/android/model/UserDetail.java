/*
 * User profile model with follower counts and per-idol-group statistics, parcelable for Android
 * component transfer. getUploadedItemCount derives a total from the group statistics. The
 * protected constructor, through CREATOR, mirrors writeToParcel field by field. A flag byte marks
 * a null list, and a byte stores the boolean. A nested Lombok class pairs a Spring file resource
 * with a string.
 */
package kr.cysavik.photoping.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.core.io.FileSystemResource;

@Data
public class UserDetail implements Parcelable{
    private long id;
    private Photo coverPhoto;
    private int followerCount;
    private int followeeCount;
    private List<UserIdolGroupStat> idolGroupStats;
    private boolean isFollowing;

    /**
     * Sums getUploadMediaCount over idolGroupStats, for example stats of 3 and 5 give 8 and an
     * empty list gives 0. The list must not be null, since iterating null throws
     * NullPointerException.
     */
    public int getUploadedItemCount() {
        int count = 0;

        for (UserIdolGroupStat stat : idolGroupStats){
            count += stat.getUploadMediaCount();
        }

        return count;
    }

    /**
     * Reads in the same order writeToParcel writes, so both sides must change together.
     */
    protected UserDetail(Parcel in) {
        id = in.readLong();
        coverPhoto = (Photo) in.readValue(Photo.class.getClassLoader());
        followerCount = in.readInt();
        followeeCount = in.readInt();
        // a leading flag byte tells whether the list was written
        if (in.readByte() == 0x01) {
            idolGroupStats = new ArrayList<UserIdolGroupStat>();
            in.readList(idolGroupStats, UserIdolGroupStat.class.getClassLoader());
        } else {
            idolGroupStats = null;
        }
        // Any nonzero byte reads as true, matching the 0x01 and 0x00 written for isFollowing.
        isFollowing = in.readByte() != 0x00;
    }

    public static final Creator<UserDetail> CREATOR = new Creator<UserDetail>() {
        @Override
        public UserDetail createFromParcel(Parcel in) {
            return new UserDetail(in);
        }

        @Override
        public UserDetail[] newArray(int size) {
            return new UserDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeValue(coverPhoto);
        dest.writeInt(followerCount);
        dest.writeInt(followeeCount);
        // A separate presence byte keeps a null list distinct from an empty one after unparceling.
        if (idolGroupStats == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(idolGroupStats);
        }
        dest.writeByte((byte) (isFollowing ? 0x01 : 0x00));
    }

    /**
     * Lombok data holder with a Spring FileSystemResource and a string. It is not part of the
     * parcel layout.
     */
    @Data
    public static class PostCoverPhoto {
        FileSystemResource photo;
        String photoDelete;
    }
}
