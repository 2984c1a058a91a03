package kr.cysavik.photoping.android.module.chatnote;

import android.os.Bundle;

import kr.cysavik.photoping.android.model.Idol;

/**
 * Builds a ChatFragment_ with its arguments bundled. The key strings match those read by
 * injectFragmentArguments_.
 */
public class ChatFragment_$FragmentBuilder_ {

    private Bundle args_;

    ChatFragment_$FragmentBuilder_() {
        args_ = new Bundle();
    }

    public ChatFragment build() {
        ChatFragment_ fragment_ = new ChatFragment_();
        // The same bundle instance becomes the fragment's arguments.
        fragment_.setArguments(args_);
        return fragment_;
    }

    public ChatFragment_$FragmentBuilder_ contentId(Long contentId) {
        // A null contentId is stored under the key and later injected as null.
        args_.putSerializable("contentId", contentId);
        return this;
    }

    public ChatFragment_$FragmentBuilder_ idol(Idol idol) {
        args_.putParcelable("idol", idol);
        return this;
    }

}
