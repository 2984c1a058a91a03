package kr.cysavik.photoping.android.module.main;

import android.os.Bundle;

public class MainFragment_$FragmentBuilder_ {

    private Bundle args_ = new Bundle();

    MainFragment_$FragmentBuilder_() {
    }

    public MainFragment build() {
        MainFragment_ fragment_ = new MainFragment_();
        // Every fragment built by one builder gets the same args_ bundle.
        fragment_.setArguments(args_);
        return fragment_;
    }

}
