/*
 * Draws a focus rectangle where the user touches and, when a finger lifts, passes the touch point
 * and view size to a listener. onTouch feeds each event to a TouchManager and records the point
 * while exactly one press is active. It sets show on ACTION_DOWN, and on lift it starts the hide
 * animation and notifies the listener. After every handled event, calcFocusRect places a rectangle
 * one fifth of the view's size, clamped inside the view, and invalidate triggers onDraw. The hide
 * animation chain runs about 900 ms of blinking plus a 600 ms hold, then clears show so the
 * rectangle disappears.
 */
package kr.cysavik.photoping.android.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import kr.cysavik.photoping.android.util.GZLog;

public class FocusTouchProcessView extends View implements View.OnTouchListener {

	interface FocusTouchProcessViewListener {
		/**
		 * The nx and ny values passed by onTouch are raw view pixel coordinates taken from
		 * position, together with the view's width and height.
		 */
		void onFocusTouchRequestToProcess(FocusTouchProcessView view, float nx, float ny, float width, float height);
	}

	/**
	 * The rectangle is drawn only while this is true; ACTION_DOWN sets it and only the end of the
	 * hide animation chain clears it.
	 */
	boolean show;
	private final int strokeWidth = 4;
	private final int strokeInnerWidth = 2;
	private TouchManager touchManager = new TouchManager(1);
	/**
	 * Created lazily on the first calcFocusRect call; its size is fixed then and never recomputed,
	 * even if the view is resized later.
	 */
	private Rect focusRect;
	private int focusRectWidth;
	private int focusRectHeight;

	/**
	 * Holds the point from the last event that had exactly one press, so the lift handler reports
	 * where the finger was just before it rose.
	 */
	private Vector2D position = new Vector2D();

	private FocusTouchProcessViewListener listener;

	public void setListener(FocusTouchProcessViewListener listener) {
		this.listener = listener;
	}

	public FocusTouchProcessView(Context context) {
		super(context);

		setOnTouchListener(this);

		// A 4 px light-gray stroke with the 2 px white stroke drawn over it gives the outline a
		// two-tone edge.
		blackPaint = new Paint();
		blackPaint.setColor(Color.LTGRAY);
		blackPaint.setStyle(Paint.Style.STROKE);
		blackPaint.setStrokeWidth(strokeWidth);

		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStyle(Paint.Style.STROKE);
		whitePaint.setStrokeWidth(strokeInnerWidth);

		greenPaint = new Paint();
		greenPaint.setColor(Color.GREEN);
		greenPaint.setStyle(Paint.Style.STROKE);
		greenPaint.setStrokeWidth(strokeInnerWidth);

		redPaint = new Paint();
		redPaint.setColor(Color.RED);
		redPaint.setStyle(Paint.Style.STROKE);
		redPaint.setStrokeWidth(strokeInnerWidth);
	}

	/**
	 * When false, the rectangle is not drawn and the listener is not called, but touches are still
	 * tracked.
	 */
	public boolean enabled = true;

	public boolean onTouch(View v, MotionEvent event) {
		// Any throwable from the TouchManager makes the handler return false, declining the event
		// with no redraw.
		try {
			touchManager.update(event);
			if (touchManager.getPressCount() == 1) {
				position = touchManager.getPoint(0);
				GZLog.i(String.format("1touch position = %f, %f", position.getX(), position.getY()));
			}
		} catch (Throwable e) {
			return false;
		}

		GZLog.i(String.format("touch event = %d", event.getAction()));
		// ACTION_MASK strips the pointer-index bits, so multi-touch actions match these cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			show = true;
			break;
		case MotionEvent.ACTION_POINTER_UP: // 멀티터치 up 이벤트
		case MotionEvent.ACTION_UP: // 하나 남은 touch의 up 이벤트
			hide();
			if (listener != null && enabled) {
				int width = getWidth();
				int height = getHeight();
				float x = position.getX();
				float y = position.getY();
				listener.onFocusTouchRequestToProcess(this, x, y, width, height);
			}
			break;

		}
		// Runs for every handled event, including moves, so the rectangle follows the finger while
		// it is pressed.
		calcFocusRect();
		invalidate();
		return true;
	}

	public void hide() {
		// Fades alpha from 1.0 to 0.3 over 300 ms; a repeat count of 2 plays it three times, about
		// 900 ms in all.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.3f);
		animation.setDuration(300);
		animation.setRepeatCount(2);
		// Mode 2 is Animation.REVERSE, so the alpha goes down, back up, then down again.
		animation.setRepeatMode(2);
		animation.setStartOffset(0);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				GZLog.d("Animating end");
				// Animating alpha from 1.0 to 1.0 keeps the view opaque and acts as a 600 ms delay
				// before the hide.
				AlphaAnimation animation2 = new AlphaAnimation(1.0f, 1.0f);
				animation2.setDuration(600);
				animation2.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						GZLog.d("Animating2 end");
						show = false;
						FocusTouchProcessView.this.invalidate();
					}
				});
				FocusTouchProcessView.this.startAnimation(animation2);

			}
		});
		startAnimation(animation);

	}

	/**
	 * Example: for a 1000x500 view the rectangle is 200x100, giving a center margin of 102
	 * horizontally and 52 vertically. A touch at (30, 480) is clamped to (102, 448), which yields
	 * left 2, right 202, top 398, bottom 498.
	 */
	public void calcFocusRect() {
		int width = getWidth();
		int height = getHeight();
		if (focusRect == null) {
			focusRect = new Rect();
			focusRectWidth = width / 5;
			focusRectHeight = height / 5;
		}
		// The center may come no closer to an edge than half the rectangle's size plus the inner
		// stroke width, so the stroke stays inside the view.
		float focusRectCenterX = (float) (focusRectWidth / 2 + strokeInnerWidth);
		float focusRectCenterY = (float) (focusRectHeight / 2 + strokeInnerWidth);
		float touchX = position.getX();
		float touchY = position.getY();
		if (!(touchX < focusRectCenterX)) {
			if (touchX > (width - focusRectCenterX)) {
				touchX = width - focusRectCenterX;
			}
		} else {
			touchX = focusRectCenterX;
		}
		if (!(touchY < focusRectCenterY)) {
			if (touchY > (height - focusRectCenterY)) {
				touchY = height - focusRectCenterY;
			}
		} else {
			touchY = focusRectCenterY;
		}
		focusRect.left = (int) (touchX - focusRectWidth / 2);
		focusRect.right = (int) (touchX + focusRectWidth / 2);
		focusRect.top = (int) (touchY - focusRectHeight / 2);
		focusRect.bottom = (int) (touchY + focusRectHeight / 2);
	}

	private Paint blackPaint;
	private Paint whitePaint;
	private Paint greenPaint;
	private Paint redPaint;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (focusRect != null && show && enabled) {
			// The gray stroke goes first so the narrower white stroke sits on top of it.
			canvas.drawRect(focusRect, blackPaint);
			canvas.drawRect(focusRect, whitePaint);
		}
	}
}
