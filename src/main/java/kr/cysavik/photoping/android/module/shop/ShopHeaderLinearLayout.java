/*
 * Fills the header's banner container with one full-width image per banner, and shows or hides
 * that container on the UI thread. Each call to displayShopBanners rebuilds the container.
 * hideShopBanners collapses it until banners are shown again.
 */
package kr.cysavik.photoping.android.module.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.ShopBanner;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Header of the shop list: the shop banners, one under the other; a banner opens its product.
 * Built with the ShopListActivity as its context, which calls it from its background requests.
 */
@EViewGroup(R.layout.view_header_shop)
public class ShopHeaderLinearLayout extends LinearLayout {

    @ViewById
    LinearLayout shopBannerLinearLayout;

    public ShopHeaderLinearLayout(Context context) {
        super(context);
    }

    @UiThread
    public void displayShopBanners(List<ShopBanner> shopBanners) {
        // Clearing first makes a repeat call replace the banners instead of adding to them. An
        // empty list leaves the container visible but empty.
        shopBannerLinearLayout.removeAllViews();
        for (final ShopBanner shopBanner : shopBanners) {
            OptimalResolutionImageView bannerImageView = new OptimalResolutionImageView(getContext());
            // Full width with wrapped height, so each banner's height follows its content.
            bannerImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            shopBannerLinearLayout.addView(bannerImageView);
            bannerImageView.displayFullSize(shopBanner.getPhoto());
            bannerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A banner without a product ignores taps.
                    if (shopBanner.getProduct() != null) {
                        ((ShopListActivity) getContext()).dispatchShopDetailActivity(shopBanner.getProduct());
                    }
                }
            });
        }
        shopBannerLinearLayout.setVisibility(View.VISIBLE);
    }

    @UiThread
    public void hideShopBanners() {
        // GONE rather than INVISIBLE, so the hidden container takes no space in the header.
        shopBannerLinearLayout.setVisibility(View.GONE);
    }
}
