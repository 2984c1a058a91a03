package kr.cysavik.photoping.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that keeps its text within its maxLines: text typed past the last line is cut off by
 * LimitedLineTextWatcher. Without maxLines there is no line limit.
 */
public class LimitedEditText extends EditText {

    public LimitedEditText(Context context) {
        super(context);
        init();
    }

    public LimitedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LimitedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // getMaxLines is -1 when the height is limited in pixels rather than lines.
        if (getMaxLines() > 0) {
            addTextChangedListener(new LimitedLineTextWatcher(getMaxLines(), this));
        }
    }
}
