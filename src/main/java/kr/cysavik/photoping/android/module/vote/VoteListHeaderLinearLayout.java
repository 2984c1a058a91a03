/*
 * Header for the vote list that shows a title image chosen by display language. The image is set
 * by init once voteTitleImageView has been bound.
 */
package kr.cysavik.photoping.android.module.vote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.util.PhotopingUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * These plain constructors neither inflate the layout nor bind voteTitleImageView.
 * VoteListHeaderLinearLayout_ does both and then calls init.
 */
@EViewGroup(2130903179)
public class VoteListHeaderLinearLayout extends LinearLayout {
    public VoteListHeaderLinearLayout(Context context) {
        super(context);
    }

    public VoteListHeaderLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VoteListHeaderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Picks the title image matching the display language
    @AfterViews
    void init() {
        // "ko".equals keeps a null displayLanguage from throwing; null simply falls through. The
        // stored language is checked before the China locale test, and every other case gets the
        // last image.
        if ("ko".equals(CentralRepository.displayLanguage)) {
            voteTitleImageView.setImageResource(2130837944);
        } else if ("ja".equals(CentralRepository.displayLanguage)) {
            voteTitleImageView.setImageResource(2130837943);
        } else if (PhotopingUtil.isLocaleChina()) {
            voteTitleImageView.setImageResource(2130837942);
        } else {
            voteTitleImageView.setImageResource(2130837941);
        }
    }

    /**
     * Assigned by VoteListHeaderLinearLayout_.onViewChanged and null until then.
     */
    @ViewById
    ImageView voteTitleImageView;
}
