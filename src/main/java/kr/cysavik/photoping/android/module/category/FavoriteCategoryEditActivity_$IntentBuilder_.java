package kr.cysavik.photoping.android.module.category;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent that launches FavoriteCategoryEditActivity_ with the list type (0 groups,
 * 1 members) and the title.
 */
public class FavoriteCategoryEditActivity_$IntentBuilder_ {

    private Context context_;
    private final Intent intent_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public FavoriteCategoryEditActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context, FavoriteCategoryEditActivity_.class);
    }

    public FavoriteCategoryEditActivity_$IntentBuilder_(Fragment fragment) {
        fragment_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, FavoriteCategoryEditActivity_.class);
    }

    public FavoriteCategoryEditActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, FavoriteCategoryEditActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    public FavoriteCategoryEditActivity_$IntentBuilder_ flags(int flags) {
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

    public FavoriteCategoryEditActivity_$IntentBuilder_ type(int type) {
        intent_.putExtra(FavoriteCategoryEditActivity_.TYPE_EXTRA, type);
        return this;
    }

    public FavoriteCategoryEditActivity_$IntentBuilder_ title(String title) {
        intent_.putExtra(FavoriteCategoryEditActivity_.TITLE_EXTRA, title);
        return this;
    }

}
