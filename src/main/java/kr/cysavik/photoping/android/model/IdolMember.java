/*
 * Describes a single idol member with names and descriptions in four languages, profile and cover
 * images and a birthday, and implements the Idol behaviour for an individual rather than a group.
 * The name and description getters choose a language from the device default locale, while getIdol
 * matches a keyword against all four names. Equality uses id only and ignores Idol's fields
 * because callSuper is false. Instances are Parcelable, so the Parcel constructor and
 * writeToParcel must keep one field order.
 */
package kr.cysavik.photoping.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false, of = "id")
public class IdolMember extends Idol implements Parcelable {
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

    private String birthday;

    public IdolMember(long id) {
        this.id = id;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Idol Implements

    public String getName() {
        // Locale.equals needs an exact match, so KOREA is ko_KR and SIMPLIFIED_CHINESE is zh_CN; a
        // plain "ko" locale or zh_TW falls through to the English name.
        Locale locale = Locale.getDefault();

        if (Locale.KOREA.equals(locale))
            return nameKo;
        else if (Locale.JAPAN.equals(locale))
            return nameJa;
        else if (locale.equals(Locale.SIMPLIFIED_CHINESE))
            return nameZh;
        else
            return nameEn;
    }

    public boolean isGroup() {
        return false;
    }

    public boolean isMember() {
        return true;
    }

    public long getContentId() {
        // The id is shifted two decimal places and the language code added, then offset by
        // 100000000; e.g. id 42 with language code 3 gives 4200 + 3 + 100000000 = 100004203. Codes
        // of 100 or more would overlap the next id.
        return id * 100 + getLangCode() + 100000000;
    }

    /**
     * Same formula as getContentId(), with the caller supplying the language code instead of
     * getLangCode().
     */
    public long getContentId(int langCode) {
        return id * 100 + langCode + 100000000;
    }

    public String getDesc() {
        Locale locale = Locale.getDefault();

        // Same exact-locale choice as getName, so unmatched locales get descEn.
        if (Locale.KOREA.equals(locale))
            return descKo;
        else if (Locale.JAPAN.equals(locale))
            return descJa;
        else if (locale.equals(Locale.SIMPLIFIED_CHINESE))
            return descZh;
        else
            return descEn;
    }

    public Idol getIdol(String keyword) {
        // Matching is a case-sensitive substring test on each non-null name; returning this or
        // null lets a caller treat a non-null result as a hit.
        if ((nameKo != null && nameKo.contains(keyword)) || (nameEn != null && nameEn.contains(keyword)) || (nameJa != null && nameJa.contains(keyword)) || (nameZh != null && nameZh.contains(keyword))) {
            return this;
        }

        return null;
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    //  Parcelable Implements

    public static final Parcelable.Creator<IdolMember> CREATOR = new Parcelable.Creator<IdolMember>() {
        public IdolMember createFromParcel(Parcel source) {
            return new IdolMember(source);
        }

        public IdolMember[] newArray(int size) {
            return new IdolMember[size];
        }
    };

    /**
     * Reads the id, the four names and four descriptions, both images and the birthday in the same
     * order writeToParcel writes them.
     */
    protected IdolMember(Parcel in) {
        this.id = in.readLong();
        this.nameKo = in.readString();
        this.nameEn = in.readString();
        this.nameJa = in.readString();
        this.nameZh = in.readString();
        this.descKo = in.readString();
        this.descEn = in.readString();
        this.descJa = in.readString();
        this.descZh = in.readString();
        // readValue needs Resource's class loader to rebuild the image object; both images use it.
        this.profileImage = (Resource) in.readValue(Resource.class.getClassLoader());
        this.coverImage = (Resource) in.readValue(Resource.class.getClassLoader());
        this.birthday = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.nameKo);
        dest.writeString(this.nameEn);
        dest.writeString(this.nameJa);
        dest.writeString(this.nameZh);
        dest.writeString(this.descKo);
        dest.writeString(this.descEn);
        dest.writeString(this.descJa);
        dest.writeString(this.descZh);
        dest.writeValue(this.profileImage);
        dest.writeValue(this.coverImage);
        dest.writeString(this.birthday);
    }
}
