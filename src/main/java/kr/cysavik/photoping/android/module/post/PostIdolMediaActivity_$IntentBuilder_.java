package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import kr.cysavik.photoping.android.model.Item;

/**
 * The builder fills an Intent for PostIdolMediaActivity_. Its extra names must match the
 * activity's key constants, or injectExtras_ skips them.
 */
public class PostIdolMediaActivity_$IntentBuilder_ {

    private Fragment fragment;
    private Context context;
    private final Intent intent;
    private android.support.v4.app.Fragment fragmentSupport;

    public PostIdolMediaActivity_$IntentBuilder_(Context context) {
        this.context = context;
        intent = new Intent(context, PostIdolMediaActivity_.class);
    }

    public PostIdolMediaActivity_$IntentBuilder_(Fragment fragment) {
        this.fragment = fragment;
        // The fragment must already be attached, because its activity supplies the context for the
        // Intent.
        context = fragment.getActivity();
        intent = new Intent(context, PostIdolMediaActivity_.class);
    }

    public PostIdolMediaActivity_$IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
        this.fragmentSupport = fragmentSupport;
        context = fragmentSupport.getActivity();
        intent = new Intent(context, PostIdolMediaActivity_.class);
    }

    /**
     * The returned Intent is the builder's live instance, so later builder calls still change it.
     */
    public Intent get() {
        return intent;
    }

    /**
     * setFlags replaces any flags set earlier rather than adding to them.
     */
    public PostIdolMediaActivity_$IntentBuilder_ flags(int flags) {
        intent.setFlags(flags);
        return this;
    }

    public void start() {
        context.startActivity(intent);
    }

    public void startForResult(int requestCode) {
        // A support fragment wins over a plain fragment, which wins over an Activity context, so
        // the result goes to whichever started the request.
        if (fragmentSupport!= null) {
            fragmentSupport.startActivityForResult(intent, requestCode);
        } else {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    // A context that is not an Activity cannot receive a result, so the request
                    // code is dropped here.
                    context.startActivity(intent);
                }
            }
        }
    }

    public PostIdolMediaActivity_$IntentBuilder_ filePath(String filePath) {
        intent.putExtra("filePath", filePath);
        return this;
    }

    public PostIdolMediaActivity_$IntentBuilder_ howdy(boolean howdy) {
        intent.putExtra("howdy", howdy);
        return this;
    }

    public PostIdolMediaActivity_$IntentBuilder_ groupId(long groupId) {
        intent.putExtra("groupId", groupId);
        return this;
    }

    public PostIdolMediaActivity_$IntentBuilder_ vote(boolean vote) {
        intent.putExtra("vote", vote);
        return this;
    }

    public PostIdolMediaActivity_$IntentBuilder_ thumbnailUrl(String thumbnailUrl) {
        intent.putExtra("thumbnailUrl", thumbnailUrl);
        return this;
    }

    public PostIdolMediaActivity_$IntentBuilder_ youtubeUrl(String youtubeUrl) {
        intent.putExtra("youtubeUrl", youtubeUrl);
        return this;
    }

    public PostIdolMediaActivity_$IntentBuilder_ item(Item item) {
        intent.putExtra("item", item);
        return this;
    }

}
