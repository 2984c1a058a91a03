package kr.cysavik.photoping.android.module.feed;

import android.os.Bundle;

public class FeedFragment_$FragmentBuilder_ {

    private Bundle args_;

    FeedFragment_$FragmentBuilder_() {
        args_ = new Bundle();
    }

    /**
     * The returned object is always this subclass, so the injection and threading above apply.
     */
    public FeedFragment build() {
        FeedFragment_ fragment_ = new FeedFragment_();
        // Arguments are never null, even when the builder sets nothing.
        fragment_.setArguments(args_);
        return fragment_;
    }

}
