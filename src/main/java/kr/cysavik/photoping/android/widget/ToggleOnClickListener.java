/*
 * A click listener for checkable views that flips the view's checked state, then calls onChecked
 * or onUnChecked according to the new state.
 */
package kr.cysavik.photoping.android.widget;

import android.view.View;
import android.widget.Checkable;

public abstract class ToggleOnClickListener implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
        // Clicks on views that are not Checkable are ignored, and neither callback runs.
        if (v instanceof Checkable)
        {
            Checkable checkable = (Checkable) v;
            // The view is toggled before its state is read, so the callbacks receive the state the
            // click produced.
            checkable.toggle();

            if (checkable.isChecked())
            {
                onChecked(v);
            } else
            {
                onUnChecked(v);
            }
        }
    }

    public abstract void onChecked(View v);

    public abstract void onUnChecked(View v);
}
