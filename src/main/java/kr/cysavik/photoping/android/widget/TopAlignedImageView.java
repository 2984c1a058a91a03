/*
 * An image view that scales its drawable to cover the whole view, keeps it centered horizontally,
 * and pins its top edge to the view's top, cropping any overflow at the sides or bottom. The scale
 * type is forced to matrix, and setupScaleMatrix builds that matrix. setFrame rebuilds it whenever
 * the view's bounds change, and each image setter rebuilds it from the current size. No matrix is
 * built until the first frame has been set, so images set before layout are handled when the
 * bounds arrive.
 */
package kr.cysavik.photoping.android.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopAlignedImageView extends ImageView
{

    private boolean mHasFrame = false;
    private Matrix mMatrix = new Matrix();

    public TopAlignedImageView(Context context)
    {
        this(context, null, 0);
    }

    public TopAlignedImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TopAlignedImageView(Context context, AttributeSet attrs, int defStyle)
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

                // The larger of the two ratios lets the image fill both dimensions, so one side
                // overflows rather than leaving empty space.
                final float mScaleFactor = Math.max(vScale, hScale);



                // The drawable is shifted left by half its width, scaled about the origin, then
                // moved right by half the view width. This centers it horizontally, while y is
                // only scaled, which keeps the top aligned. For a 400x300 view and a 200x100
                // drawable, the factor is max(3, 2) = 3, x runs -100 → -300 → -100, and the image
                // spans -100 to 500 wide and 0 to 300 tall.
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
