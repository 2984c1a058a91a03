package kr.cysavik.photoping.android.model;

import android.content.res.ColorStateList;
import android.graphics.Color;

import lombok.Data;

/**
 * A megaphone message shown in the scrolling banner. textColorStr is a colour string such as
 * "#FFF728".
 */
@Data
public class Megaphone {
    private User owner;
    private String text;
    private String textColorStr;

    /**
     * The colour of textColorStr; Color.parseColor throws when the string is null or not a colour.
     */
    public ColorStateList getTextColor() {
        return ColorStateList.valueOf(Color.parseColor(textColorStr));
    }

    /**
     * type is one of the keys of Account.megaphone.
     */
    @Data
    public static class Post {
        private String type;
        private String text;
    }
}
