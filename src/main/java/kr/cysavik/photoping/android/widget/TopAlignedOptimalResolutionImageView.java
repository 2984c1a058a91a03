/*
 * Applies a top-aligned, cover-style image matrix on top of OptimalResolutionImageView. The
 * drawable is scaled so it fills both view dimensions, centered horizontally, and left
 * untranslated vertically, so its top edge stays at the view's top while the sides or bottom are
 * cropped. The constructor switches the scale type to matrix because the matrix is drawn only in
 * that mode. setFrame recomputes the matrix whenever the bounds change. The drawable, resource and
 * URI setters recompute it from the current width and height, but only after a first frame has set
 * mHasFrame.
 */
package kr.cysavik.photoping.android.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

public class TopAlignedOptimalResolutionImageView extends OptimalResolutionImageView
{

    private boolean mHasFrame = false;
    private Matrix mMatrix = new Matrix();

    public TopAlignedOptimalResolutionImageView(Context context)
    {
        this(context, null, 0);
    }

    public TopAlignedOptimalResolutionImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TopAlignedOptimalResolutionImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The image matrix below is only drawn with the matrix scale type.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b)
    {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed)
        {
            mHasFrame = true;
            setupScaleMatrix(r-l, b-t);
        }
        return changed;
    }

    private void setupScaleMatrix(int width, int height) {

        if (mHasFrame)
        {
            Drawable mDrawable = getDrawable();
            if (mDrawable != null)
            {
                int mPivotX = 0;
                int mPivotY = 0;

                int drawableWidth = mDrawable.getIntrinsicWidth();
                int drawableHeight  = mDrawable.getIntrinsicHeight();

                final float vScale = (float) height / drawableHeight;
                final float hScale = (float) width / drawableWidth;

                // Taking the larger ratio covers the whole view. For example, a 300x300 view with
                // a 150x200 drawable gives max(1.5, 2) = 2, so the drawable becomes 300x400 and
                // its bottom 100 px are cropped.
                final float mScaleFactor = Math.max(vScale, hScale);



                // The three steps center the drawable around x = 0, scale it from the top-left
                // origin, and then move it to the view's horizontal center. With the 150x200
                // example in a 300-wide view, x runs -75 → -150 → 0, so the image spans 0 to 300.
                mMatrix.setTranslate(-drawableWidth/2f, 0);
                mMatrix.postScale(mScaleFactor, mScaleFactor, mPivotX, mPivotY);
                mMatrix.postTranslate(width/2f, 0);
                setImageMatrix(mMatrix);


            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setupScaleMatrix(getWidth(),getHeight());
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setupScaleMatrix(getWidth(),getHeight());
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        setupScaleMatrix(getWidth(),getHeight());
    }



}
