package kr.cysavik.photoping.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Reports soft keyboard show and hide, judging by layout height and by keys.
 */
public class SoftKeyboardHandledRelativeLayout extends RelativeLayout
{
    private boolean isKeyboardShown;

    private SoftKeyboardVisibilityChangeListener listener;

    public SoftKeyboardHandledRelativeLayout(Context context)
    {
        super(context);
    }

    public SoftKeyboardHandledRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public SoftKeyboardHandledRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Hide is reported here on BACK, before the IME consumes the key, and in onMeasure when the
     * height grows back. The flag keeps the callback from firing twice.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (isKeyboardShown)
            {
                isKeyboardShown = false;
                listener.onSoftKeyboardHide();
            }
        }

        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * A proposed height smaller than the current one is read as the keyboard opening, and a larger
     * one as the keyboard closing. On the first
     * pass getHeight() is 0, so it never triggers there.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int proposedHeight = MeasureSpec.getSize(heightMeasureSpec);
        int actualHeight = getHeight();

        if (actualHeight > proposedHeight)
        {
            if (!isKeyboardShown && listener != null)
            {
                isKeyboardShown = true;
                listener.onSoftKeyboardShow();
            }
        }
        else if (actualHeight < proposedHeight && isKeyboardShown && listener != null)
        {
            isKeyboardShown = false;
            listener.onSoftKeyboardHide();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener)
    {
        this.listener = listener;
    }

    public interface SoftKeyboardVisibilityChangeListener
    {
        void onSoftKeyboardShow();

        void onSoftKeyboardHide();
    }
}
