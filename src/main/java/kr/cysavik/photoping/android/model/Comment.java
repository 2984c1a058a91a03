package kr.cysavik.photoping.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import lombok.Data;

/**
 * A comment on an item or a social post. liked tells whether the session user likes it.
 */
@Data
public class Comment implements Parcelable {
    private long id;
    private String text;
    private Photo photo;
    private User writer;
    private Date createTime;
    private int likeCount;
    private boolean liked;
    private String receiverNickname;

    public Comment() {
    }

    /**
     * Reads in the order writeToParcel writes; a null createTime travels as -1.
     */
    protected Comment(Parcel in) {
        id = in.readLong();
        text = in.readString();
        photo = (Photo) in.readValue(Photo.class.getClassLoader());
        writer = (User) in.readValue(User.class.getClassLoader());
        long tmpCreateTime = in.readLong();
        createTime = tmpCreateTime != -1 ? new Date(tmpCreateTime) : null;
        likeCount = in.readInt();
        liked = in.readByte() != 0x00;
        receiverNickname = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(text);
        dest.writeValue(photo);
        dest.writeValue(writer);
        dest.writeLong(createTime != null ? createTime.getTime() : -1L);
        dest.writeInt(likeCount);
        dest.writeByte((byte) (liked ? 0x01 : 0x00));
        dest.writeString(receiverNickname);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
