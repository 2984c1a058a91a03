package kr.cysavik.photoping.android.module.media;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Social;
import kr.cysavik.photoping.android.module.ApiType;

/**
 * Builds the Intent for IdolMediaDetailActivity_ and puts extras under the same keys that
 * injectExtras_ reads.
 */
public class IdolMediaDetailActivity_$IntentBuilder_
{

    private Context context_;
    private android.support.v4.app.Fragment fragmentSupport_;
    private Fragment fragment_;
    private final Intent intent_;

    public IdolMediaDetailActivity_$IntentBuilder_(Context context)
    {
        context_ = context;
        intent_ = new Intent(context, IdolMediaDetailActivity_.class);
    }

    public IdolMediaDetailActivity_$IntentBuilder_(Fragment fragment)
    {
        fragment_ = fragment;
        // The context is whatever getActivity() returns when the builder is made.
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, IdolMediaDetailActivity_.class);
    }

    public IdolMediaDetailActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment)
    {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, IdolMediaDetailActivity_.class);
    }

    public Intent get() {
        // Returns the live Intent, so later builder calls still change it.
        return intent_;
    }

    public IdolMediaDetailActivity_$IntentBuilder_ flags(int flags) {
        // setFlags replaces all flags already set; it does not add to them.
        intent_.setFlags(flags);
        return this;
    }

    public void start() {
        context_.startActivity(intent_);
    }

    public void startForResult(int requestCode) {
        // A fragment source gets priority so the result reaches that fragment's onActivityResult.
        if (fragmentSupport_!= null) {
            fragmentSupport_.startActivityForResult(intent_, requestCode);
        } else {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent_, requestCode);
            } else {
                if (context_ instanceof Activity) {
                    ((Activity) context_).startActivityForResult(intent_, requestCode);
                } else {
                    // A non-Activity context cannot get a result back, so requestCode is ignored
                    // here.
                    context_.startActivity(intent_);
                }
            }
        }
    }

    public IdolMediaDetailActivity_$IntentBuilder_ photoUrls(List<String> photoUrls) {
        // The list must be Serializable, or this cast throws ClassCastException.
        intent_.putExtra(IdolMediaDetailActivity_.PHOTO_URLS_EXTRA, ((Serializable) photoUrls));
        return this;
    }

    public IdolMediaDetailActivity_$IntentBuilder_ idolGroupId(long idolGroupId) {
        intent_.putExtra(IdolMediaDetailActivity_.IDOL_GROUP_ID_EXTRA, idolGroupId);
        return this;
    }

    public IdolMediaDetailActivity_$IntentBuilder_ userId(long userId) {
        intent_.putExtra(IdolMediaDetailActivity_.USER_ID_EXTRA, userId);
        return this;
    }

    public IdolMediaDetailActivity_$IntentBuilder_ keyword(String keyword) {
        intent_.putExtra(IdolMediaDetailActivity_.KEYWORD_EXTRA, keyword);
        return this;
    }

    public IdolMediaDetailActivity_$IntentBuilder_ social(Social social) {
        intent_.putExtra(IdolMediaDetailActivity_.SOCIAL_EXTRA, social);
        return this;
    }

    public IdolMediaDetailActivity_$IntentBuilder_ currentPage(int currentPage) {
        intent_.putExtra(IdolMediaDetailActivity_.CURRENT_PAGE_EXTRA, currentPage);
        return this;
    }

    public IdolMediaDetailActivity_$IntentBuilder_ searchInfoId(long searchInfoId) {
        intent_.putExtra(IdolMediaDetailActivity_.SEARCH_INFO_ID_EXTRA, searchInfoId);
        return this;
    }

    public IdolMediaDetailActivity_$IntentBuilder_ name(String name) {
        intent_.putExtra(IdolMediaDetailActivity_.NAME_EXTRA, name);
        return this;
    }

    public IdolMediaDetailActivity_$IntentBuilder_ listNextRequestKey(String listNextRequestKey) {
        intent_.putExtra(IdolMediaDetailActivity_.LIST_NEXT_REQUEST_KEY_EXTRA, listNextRequestKey);
        return this;
    }

    public IdolMediaDetailActivity_$IntentBuilder_ single(boolean single) {
        intent_.putExtra(IdolMediaDetailActivity_.SINGLE_EXTRA, single);
        return this;
    }

    public IdolMediaDetailActivity_$IntentBuilder_ item(Item item) {
        intent_.putExtra(IdolMediaDetailActivity_.ITEM_EXTRA, item);
        return this;
    }

    public IdolMediaDetailActivity_$IntentBuilder_ apiType(ApiType apiType) {
        intent_.putExtra(IdolMediaDetailActivity_.API_TYPE_EXTRA, apiType);
        return this;
    }

    public IdolMediaDetailActivity_$IntentBuilder_ saveOnly(boolean saveOnly) {
        intent_.putExtra(IdolMediaDetailActivity_.SAVE_ONLY_EXTRA, saveOnly);
        return this;
    }

    public IdolMediaDetailActivity_$IntentBuilder_ desc(String desc) {
        intent_.putExtra(IdolMediaDetailActivity_.DESC_EXTRA, desc);
        return this;
    }

    public IdolMediaDetailActivity_$IntentBuilder_ photoCaptions(List<String> photoCaptions) {
        intent_.putExtra(IdolMediaDetailActivity_.PHOTO_CAPTIONS_EXTRA, ((Serializable) photoCaptions));
        return this;
    }

    public IdolMediaDetailActivity_$IntentBuilder_ items(ArrayList<Item> items) {
        intent_.putExtra(IdolMediaDetailActivity_.ITEMS_EXTRA, items);
        return this;
    }

}
