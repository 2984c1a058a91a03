/*
 * Scrolls a row of megaphone messages across the screen like a ticker, from the right edge to past
 * the left edge. shift stores the list in the shared repository and rebuilds the first child,
 * which must be a LinearLayout, as a strip of text views. It adds up each view's measured width
 * and margins to get the strip width, then uses that width for the animation's end point and
 * duration. When the animation ends, shift runs again with the repository's next list, or else the
 * current one, so the ticker loops until an exception stops it.
 */
package kr.cysavik.photoping.android.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Megaphone;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;

public class ShiftingLinearLayout extends LinearLayout
{
    /**
     * Fetched again on every shift, then read by the animation end callback to pick the list for
     * the following pass.
     */
    CentralRepository centralRepository;

    LinearLayout megaPhoneDisplayerQueueLinearLayout;
    /**
     * Set to true as soon as shift starts, and reported by isShifting.
     */
    boolean shifting;
    Context context;

    public ShiftingLinearLayout(Context context)
    {
        super(context);
        this.context = context;
    }

    public ShiftingLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public ShiftingLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public boolean isShifting()
    {
        return shifting;
    }

    /**
     * A null message is shown as empty text. Newlines are dropped so each message stays one line
     * tall inside the horizontal strip.
     */
    String removeNewLineCharacter(String origin)
    {
        if (origin == null)
            return "";
        else
            return origin.replace("\n", "");
    }

    public void shift(List<Megaphone> megaphones)
    {
        try
        {
            // Any exception thrown from here to the end of the method lands in the outer catch,
            // which only logs it, so a failure stops the ticker without crashing.
            centralRepository = CentralRepository_.getInstance_(CentralRepository.context);

            shifting = true;

            centralRepository.setCurrentMegaphones(megaphones);

            // The first child is the strip that holds the messages and moves. If the layout has no
            // child, the method returns after the list has already been stored.
            megaPhoneDisplayerQueueLinearLayout = (LinearLayout) getChildAt(0);

            if (megaPhoneDisplayerQueueLinearLayout == null)
                return;

            // Views from the previous pass are cleared, so each pass rebuilds the whole strip.
            megaPhoneDisplayerQueueLinearLayout.removeAllViews();

            final int widthPadding = getResources().getDimensionPixelSize(R.dimen.megaphone_width_padding);
            final int innerPadding = getResources().getDimensionPixelSize(R.dimen.megaphone_inner_padding);
            final int sameWidthPadding = getResources().getDimensionPixelSize(R.dimen.megaphone_inner_padding_place_holder);

            int megaphoneContentTotalWidth = 0;

            // For each megaphone, the code adds one to three text views to the strip and adds
            // their widths plus the same margins to megaphoneContentTotalWidth. The total must
            // match the strip's real width so the strip ends exactly off screen.
            for (int i = 0; i < centralRepository.getCurrentMegaphones().size(); ++i)
            {
                final Megaphone megaphone = centralRepository.getCurrentMegaphones().get(i);

                // A message with an owner becomes three views: the text, a "by" label, and the
                // owner's nickname. The last two open the owner's profile when tapped.
                if (megaphone.getOwner() != null)
                {
                    // megaphone text
                    TextView tTextView = new TextView(context);
                    tTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    try
                    {
                        tTextView.setTextColor(megaphone.getTextColor());
                    } catch (Exception e)
                    {
                    }

                    tTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.megaphone_text));
                    tTextView.setText(removeNewLineCharacter(megaphone.getText()));

                    // Zero width and height specs mean unspecified mode, so the view reports its
                    // natural single-line size before it is laid out.
                    tTextView.measure(0, 0);

                    megaphoneContentTotalWidth += tTextView.getMeasuredWidth();

                    megaPhoneDisplayerQueueLinearLayout.addView(tTextView);

                    // by
                    TextView byTextView = new TextView(context);
                    // The "by" label is pushed right by innerPadding as a left margin, and the
                    // same amount is added to the total below.
                    byTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    ((ViewGroup.MarginLayoutParams) byTextView.getLayoutParams()).leftMargin = innerPadding;

                    byTextView.setTextColor(Color.parseColor("#787878"));
                    byTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.megaphone_by));
                    byTextView.setText("by");

                    byTextView.measure(0, 0);

                    megaphoneContentTotalWidth += byTextView.getMeasuredWidth();
                    megaphoneContentTotalWidth += innerPadding;

                    megaPhoneDisplayerQueueLinearLayout.addView(byTextView);

                    // owner nickname
                    tTextView = new TextView(context);
                    // The nickname takes sameWidthPadding on the left and widthPadding on the
                    // right. The right margin is dropped on the last item so the strip has no
                    // trailing gap, and the same values are added to the total.
                    tTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    ((ViewGroup.MarginLayoutParams) tTextView.getLayoutParams()).leftMargin = sameWidthPadding;
                    ((ViewGroup.MarginLayoutParams) tTextView.getLayoutParams()).rightMargin = i == centralRepository.getCurrentMegaphones().size() - 1 ? 0 : widthPadding;

                    tTextView.setTextColor(Color.parseColor("#3CBEF7"));
                    tTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.megaphone_by));
                    tTextView.setText(megaphone.getOwner().getNickname());

                    tTextView.measure(0, 0);

                    megaphoneContentTotalWidth += tTextView.getMeasuredWidth();
                    megaphoneContentTotalWidth += sameWidthPadding;
                    megaphoneContentTotalWidth += i == centralRepository.getCurrentMegaphones().size() - 1 ? 0 : widthPadding;

                    megaPhoneDisplayerQueueLinearLayout.addView(tTextView);

                    // tapping "by" or the nickname opens the owner's profile
                    View.OnClickListener onClickListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The listener does nothing unless the root activity and its fragment
                            // stack manager both exist when the view is tapped.
                            if (CentralRepository.rootFragmentActivity != null && CentralRepository.rootFragmentActivity.getFragmentStackManager() != null)
                            {
                                PhotopingUtil.dispatchProfileFragment(megaphone.getOwner().getId(), CentralRepository.rootFragmentActivity.getFragmentStackManager());
                            }
                        }
                    };

                    byTextView.setOnClickListener(onClickListener);
                    tTextView.setOnClickListener(onClickListener);
                } else
                {
                    // A message without an owner is a single text view with the same trailing gap
                    // rule.
                    final TextView tTextView = new TextView(context);
                    tTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    ((ViewGroup.MarginLayoutParams) tTextView.getLayoutParams()).rightMargin = i == centralRepository.getCurrentMegaphones().size() - 1 ? 0 : widthPadding;

                    try
                    {
                        // The megaphone's own color is used only when its color string is
                        // non-empty. Otherwise, or if reading the color throws, a fixed fallback
                        // color is used.
                        if (!TextUtils.isEmpty(megaphone.getTextColorStr()))
                        {
                            tTextView.setTextColor(megaphone.getTextColor());
                        } else
                        {
                            tTextView.setTextColor(Color.parseColor("#FFF728"));
                        }
                    } catch (Exception e)
                    {
                        tTextView.setTextColor(Color.parseColor("#FFF728"));
                    }

                    tTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.megaphone_text));
                    tTextView.setText(removeNewLineCharacter(megaphone.getText()));

                    tTextView.measure(0, 0);

                    megaphoneContentTotalWidth += tTextView.getMeasuredWidth();
                    megaphoneContentTotalWidth += i == centralRepository.getCurrentMegaphones().size() - 1 ? 0 : widthPadding;

                    megaPhoneDisplayerQueueLinearLayout.addView(tTextView);
                }
            }

            // The strip is at least one screen wide. For example, content totalling 600 px on a
            // 1080 px screen becomes 1080, while 2000 px stays 2000.
            megaphoneContentTotalWidth = megaphoneContentTotalWidth < CentralRepository.getDeviceWidth() ? CentralRepository.getDeviceWidth() : megaphoneContentTotalWidth;

            megaPhoneDisplayerQueueLinearLayout.getLayoutParams().width = megaphoneContentTotalWidth;

            CentralRepository.getDeviceWidth();

            // The strip travels deviceWidth + contentWidth pixels, and the duration is that
            // distance times getMegaphoneSpeed() divided by 0.08. With a 1080 px screen, 2000 px
            // of content and speed 1, the duration is 3080 / 0.08 = 38500 ms, truncated to a long.
            long animTime = (long) ((long) (CentralRepository.getDeviceWidth() + megaphoneContentTotalWidth) / (0.08 / centralRepository.getMegaphoneSpeed()));

            // The listener is attached before the animation starts, so the end of every pass
            // triggers the next shift.
            final ViewPropertyAnimator animator = megaPhoneDisplayerQueueLinearLayout.animate();
            animator.setListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // When a next list exists it is passed to shift, which stores it as the
                    // current list. Otherwise the current list plays again.
                    if (centralRepository.getNextMegaphones() != null)
                    {
                        shift(centralRepository.getNextMegaphones());
                    } else
                    {
                        shift(centralRepository.getCurrentMegaphones());
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }
            });

            // The strip starts just past the right edge and moves at constant speed to x = -width,
            // where its right end has just left the screen.
            megaPhoneDisplayerQueueLinearLayout.setX(CentralRepository.getDeviceWidth());
            animator.setDuration(animTime);
            animator.setInterpolator(new LinearInterpolator());
            animator.x(-megaphoneContentTotalWidth);
        } catch (Exception e)
        {
            // The message reports only that animation is unsupported, whatever the exception was.
            GZLog.d("Do not Support Animation");
        }
    }

}
