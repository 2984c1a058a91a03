package kr.cysavik.photoping.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.model.Photo;

/**
 * Grid cell image whose height follows the photo: with a height ratio set (height / width) the
 * view measures as wide as its column and ratio times as high, so cells of a staggered grid take
 * each photo's shape before the image arrives.
 */
public class DynamicOptimalResolutionImageView extends OptimalResolutionImageView {

    private double heightRatio;

    public DynamicOptimalResolutionImageView(Context context) {
        super(context);
    }

    public DynamicOptimalResolutionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicOptimalResolutionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * height / width; 0 (or a ratio that is not a positive finite number, as for a photo without a
     * width) lets the view measure as a plain image view.
     */
    public void setHeightRatio(double heightRatio) {
        if (!(heightRatio > 0.0) || Double.isInfinite(heightRatio)) {
            heightRatio = 0.0;
        }
        if (heightRatio != this.heightRatio) {
            this.heightRatio = heightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0.0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, (int) (width * heightRatio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Loads the photo in the resolution that suits the cell: its current width, or half the
     * device width (the grid's default two columns) before the cell has been laid out, and that
     * width times the photo's ratio. The view's size itself is left to onMeasure.
     */
    public void displayPinterest(Photo photo) {
        if (photo == null) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : CentralRepository.getDeviceWidth() / 2;
        double ratio = photo.getRatio();
        display(photo, width, ratio > 0.0 && !Double.isInfinite(ratio) ? (int) (width * ratio) : width);
    }
}
