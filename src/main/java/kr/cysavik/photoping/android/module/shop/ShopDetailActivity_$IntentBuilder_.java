package kr.cysavik.photoping.android.module.shop;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import kr.cysavik.photoping.android.model.Product;

/**
 * Builds the intent that launches ShopDetailActivity_ with the product and the premium item's price.
 */
public class ShopDetailActivity_$IntentBuilder_ {

    private Context context_;
    private final Intent intent_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public ShopDetailActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context, ShopDetailActivity_.class);
    }

    public ShopDetailActivity_$IntentBuilder_(Fragment fragment) {
        fragment_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, ShopDetailActivity_.class);
    }

    public ShopDetailActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, ShopDetailActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    public ShopDetailActivity_$IntentBuilder_ flags(int flags) {
        intent_.setFlags(flags);
        return this;
    }

    public void start() {
        context_.startActivity(intent_);
    }

    public void startForResult(int requestCode) {
        if (fragmentSupport_!= null) {
            fragmentSupport_.startActivityForResult(intent_, requestCode);
        } else {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent_, requestCode);
            } else {
                if (context_ instanceof Activity) {
                    ((Activity) context_).startActivityForResult(intent_, requestCode);
                } else {
                    context_.startActivity(intent_);
                }
            }
        }
    }

    public ShopDetailActivity_$IntentBuilder_ product(Product product) {
        intent_.putExtra(ShopDetailActivity_.PRODUCT_EXTRA, product);
        return this;
    }

    public ShopDetailActivity_$IntentBuilder_ premiumItemPrice(String premiumItemPrice) {
        intent_.putExtra(ShopDetailActivity_.PREMIUM_ITEM_PRICE_EXTRA, premiumItemPrice);
        return this;
    }

}
