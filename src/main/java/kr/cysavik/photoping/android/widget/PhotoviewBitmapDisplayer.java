/*
 * Image loader display hook that keeps bitmaps within the GPU texture limit before handing them to
 * the target view.
 */
package kr.cysavik.photoping.android.widget;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import kr.cysavik.photoping.android.util.BitmapUtil;
import kr.cysavik.photoping.android.util.Tuples;
import kr.cysavik.photoping.android.util.Tuples.Tuple2;

/**
 * Halves bitmaps whose width or height exceeds the max texture size until both fit, e.g. 5000x3000
 * with a 4096 limit becomes 2500x1500.
 */
public class PhotoviewBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		try {
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();

			if (bitmapWidth > BitmapUtil.getMaxTextureSize() ||
					bitmapHeight > BitmapUtil.getMaxTextureSize()) {
				Bitmap scaled = halfScaleBitmap(bitmap);
				while (scaled.getWidth() > BitmapUtil.getMaxTextureSize() ||
						scaled.getHeight() > BitmapUtil.getMaxTextureSize()) {
					// halfScaleBitmap returns its input when scaling throws, so getting the same
					// object back means no progress; the loop then stops and sets the current,
					// still oversized bitmap.
					Bitmap next = halfScaleBitmap(scaled);
					if (next == scaled) {
						break;
					}
					scaled = next;
				}
				imageAware.setImageBitmap(scaled);
			} else {
				imageAware.setImageBitmap(bitmap);
			}
		} catch (IllegalStateException e) {
			// On IllegalStateException the stack trace is printed and the view keeps its previous
			// image.
			e.printStackTrace();
		}
	}

	/**
	 * Integer division rounds down, so 4097x3001 becomes 2048x1500; filtering is off, so pixels
	 * are sampled without smoothing.
	 */
	private Bitmap halfScaleBitmap(Bitmap bitmap) {
		Tuple2<Integer, Integer> widthAndHeight =
				Tuples.tuple2(bitmap.getWidth(), bitmap.getHeight());
		try {
			bitmap =
					Bitmap.createScaledBitmap(bitmap, widthAndHeight.getT1() / 2,
							widthAndHeight.getT2() / 2, false);
		} catch (Exception e) {
			// scaling failed; the original bitmap is returned
		}

		return bitmap;

	}

}
