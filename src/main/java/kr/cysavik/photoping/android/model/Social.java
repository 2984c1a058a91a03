/*
 * Lombok-backed social post model that can cross Android component boundaries as a Parcel. The
 * post carries an author, text, media references, a creation time and engagement counts.
 * writeToParcel flattens the fields in a fixed sequence, and the protected constructor, reached
 * through CREATOR, reads them back in that same sequence.
 */
package kr.cysavik.photoping.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import lombok.Data;

@Data
public class Social implements Parcelable{
    private long id;
    private String type;
    private String userId;
    private Photo userPhoto;
    private String title;
    private String desc;
    private String contentId;
    private String originalUrl;
    private Photo photo;
    private String videoUrl;
    private Date streamCreatedTime;
    private int likeCount;
    private int commentCount;

    public Social() {}

    /**
     * Must read fields in exactly the order writeToParcel writes them, because a Parcel has no
     * field names and any mismatch shifts every later read.
     */
    protected Social(Parcel in) {
        id = in.readLong();
        type = in.readString();
        userId = in.readString();
        // Pairs with writeValue, which writes a type tag first, so a null photo survives the round
        // trip.
        userPhoto = (Photo) in.readValue(Photo.class.getClassLoader());
        title = in.readString();
        desc = in.readString();
        contentId = in.readString();
        originalUrl = in.readString();
        photo = (Photo) in.readValue(Photo.class.getClassLoader());
        videoUrl = in.readString();
        // -1 marks a missing date
        long tmpStampTime = in.readLong();
        streamCreatedTime = tmpStampTime != -1 ? new Date(tmpStampTime) : null;
        likeCount = in.readInt();
        commentCount = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Social objects and arrays from
     * a Parcel.
     */
    public static final Creator<Social> CREATOR = new Creator<Social>() {
        @Override
        public Social createFromParcel(Parcel in) {
            return new Social(in);
        }

        @Override
        public Social[] newArray(int size) {
            return new Social[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(type);
        dest.writeString(userId);
        dest.writeValue(userPhoto);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(contentId);
        dest.writeString(originalUrl);
        dest.writeValue(photo);
        dest.writeString(videoUrl);
        // The date is stored as epoch milliseconds, so it is rebuilt as a new Date on the reading
        // side.
        dest.writeLong(streamCreatedTime != null ? streamCreatedTime.getTime() : -1L);
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
    }
}
