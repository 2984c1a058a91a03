/*
 * Puts a fixed layout resource inside a LinearLayout and, once its views are bound, sets the
 * height of the spacer view to padding. Only the (Context, int) constructor sets padding; the
 * other two leave it at 0, so the spacer gets zero height.
 */
package kr.cysavik.photoping.android.module.padding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import kr.cysavik.photoping.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.partial_padding_linearlayout)
public class PaddingLinearLayout extends LinearLayout {

    @ViewById
    View paddingView;

    private int padding;

    public PaddingLinearLayout(Context context) {
        super(context);
    }

    public PaddingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaddingLinearLayout(Context context, int padding) {
        this(context);
        // Set after the chained constructor returns, but before the subclass inflates the layout
        // and calls init().
        this.padding = padding;
    }

    @AfterViews
    void init() {
        paddingView.getLayoutParams().height = padding;
    }
}
