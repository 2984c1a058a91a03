package kr.cysavik.photoping.android.module.profile;

import android.os.Bundle;

/**
 * Builder for the fragment. Obtain it through FollowListFragment_.builder(); the constructor is
 * package-private.
 */
public class FollowListFragment_$FragmentBuilder_ {

    /**
     * Each setter stores one key here, and build() passes the Bundle to setArguments.
     */
    private Bundle args_ = new Bundle();

    FollowListFragment_$FragmentBuilder_() {
    }

    public FollowListFragment build() {
        FollowListFragment_ followListFragment_ = new FollowListFragment_();
        followListFragment_.setArguments(args_);
        return followListFragment_;
    }

    public FollowListFragment_$FragmentBuilder_ follower(boolean _follower) {
        args_.putBoolean(FollowListFragment_.FOLLOWER_ARG, _follower);
        return this;
    }

    public FollowListFragment_$FragmentBuilder_ userId(long _userId) {
        args_.putLong(FollowListFragment_.USER_ID_ARG, _userId);
        return this;
    }

}
