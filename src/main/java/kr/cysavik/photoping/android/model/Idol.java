package kr.cysavik.photoping.android.model;

import android.os.Parcelable;

import java.util.Locale;

/**
 * An idol group or member (IdolGroup, IdolMember). It declares no fields, so the subclasses' JSON
 * and parcels hold only their own fields.
 */
public abstract class Idol implements Parcelable {

    public abstract long getId();

    public abstract String getName();

    public abstract String getDesc();

    public abstract Resource getProfileImage();

    public abstract boolean isGroup();

    public abstract boolean isMember();

    /**
     * The content id in the device language (see getLangCode).
     */
    public abstract long getContentId();

    public abstract long getContentId(int langCode);

    /**
     * This idol when one of its names contains the keyword, otherwise null.
     */
    public abstract Idol getIdol(String keyword);

    /**
     * The language code of the device locale, the same code the talk screen starts with:
     * Korea 0, Japan 1, simplified Chinese 2, anything else 0.
     */
    public int getLangCode() {
        Locale locale = Locale.getDefault();

        if (Locale.KOREA.equals(locale)) {
            return 0;
        } else if (Locale.JAPAN.equals(locale)) {
            return 1;
        } else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            return 2;
        } else {
            return 0;
        }
    }
}
