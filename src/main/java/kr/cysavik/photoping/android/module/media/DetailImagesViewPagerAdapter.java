/*
 * Supplies the pages of the activity's image pager and reads its data straight from the owning
 * activity's fields, so the adapter keeps no copy of its own. The page count and each page's image
 * URL come from the first of items, social and photoUrls that is set. Each page inflates a layout
 * and starts an uncached image load through the shared ImageLoader. Video or gif entries get a
 * badge. The activity's shared loading progress bar is shown when a page is built and hidden by
 * the load callbacks. When the activity's single flag is set, every page reports as changed, so a
 * data-set change rebuilds them all.
 */
package kr.cysavik.photoping.android.module.media;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.util.DisplayImageOptionsBuilder;
import kr.cysavik.photoping.android.util.PhotopingUtil;

import uk.co.senab.photoview.PhotoView;

class DetailImagesViewPagerAdapter extends PagerAdapter {

    private ImageLoader loader = ImageLoader.getInstance();
    private DisplayImageOptions detailImageDisplayImageOptions;

    final IdolMediaDetailActivity activity;

    public DetailImagesViewPagerAdapter(IdolMediaDetailActivity idolMediaDetailActivity) {
        activity = idolMediaDetailActivity;
        // Memory and disk caching are both off for these loads, so the loader keeps no copy of a
        // detail image after it is delivered.
        detailImageDisplayImageOptions = DisplayImageOptionsBuilder.getInstance()
                .cacheInMemory(false).cacheOnDisc(false).build();
    }

    @Override
    public int getCount() {
        // Priority is items, then a social post counting as exactly one page, then photoUrls. At
        // least one of the three must be set, because the last branch reads photoUrls without a
        // null check.
        return (activity.items != null) ? activity.items.size() : (activity.social != null) ? 1 : activity.photoUrls.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = activity.inflater.inflate(R.layout.activity_idol_media_detail_image, null);
        final PhotoView imageView = (PhotoView) view.findViewById(R.id.imageView);
        final ImageView type = (ImageView) view.findViewById(R.id.type);
        final TextView text = (TextView) view.findViewById(R.id.text);

        // Item and social URLs pick a size from getOptimalResolution using the photo's width and
        // height. The social branch ignores position because it only ever has page 0. Plain photo
        // URLs are used as given.
        String url = (activity.items != null) ? activity.items.get(position).getPhoto().getUrl(PhotopingUtil.getOptimalResolution(activity.items.get(position).getPhoto().getWidth(), activity.items.get(position).getPhoto().getHeight()))
                : (activity.social != null) ? activity.social.getPhoto().getUrl(PhotopingUtil.getOptimalResolution(activity.social.getPhoto().getWidth(), activity.social.getPhoto().getHeight()))
                : activity.photoUrls.get(position);

        // One progress bar is shared by all pages. Whichever page finishes, fails or is cancelled hides it.
        activity.loadingProgressBar.setVisibility(View.VISIBLE);
        // loadImage is not bound to a view, so the listener places the bitmap on the PhotoView
        // itself once decoding finishes.
        loader.loadImage(url, detailImageDisplayImageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // A disabled PhotoView gets no bitmap, and this callback then leaves the progress
                // bar as it is.
                if (imageView.isEnabled()) {
                    try {
                        imageView.setImageBitmap(bitmap);
                        activity.loadingProgressBar.setVisibility(View.GONE);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                activity.loadingProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                activity.loadingProgressBar.setVisibility(View.GONE);
            }
        });
        // Items use the badge type of the page's own item. Otherwise the single activity.item
        // applies to every page. With neither set, resourceType stays null and the badge and text
        // keep the layout's visibility.
        String resourceType = null;
        if (activity.items != null) {
            resourceType = activity.items.get(position).getResourceType();
        } else if (activity.item != null) {
            resourceType = activity.item.getResourceType();
        }
        if (resourceType != null) {
            // "youtube" shows video_dot and "gif" shows gif_dot, each with the text; any other
            // type hides both.
            if ("youtube".equals(resourceType)) {
                type.setImageResource(R.drawable.video_dot);
                type.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
            } else if ("gif".equals(resourceType)) {
                type.setImageResource(R.drawable.gif_dot);
                type.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
            } else {
                type.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
            }
        }

        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The returned view doubles as the page key, which isViewFromObject matches by identity
        // and destroyItem removes.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged;
        // the default keeps existing pages in place.
        return activity.single ? (POSITION_NONE) : super.getItemPosition(object);
    }
}
