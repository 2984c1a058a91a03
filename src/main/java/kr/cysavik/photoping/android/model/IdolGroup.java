/*
 * Models an idol group whose name and description exist in Korean, English, Japanese and Chinese,
 * with the default locale choosing which one getName and getDesc return. The group travels between
 * Android components as a Parcelable: writeToParcel and the Parcel constructor must handle the
 * same fields in the same order. Member ids are stored as comma-separated strings, which isSolo
 * and isMember(long) split apart. Content ids pack the group id and a language code into one long.
 */
package kr.cysavik.photoping.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.springframework.core.io.FileSystemResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Because callSuper is false, equals and hashCode compare only the fields declared here and ignore
 * any state held in Idol.
 */
@Data
@EqualsAndHashCode(callSuper=false)
@NoArgsConstructor
@ToString
public class IdolGroup extends Idol implements Parcelable {

  private long id;
  private String nameKo;
  private String nameEn;
  private String nameJa;
  private String nameZh;
  private String descKo;
  private String descEn;
  private String descJa;
  private String descZh;
  private Resource profileImage;
  private Resource coverImage;
  private Resource listImage;
  private String activeMemberIds;
  private String allMemberIds;
  private String detail;
  private Photo userCoverPhoto;
  private int likeCount;
  private String voteStatus;
  private String birthday;
  private List<IdolMember> members;
  private IdolGroupRank idolGroupRank;
  private User writer;

  public IdolGroup(long id) {
    this.id = id;
  }

  @Override
  public String getName() {
    Locale locale = Locale.getDefault();
    // English is the fallback for every locale except exactly ko_KR, ja_JP and zh_CN, since
    // Locale.equals compares country as well as language; a plain "ko" locale therefore gets
    // nameEn.
    String name = nameEn;

    if(Locale.KOREA.equals(locale)) {
      name = nameKo;
    } else if(Locale.JAPAN.equals(locale)) {
      name = nameJa;
    } else if(locale.equals(Locale.SIMPLIFIED_CHINESE)) {
      name = nameZh;
    }

    return name;
  }

  @Override
  public String getDesc() {
    Locale locale = Locale.getDefault();
    String desc = descEn;

    if(Locale.KOREA.equals(locale)) {
      desc = descKo;
    } else if(Locale.JAPAN.equals(locale)) {
      desc = descJa;
    } else if(locale.equals(Locale.SIMPLIFIED_CHINESE)) {
      desc = descZh;
    }

    return desc;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; reordering either side misaligns
   * every later field.
   */
  protected IdolGroup(Parcel in) {
    id = in.readLong();
    nameKo = in.readString();
    nameEn = in.readString();
    nameJa = in.readString();
    nameZh = in.readString();
    descKo = in.readString();
    descEn = in.readString();
    descJa = in.readString();
    descZh = in.readString();
    profileImage = (Resource) in.readValue(Resource.class.getClassLoader());
    coverImage = (Resource) in.readValue(Resource.class.getClassLoader());
    listImage = (Resource) in.readValue(Resource.class.getClassLoader());
    activeMemberIds = in.readString();
    allMemberIds = in.readString();
    detail = in.readString();

    // The flag byte separates a null list from an empty one, so a null members list comes back as
    // null rather than an empty list.
    if(in.readByte() == 0x01) {
      members = new ArrayList<>();
      in.readList(members, IdolMember.class.getClassLoader());
    } else {
      members = null;
    }
    idolGroupRank = (IdolGroupRank) in.readValue(IdolGroupRank.class.getClassLoader());
    userCoverPhoto = (Photo) in.readValue(Photo.class.getClassLoader());
    birthday = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeString(nameKo);
    dest.writeString(nameEn);
    dest.writeString(nameJa);
    dest.writeString(nameZh);
    dest.writeString(descKo);
    dest.writeString(descEn);
    dest.writeString(descJa);
    dest.writeString(descZh);
    dest.writeValue(profileImage);
    dest.writeValue(coverImage);
    dest.writeValue(listImage);
    dest.writeString(activeMemberIds);
    dest.writeString(allMemberIds);
    dest.writeString(detail);

    if (members == null) {
      dest.writeByte((byte) (0x00));
    } else {
      dest.writeByte((byte) (0x01));
      dest.writeList(members);
    }
    dest.writeValue(idolGroupRank);
    dest.writeValue(userCoverPhoto);
    dest.writeString(birthday);
  }

  /**
   * Android uses CREATOR to rebuild instances from a Parcel, delegating to the protected
   * constructor above.
   */
  @SuppressWarnings("unused")
  public static final Parcelable.Creator<IdolGroup> CREATOR = new Parcelable.Creator<IdolGroup>() {
    @Override
    public IdolGroup createFromParcel(Parcel in) {
      return new IdolGroup(in);
    }

    @Override
    public IdolGroup[] newArray(int size) {
      return new IdolGroup[size];
    }
  };

  @Override
  public boolean isGroup() {
    return true;
  }

  @Override
  public boolean isMember() {
    return false;
  }

  public boolean isSolo() {
    // A null or empty id string counts as solo, because splitting "" yields one element; "5" is
    // solo, while "5,9" gives two elements and is not.
    return activeMemberIds == null || activeMemberIds.split(",").length == 1;
  }

  // Content id: group id followed by a two-digit language code
  @Override
  public long getContentId() {
    return (getId() * 100) + getLangCode();
  }

  @Override
  public long getContentId(int langCode) {
    // With id 42 and langCode 3 the result is 4203; ids stay distinct across groups only while
    // langCode is within 0 to 99.
    return (getId() * 100) + langCode;
  }

  @Override
  public Idol getIdol(String keyword) {
    // The match is case-sensitive; a null name matches nothing.
    return ((nameKo != null && nameKo.contains(keyword)) || (nameEn != null && nameEn.contains(keyword)) || (nameJa != null && nameJa.contains(keyword)) || (nameZh != null && nameZh.contains(keyword))) ? this : null;
  }

  public boolean isMember(long memberId) {
    // For "3,7" and memberId 7 this returns true; a null allMemberIds throws NullPointerException,
    // and an entry with spaces or non-digits throws NumberFormatException.
    for(String id : allMemberIds.split(",")) {
      if(Long.parseLong(id) == memberId) return true;
    }
    return false;
  }

  @Data
  public static class Favorites {
    private String groupids;
    private String memberids;
    private String birthdayids;
  }

  @Data
  public static class PostVote {
    private String name;
    private String desc;
    private FileSystemResource photo;

    @Override
    public String toString() {
      // Builds the string from the three getters, in the same format as the Lombok-generated
      // toString.
      return "IdolGroup.PostVote(name=" + getName() + ", desc=" + getDesc() + ", photo=" + getPhoto() + ")";
    }
  }

}
