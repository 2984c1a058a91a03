package kr.cysavik.photoping.android.module.wiki;

import android.os.Bundle;

import kr.cysavik.photoping.android.model.Idol;

/**
 * Builder for WikiFragment_. Obtain it through WikiFragment_.builder().
 */
public class WikiFragment_$FragmentBuilder_ {

    private Bundle args_ = new Bundle();

    WikiFragment_$FragmentBuilder_() {
    }

    public WikiFragment build() {
        WikiFragment_ wikiFragment_ = new WikiFragment_();
        wikiFragment_.setArguments(args_);
        return wikiFragment_;
    }

    public WikiFragment_$FragmentBuilder_ contentId(long contentId) {
        args_.putLong(WikiFragment_.CONTENT_ID_ARG, contentId);
        return this;
    }

    public WikiFragment_$FragmentBuilder_ idol(Idol idol) {
        args_.putParcelable(WikiFragment_.IDOL_ARG, idol);
        return this;
    }

}
