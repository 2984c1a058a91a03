/*
 * Header view for the howdy grid that picks its title image from the display language when its
 * views are bound.
 */
package kr.cysavik.photoping.android.module.howdy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.util.PhotopingUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.fragment_header_how)
public class HowdyListHeaderLinearLayout extends LinearLayout {

	@ViewById
	ImageView howdyTitleImageView;

	public HowdyListHeaderLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HowdyListHeaderLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HowdyListHeaderLinearLayout(Context context) {
		super(context);
	}

	@AfterViews
	void init() {
		// Korean and Japanese display languages are checked before the China locale, so they win
		// over it; any other case gets the English title image.
		if ("ko".equals(CentralRepository.displayLanguage)) {
			howdyTitleImageView.setImageResource(R.drawable.title_howdy);
		} else if ("ja".equals(CentralRepository.displayLanguage)) {
			howdyTitleImageView.setImageResource(R.drawable.title_howdy_jp);
		} else if (PhotopingUtil.isLocaleChina()) {
			howdyTitleImageView.setImageResource(R.drawable.title_howdy_cn);
		} else {
			howdyTitleImageView.setImageResource(R.drawable.title_howdy_en);
		}
	}

}
