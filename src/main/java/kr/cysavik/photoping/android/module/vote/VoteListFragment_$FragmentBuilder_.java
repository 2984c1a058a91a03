package kr.cysavik.photoping.android.module.vote;

import android.os.Bundle;

public class VoteListFragment_$FragmentBuilder_ {
    private Bundle args_;

    VoteListFragment_$FragmentBuilder_() {
        args_ = new Bundle();
    }

    public VoteListFragment build() {
        VoteListFragment_ fragment_ = new VoteListFragment_();
        fragment_.setArguments(args_);
        return fragment_;
    }
}
