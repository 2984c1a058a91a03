package kr.cysavik.photoping.android.module.profile;

import android.os.Bundle;

/**
 * Builder for ProfileFragment_. Obtain it through ProfileFragment_.builder().
 */
public class ProfileFragment_$FragmentBuilder_ {

    private Bundle args_ = new Bundle();

    ProfileFragment_$FragmentBuilder_() {
    }

    public ProfileFragment build() {
        ProfileFragment_ profileFragment_ = new ProfileFragment_();
        profileFragment_.setArguments(args_);
        return profileFragment_;
    }

    public ProfileFragment_$FragmentBuilder_ userId(long userId) {
        args_.putLong(ProfileFragment_.USER_ID_ARG, userId);
        return this;
    }

}
