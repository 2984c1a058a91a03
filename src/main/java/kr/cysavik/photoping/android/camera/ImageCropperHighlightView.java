/*
 * Draws a crop frame over an image: a stroked blue outline for the crop area and four translucent
 * black rectangles that shade everything around it. setFullViewSize has to be called before
 * setViewSize, because the shaded rectangles are only computed when the full size is non-zero.
 * setMoveBy then places the frame again using the stored width and height, and the getters expose
 * the current frame bounds for computing the crop.
 */
package kr.cysavik.photoping.android.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ImageCropperHighlightView extends View
{private int fullViewWidth;
  private int fullViewHeight;
  /**
   * Width and height of the crop area as passed to setViewSize, truncated to int; setMoveBy
   * rebuilds the frame from them.
   */
  private int cropRectWidth;
  private int cropRectHeight;
  private RectF upperRect;
  private RectF leftRect;
  private RectF rightRect;
  private RectF bottomRect;
  private RectF centerCropRect;
  private Paint nonCropAreaPaint;
  private Paint centerCropRectPaint;
  /**
   * strokeWidth/2 is integer division and gives 2, the inset applied on each side of the frame.
   */
  private static final int strokeWidth = 4;

  public ImageCropperHighlightView(Context context)
  {
    super(context);
    this.upperRect = new RectF();
    this.leftRect = new RectF();
    this.rightRect = new RectF();
    this.bottomRect = new RectF();
    this.centerCropRect = new RectF();

    this.nonCropAreaPaint = new Paint();
    this.centerCropRectPaint = new Paint();
    init();
  }
  public ImageCropperHighlightView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.upperRect = new RectF();
    this.leftRect = new RectF();
    this.rightRect = new RectF();
    this.bottomRect = new RectF();
    this.centerCropRect = new RectF();

    this.nonCropAreaPaint = new Paint();
    this.centerCropRectPaint = new Paint();

    init();
  }

  private void init() {
    initPaint();
  }

  private void initPaint() {
    this.centerCropRectPaint.setAntiAlias(true);
    this.centerCropRectPaint.setStrokeWidth(strokeWidth);
    this.centerCropRectPaint.setStyle(Paint.Style.STROKE);
    this.centerCropRectPaint.setColor(Color.argb(128, 6, 140, 201));

    this.nonCropAreaPaint.setStyle(Paint.Style.FILL);
    this.nonCropAreaPaint.setColor(Color.argb(128, 0, 0, 0));
  }

  public void setFullViewSize(float right, float bottom)
  {
    this.fullViewWidth = ((int)right);
    this.fullViewHeight = ((int)bottom);
  }

  public void setViewSize(float left, float top, float right, float bottom)
  {
    // Example: left 100 and right 500 give cropRectWidth 400, while the drawn frame runs from 102
    // to 498 after the inset.
    this.cropRectWidth = ((int)(right - left));
    this.cropRectHeight = ((int)(bottom - top));

    // inset by half the stroke so the border is drawn inside the crop area
    this.centerCropRect.set(left+(strokeWidth/2), top+(strokeWidth/2), right-(strokeWidth/2), bottom-(strokeWidth/2));

    // Until setFullViewSize supplies non-zero sizes, the shaded rectangles stay empty and only the
    // frame is drawn.
    if ((this.fullViewWidth != 0) && (this.fullViewHeight != 0)) {
      // The upper and bottom bands span the full width, while the left and right bands only cover
      // the crop's height, so the four pieces cover the outside without overlapping.
      this.upperRect.set(0.0F, 0.0F, this.fullViewWidth, top);
      this.bottomRect.set(0.0F, bottom, this.fullViewWidth, this.fullViewHeight);
      this.leftRect.set(0.0F, top, left, bottom);
      this.rightRect.set(right, top, this.fullViewWidth, bottom);
    }
  }

  public void setMoveBy(float deltaX, float deltaY) {
    // No stroke inset is applied here, and the arguments become the absolute left and top; for
    // example, width 400, height 300 and setMoveBy(50, 20) give a frame from (50, 20) to (450,
    // 320).
    this.centerCropRect.set(deltaX, deltaY, this.cropRectWidth + deltaX, this.cropRectHeight + deltaY);
  }

  public float getLeftSize()
  {
    return this.centerCropRect.left;
  }

  public float getTopSize() {
    return this.centerCropRect.top;
  }

  public float getRightSize() {
    return this.centerCropRect.right;
  }

  public float getBottomSize() {
    return this.centerCropRect.bottom;
  }

  public RectF getRectSize()
  {
    // Returns the field object itself, so later setViewSize or setMoveBy calls change the
    // rectangle the caller holds.
    return this.centerCropRect;
  }

  public int getViewWidth()
  {
    return this.cropRectWidth;
  }

  public int getViewHeight()
  {
    return this.cropRectHeight;
  }

  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // The outline lies inside the crop bounds and the shaded bands lie outside them, so the
    // drawing order does not cause any overlap.
    canvas.drawRect(this.centerCropRect, this.centerCropRectPaint);
    canvas.drawRect(this.leftRect, this.nonCropAreaPaint);
    canvas.drawRect(this.upperRect, this.nonCropAreaPaint);
    canvas.drawRect(this.rightRect, this.nonCropAreaPaint);
    canvas.drawRect(this.bottomRect, this.nonCropAreaPaint);
  }
}
