package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent that launches PostImagePreviewActivity_ with the picked file and the chooser's mode.
 */
public class PostImagePreviewActivity_$IntentBuilder_ {

    private Context context_;
    private final Intent intent_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public PostImagePreviewActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context, PostImagePreviewActivity_.class);
    }

    public PostImagePreviewActivity_$IntentBuilder_(Fragment fragment) {
        fragment_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, PostImagePreviewActivity_.class);
    }

    public PostImagePreviewActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, PostImagePreviewActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    public PostImagePreviewActivity_$IntentBuilder_ flags(int flags) {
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

    public PostImagePreviewActivity_$IntentBuilder_ filePath(String filePath) {
        intent_.putExtra(PostImagePreviewActivity_.FILE_PATH_EXTRA, filePath);
        return this;
    }

    public PostImagePreviewActivity_$IntentBuilder_ mode(int mode) {
        intent_.putExtra(PostImagePreviewActivity_.MODE_EXTRA, mode);
        return this;
    }

    public PostImagePreviewActivity_$IntentBuilder_ groupId(long groupId) {
        intent_.putExtra(PostImagePreviewActivity_.GROUP_ID_EXTRA, groupId);
        return this;
    }

    public PostImagePreviewActivity_$IntentBuilder_ postSelected(boolean postSelected) {
        intent_.putExtra(PostImagePreviewActivity_.POST_SELECTED_EXTRA, postSelected);
        return this;
    }

    public PostImagePreviewActivity_$IntentBuilder_ youtubePostSelected(boolean youtubePostSelected) {
        intent_.putExtra(PostImagePreviewActivity_.YOUTUBE_POST_SELECTED_EXTRA, youtubePostSelected);
        return this;
    }

    public PostImagePreviewActivity_$IntentBuilder_ postInformationMessage(String postInformationMessage) {
        intent_.putExtra(PostImagePreviewActivity_.POST_INFORMATION_MESSAGE_EXTRA, postInformationMessage);
        return this;
    }

}
