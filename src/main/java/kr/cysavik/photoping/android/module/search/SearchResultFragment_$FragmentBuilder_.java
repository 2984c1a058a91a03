package kr.cysavik.photoping.android.module.search;

import android.os.Bundle;

/**
 * Builder for SearchResultFragment_. Obtain it through SearchResultFragment_.builder().
 */
public class SearchResultFragment_$FragmentBuilder_ {

    private Bundle args_ = new Bundle();

    SearchResultFragment_$FragmentBuilder_() {
    }

    public SearchResultFragment build() {
        SearchResultFragment_ searchResultFragment_ = new SearchResultFragment_();
        searchResultFragment_.setArguments(args_);
        return searchResultFragment_;
    }

    public SearchResultFragment_$FragmentBuilder_ keyword(String keyword) {
        args_.putString(SearchResultFragment_.KEYWORD_ARG, keyword);
        return this;
    }

}
