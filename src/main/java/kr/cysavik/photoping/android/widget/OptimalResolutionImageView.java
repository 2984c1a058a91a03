/*
 * Loads a remote photo into an ImageView through the shared ImageLoader, first sizing the view and
 * then choosing which stored resolution of the photo to fetch. The display helpers rewrite the
 * view's existing layout params from sizes given for a 720px reference width. They then pass the
 * resulting width and height to display. On its first call, display picks the displayer (rounded
 * or fade-in) and the Photo.Type, and sets init so later calls reuse both. Styled attributes read
 * in init control the square, displayer and border settings, and onDraw keeps the current canvas
 * so drawBorder can stroke a border over the drawn image.
 */
package kr.cysavik.photoping.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.model.Photo;
import kr.cysavik.photoping.android.model.Resource;
import kr.cysavik.photoping.android.util.DisplayImageOptionsBuilder;
import kr.cysavik.photoping.android.R;

public class OptimalResolutionImageView extends ImageView {

    private static final int DEFAULT_COLOR = android.R.color.transparent;

    /**
     * Resolution chosen on the first display call; displayPhoto(Photo) uses it to pick which URL
     * of the photo to load.
     */
    private Photo.Type photoType;
    private DisplayImageOptionsBuilder displayImageOptionsBuilder;
    private DisplayImageOptionsBuilder noCacheDisplayImageOptionsBuilder;
    private Context context;
    /**
     * Set by the first display call, so the displayer and photo type are chosen once per view;
     * later calls with other sizes reuse them until this is set back to false.
     */
    protected boolean init;

    private ImageLoader imageLoader;
    /**
     * Canvas from the latest onDraw, kept only because drawBorder takes no arguments; drawBorder
     * reads it, so onDraw must have run before drawBorder is called.
     */
    private Canvas canvas;

    private boolean square;

    private boolean displayerFadeIn;
    private boolean displayerCircle;

    private float borderWidth;
    /**
     * Holds a resolved color value, from getColor or the setter, that drawBorder passes straight
     * to Paint.setColor.
     */
    private int borderColorResourceId;

    /**
     * Listener for every load except the main event banner; it adds nothing at load start.
     */
    private ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingStarted(String url, View view) {

        }
    };

    // Resizes the view to the device width, keeping the loaded bitmap's aspect ratio
    private ImageLoadingListener mainEventBannerLoadingListener = new SimpleImageLoadingListener() {

        @Override
        public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // The float cast keeps the ratio from truncating: on a 1080px device a 720x360 bitmap
            // gives a scale of 1.5 and a height of 540.
            int height = (int) (((float) CentralRepository.getDeviceWidth()
                    / loadedImage.getWidth())
                    * loadedImage.getHeight());
            layoutParams.width = CentralRepository.getDeviceWidth();
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }

    };

    public OptimalResolutionImageView(Context context) {
        super(context);
        init(context, null);
    }

    public OptimalResolutionImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public OptimalResolutionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Fetches the loader and both option builders, then reads the styled attributes; each one is
     * assigned only when present, so absent ones keep the field defaults of false or 0.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        displayImageOptionsBuilder = DisplayImageOptionsBuilder.getInstance();
        noCacheDisplayImageOptionsBuilder = DisplayImageOptionsBuilder.getInstance();
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.OptimalResolutionImageView);
            if (array != null) {
                if (array.hasValue(R.styleable.OptimalResolutionImageView_square)) {
                    this.square = array.getBoolean(R.styleable.OptimalResolutionImageView_square,
                            true);
                }

                if (array.hasValue(R.styleable.OptimalResolutionImageView_displayerFadeIn)) {
                    this.displayerFadeIn = array.getBoolean(
                            R.styleable.OptimalResolutionImageView_displayerFadeIn, false);
                }

                if (array.hasValue(R.styleable.OptimalResolutionImageView_displayerCircle)) {
                    this.displayerCircle = array.getBoolean(
                            R.styleable.OptimalResolutionImageView_displayerCircle, false);
                }

                if (array.hasValue(R.styleable.OptimalResolutionImageView_borderWidth)) {
                    this.borderWidth = array.getDimensionPixelSize(
                            R.styleable.OptimalResolutionImageView_borderWidth, 0);
                }

                if (array.hasValue(R.styleable.OptimalResolutionImageView_borderColor)) {
                    this.borderColorResourceId = array.getColor(
                            R.styleable.OptimalResolutionImageView_borderColor, DEFAULT_COLOR);
                }
            }
            array.recycle();
        } else {
            // Views created in code without attributes default to square, while inflated views are
            // square only when the attribute sets it.
            this.square = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is stored before drawing so drawBorder can reach it, and the border is drawn
        // after super.onDraw so it sits on top of the image.
        this.canvas = canvas;
        super.onDraw(canvas);
        drawBorder();
    }

    /**
     * A null resource leaves the view unchanged. For a Resource the computed type is stored, but
     * the URL comes from the resource itself. The resolution call still matters because a small
     * square size switches the builder to power-of-two sampling.
     */
    public void display(Resource resource, int width, int height) {
        if (resource != null) {
            if (!init) {
                // Circle takes priority over fade-in when both are set; the rounded displayer uses
                // the view width as its corner radius.
                if (displayerCircle) {
                    displayImageOptionsBuilder.displayer(new RoundedBitmapDisplayer(width));
                } else if (displayerFadeIn) {
                    displayImageOptionsBuilder.displayer(new CustomizedFadeInBitmapDisplayer(
                            new FadeInBitmapDisplayer(300)));
                }
                photoType = getOptimalResolution(width, height);
                init = true;
            }
            displayPhoto(resource);
        }
    }

    public void display(Photo photo, int width, int height) {
        display(photo, width, height, false);
    }

    /**
     * isOriginal forces an original resolution regardless of size; see getOptimalResolution.
     */
    public void display(Photo photo, int width, int height, boolean isOriginal) {
        if (photo != null) {
            if (!init) {
                if (displayerCircle) {
                    displayImageOptionsBuilder.displayer(new RoundedBitmapDisplayer(width));
                } else if (displayerFadeIn) {
                    displayImageOptionsBuilder.displayer(new CustomizedFadeInBitmapDisplayer(
                            new FadeInBitmapDisplayer(300)));
                }
                photoType =
                        getOptimalResolution(width, height, isOriginal);
                init = true;
            }
            displayPhoto(photo);
        }
    }

    public void display(String url) {
        imageLoader.displayImage(url, this, displayImageOptionsBuilder.build(),
                imageLoadingListener);
    }

    /**
     * Turns off memory and disc caching on the separate no-cache builder, and those settings stay
     * on that builder for every later hot photo load.
     */
    public void displayHotPhoto(String url) {
        imageLoader.displayImage(url, this,
                noCacheDisplayImageOptionsBuilder.cacheOnDisc(false).cacheInMemory(false).build(),
                imageLoadingListener);
    }

    public void displayMatchDevice(Photo photo, int height) {
        displayMatchDevice(photo, height, false);
    }

    /**
     * Sizes the view to the full device width with the height scaled from the 720px reference; for
     * example height 400 on a 1080px device gives 1080x600. It then loads at that size.
     */
    public void displayMatchDevice(Photo photo, int height, boolean isOriginal) {
        ViewGroup.LayoutParams layoutParams = getMatchDeviceLayoutParams(height);
        display(photo, layoutParams.width, layoutParams.height, isOriginal);
    }

    public void displayMatchDevice(Resource resource, int height) {
        ViewGroup.LayoutParams layoutParams = getMatchDeviceLayoutParams(height);
        display(resource, layoutParams.width, layoutParams.height);
    }

    public void displayTargetWidthAndScaledPhotoHeight(Resource resource, int width,
            int height, int targetWidth) {
        ViewGroup.LayoutParams layoutParams =
                getTargetWidthLayoutParams(width, height, targetWidth);
        display(resource, layoutParams.width, layoutParams.height);
    }

    /**
     * Takes the photo's own width and height so the scaled height keeps its aspect ratio at the
     * converted target width.
     */
    public void displayTargetWidthAndScaledPhotoHeight(Photo resource, int targetWidth) {
        ViewGroup.LayoutParams layoutParams =
                getTargetWidthLayoutParams(resource.getWidth(), resource.getHeight(), targetWidth);
        display(resource, layoutParams.width, layoutParams.height);
    }

    /**
     * The banner listener resizes the view only after the bitmap arrives, because the height
     * depends on the image's own proportions.
     */
    public void displayMainEventBanner(String url) {
        imageLoader.displayImage(url, this, displayImageOptionsBuilder.build(),
                mainEventBannerLoadingListener);
    }

    public void displayTargetWidthAndTargetHeight(Resource resource, int targetWidth, int height) {
        ViewGroup.LayoutParams layoutParams =
                getTargetWidthAndTargetHeightLayoutParams(targetWidth, height);
        display(resource, layoutParams.width, layoutParams.height);
    }

    public void displayTargetWidthAndTargetHeight(Photo photo, int targetWidth, int height) {
        displayTargetWidthAndTargetHeight(photo, targetWidth, height, false);
    }

    public void displayTargetWidthAndTargetHeight(Photo resource, int targetWidth, int height,
            boolean isOriginal) {
        ViewGroup.LayoutParams layoutParams =
                getTargetWidthAndTargetHeightLayoutParams(targetWidth, height);
        display(resource, layoutParams.width, layoutParams.height, isOriginal);
    }

    // Sizes are given for a 720px wide reference screen and scaled to the device width
    private ViewGroup.LayoutParams getTargetWidthAndTargetHeightLayoutParams(int targetWidth,
            int targetHeight) {
        // Edits the view's current layout params in place, so the view must already have them, as
        // it does once inflated inside a parent.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // On a 1080px device the ratio is 1.5, so a 200x100 target becomes 300x150.
        float scaleRatio = CentralRepository.getDeviceWidth() / 720.0F;
        layoutParams.width = (int) (targetWidth * scaleRatio);
        layoutParams.height = (int) (targetHeight * scaleRatio);
        setLayoutParams(layoutParams);
        return layoutParams;
    }

    private ViewGroup.LayoutParams getTargetWidthLayoutParams(int width, int height,
            int targetWidth) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Only the width is converted from the 720px reference; on a 720px device it is used as
        // given.
        if (CentralRepository.getDeviceWidth() != 720) {
            float scaleRatio =
                    CentralRepository.getDeviceWidth() / 720.0F;
            targetWidth = (int) (targetWidth * scaleRatio);
        }

        // The height follows the photo's aspect ratio: a 2000x1500 photo with target 720 on a
        // 1080px device gets 1080 wide and 810 high.
        float scaleRatio = targetWidth / (float) width;
        int scaledHeight = (int) (scaleRatio * height);

        layoutParams.width = targetWidth;
        layoutParams.height = scaledHeight;
        setLayoutParams(layoutParams);

        return layoutParams;
    }

    private ViewGroup.LayoutParams getMatchDeviceLayoutParams(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The width works out to the device width, 720 times deviceWidth/720, up to float
        // rounding.
        float scaleRatio = CentralRepository.getDeviceWidth() / 720.0F;
        float stdWidth = 720.0F;
        layoutParams.width = (int) (stdWidth * scaleRatio);

        layoutParams.height = (int) (height * scaleRatio);
        setLayoutParams(layoutParams);
        return layoutParams;
    }

    public void displayFullSize(Photo photo) {
        displayFullSize(photo, false);
    }

    public void displayFullSize(Photo photo, boolean isOriginal) {
        ViewGroup.LayoutParams layoutParams = getFullSizeLayoutParams(photo.getRatio());
        display(photo, layoutParams.width, layoutParams.height, isOriginal);
    }

    public void displayFullSize(Resource photo) {
        ViewGroup.LayoutParams layoutParams = getFullSizeLayoutParams(photo.getRatio());
        display(photo, layoutParams.width, layoutParams.height);
    }

    /**
     * ratio acts as height over width, so a 1080px device with ratio 0.75 gives 1080x810.
     */
    private ViewGroup.LayoutParams getFullSizeLayoutParams(double ratio) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        float scaleRatio = CentralRepository.getDeviceWidth() / 720.0F;
        float standardWidth = scaleRatio * 720.0F;
        int width = (int) standardWidth;
        layoutParams.width = width;
        layoutParams.height = (int) (width * ratio);
        setLayoutParams(layoutParams);
        return layoutParams;
    }

    protected void displayPhoto(Resource resource) {
        imageLoader.displayImage(resource.getUrl(), this, displayImageOptionsBuilder.build(),
                imageLoadingListener);
    }

    protected void displayPhoto(Photo photo) {
        // photoType is set by the display call that runs before this, and it selects which of the
        // photo's URLs is loaded.
        imageLoader.displayImage(photo.getUrl(photoType), this, displayImageOptionsBuilder.build(),
                imageLoadingListener);
    }

    public Photo.Type getOptimalResolution(int reqWidth, int reqHeight) {
        return getOptimalResolution(reqWidth, reqHeight, false);
    }

    /**
     * For square sizes, isOriginal gives square original. A side of 68 or less gives the square
     * thumbnail with power-of-two sampling, a side above maxTextureSize also falls back to the
     * thumbnail, and anything else gives square original. Other sizes go by the texture check and
     * then the shorter side: 720x480 gives SMALL, 200x400 gives THUMBNAIL, and 1080x700 gives
     * ORIGINAL when 1080 fits the texture limit.
     */
    public Photo.Type getOptimalResolution(int reqWidth, int reqHeight, boolean isOriginal) {
        Photo.Type photoType;
        if (reqWidth == reqHeight) {
            if (isOriginal) {
                photoType = Photo.Type.PHOTO_DATA_TYPE_SQUARE_ORIGINAL;
            } else if (reqWidth <= 68) {
                // This changes the builder itself, not just this load, so every later build from
                // this builder uses the same scale type.
                this.displayImageOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
                photoType = Photo.Type.PHOTO_DATA_TYPE_SQUARE_THUMNAIL;
            } else if (reqWidth > CentralRepository.maxTextureSize) {
                photoType = Photo.Type.PHOTO_DATA_TYPE_SQUARE_THUMNAIL;
            } else {
                photoType = Photo.Type.PHOTO_DATA_TYPE_SQUARE_ORIGINAL;
            }
        } else {
            int min = Math.min(reqWidth, reqHeight);
            int max = Math.max(reqWidth, reqHeight);
            if (isOriginal) {
                photoType = Photo.Type.PHOTO_DATA_TYPE_ORIGINAL;
            } else if (max > CentralRepository.maxTextureSize) {
                photoType = Photo.Type.PHOTO_DATA_TYPE_SMALL;
            } else if (min <= 300) {
                photoType = Photo.Type.PHOTO_DATA_TYPE_THUMBNAIL;
            } else if (min <= 612) {
                photoType = Photo.Type.PHOTO_DATA_TYPE_SMALL;
            } else {
                photoType = Photo.Type.PHOTO_DATA_TYPE_ORIGINAL;
            }
        }
        return photoType;
    }

    void drawBorder() {
        Paint paint = new Paint();
        paint.setColor(borderColorResourceId);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setAntiAlias(true);

        // The outline is built from the clip bounds' right and bottom edges, inset by one pixel on
        // every side; in circle mode a 300px corner radius rounds it.
        Rect clipRect = canvas.getClipBounds();
        if (displayerCircle) {
            RectF rectF = new RectF(1, 1, clipRect.right - 1, clipRect.bottom - 1);
            canvas.drawRoundRect(rectF, 300, 300, paint);
        } else {
            Rect rect = new Rect(1, 1, clipRect.right - 1, clipRect.bottom - 1);
            canvas.drawRect(rect, paint);
        }
    }

    public boolean isSquare() {
        return square;
    }

    public void setSquare(boolean square) {
        this.square = square;
    }

    public boolean isDisplayerFadeIn() {
        return displayerFadeIn;
    }

    public void setDisplayerFadeIn(boolean displayerFadeIn) {
        this.displayerFadeIn = displayerFadeIn;
    }

    public boolean isDisplayerCircle() {
        return displayerCircle;
    }

    public void setDisplayerCircle(boolean displayerCircle) {
        this.displayerCircle = displayerCircle;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    @SuppressWarnings("unused")
    public int getBorderColorResourceId() {
        return borderColorResourceId;
    }

    @SuppressLint("WrongCall")
    @SuppressWarnings("unused")
    public void setBorderColorResourceId(int borderColorResourceId) {
        this.borderColorResourceId = borderColorResourceId;
        // invalidate forces a redraw so onDraw paints the border in the new color.
        invalidate();
    }

}
