package kr.cysavik.photoping.android.module.wiki;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import kr.cysavik.photoping.android.model.Idol;

/**
 * Fluent builder that launches PostWikiActivity_ with its idol and languageCode extras.
 */
public class PostWikiActivity_$IntentBuilder_ {

    private final Intent intent;
    private Fragment fragment;
    private Context context;
    private android.support.v4.app.Fragment fragmentSupport;

    public PostWikiActivity_$IntentBuilder_(Context context) {
        this.context = context;
        intent = new Intent(context, PostWikiActivity_.class);
    }

    public PostWikiActivity_$IntentBuilder_(Fragment fragment) {
        this.fragment = fragment;
        // The fragment must be attached, because its activity is the context for both the intent
        // and start().
        context = fragment.getActivity();
        intent = new Intent(context, PostWikiActivity_.class);
    }

    public PostWikiActivity_$IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
        this.fragmentSupport = fragmentSupport;
        context = fragmentSupport.getActivity();
        intent = new Intent(context, PostWikiActivity_.class);
    }

    public Intent get() {
        return intent;
    }

    public PostWikiActivity_$IntentBuilder_ flags(int flags) {
        // setFlags replaces any flags set earlier rather than adding to them.
        intent.setFlags(flags);
        return this;
    }

    public void start() {
        context.startActivity(intent);
    }

    public void startForResult(int requestCode) {
        // Tries the support fragment first, then the framework fragment, so the result reaches
        // that fragment's onActivityResult.
        if (fragmentSupport!= null) {
            fragmentSupport.startActivityForResult(intent, requestCode);
        } else {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    // A non-Activity context cannot receive a result, so the activity is started
                    // plainly and requestCode is dropped.
                    context.startActivity(intent);
                }
            }
        }
    }

    public PostWikiActivity_$IntentBuilder_ idol(Idol idol) {
        intent.putExtra(PostWikiActivity_.IDOL_EXTRA, idol);
        return this;
    }

    public PostWikiActivity_$IntentBuilder_ languageCode(Integer languageCode) {
        intent.putExtra(PostWikiActivity_.LANGUAGE_CODE_EXTRA, languageCode);
        return this;
    }

}
