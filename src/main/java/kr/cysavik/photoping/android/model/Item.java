package kr.cysavik.photoping.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.springframework.core.io.FileSystemResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A posted media item. resourceType is "photo", "gif" or "youtube"; resourceUrl holds the gif or
 * YouTube url. members is the member ids between commas, e.g. ",1,2,". An item equals its copies
 * (the same id), however their counts have changed since.
 */
@Data
@EqualsAndHashCode(of = "id")
public class Item implements Parcelable {
    private long id;
    private String name;
    private String desc;
    private long groupId;
    private String members;
    private Photo photo;
    private String resourceType;
    private String resourceUrl;
    private int likeCount;
    private int commentCount;
    private User writer;
    private Nameplate namePlateInfo;
    private int rankHistory;
    private Date rankDate;
    private List<Tag> tagNodes;
    private String webUrl;

    public Item() {
    }

    /**
     * Reads in the order writeToParcel writes. A null rankDate travels as -1, and a marker byte
     * tells a null tag list from an empty one.
     */
    protected Item(Parcel in) {
        id = in.readLong();
        name = in.readString();
        desc = in.readString();
        groupId = in.readLong();
        members = in.readString();
        photo = (Photo) in.readValue(Photo.class.getClassLoader());
        resourceType = in.readString();
        resourceUrl = in.readString();
        likeCount = in.readInt();
        commentCount = in.readInt();
        writer = (User) in.readValue(User.class.getClassLoader());
        namePlateInfo = (Nameplate) in.readValue(Nameplate.class.getClassLoader());
        rankHistory = in.readInt();
        long tmpRankDate = in.readLong();
        rankDate = tmpRankDate != -1 ? new Date(tmpRankDate) : null;
        if (in.readByte() == 0x01) {
            tagNodes = new ArrayList<Tag>();
            in.readList(tagNodes, Tag.class.getClassLoader());
        } else {
            tagNodes = null;
        }
        webUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeLong(groupId);
        dest.writeString(members);
        dest.writeValue(photo);
        dest.writeString(resourceType);
        dest.writeString(resourceUrl);
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
        dest.writeValue(writer);
        dest.writeValue(namePlateInfo);
        dest.writeInt(rankHistory);
        dest.writeLong(rankDate != null ? rankDate.getTime() : -1L);
        if (tagNodes == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(tagNodes);
        }
        dest.writeString(webUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    /**
     * Post and edit form. One of photo, gif or youtubeUrl carries the media; members and tags are
     * id lists "1,2,3"; tagNames holds the names of new tags.
     */
    @Data
    public static class Post {
        private String name;
        private String desc;
        private FileSystemResource photo;
        private FileSystemResource gif;
        private String youtubeUrl;
        private String nameplateId;
        private String groupId;
        private String members;
        private String tags;
        private String tagNames;
    }
}
