package kr.cysavik.photoping.android.module.media;

import android.os.Bundle;

import kr.cysavik.photoping.android.model.Comment;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Social;

public class UserListFragment_$FragmentBuilder_ {

    private Bundle args_;

    UserListFragment_$FragmentBuilder_() {
        args_ = new Bundle();
    }

    /**
     * Keys never set on the builder are absent from the Bundle, so the matching fields keep their
     * defaults.
     */
    public UserListFragment build() {
        UserListFragment_ fragment_ = new UserListFragment_();

        fragment_.setArguments(args_);
        return fragment_;
    }

    public UserListFragment_$FragmentBuilder_ social(Social social) {
        // Key must match the one read in injectFragmentArguments_; calling a setter again
        // overwrites the earlier value.
        args_.putParcelable("social", social);
        return this;
    }

    public UserListFragment_$FragmentBuilder_ comment(Comment comment) {
        args_.putParcelable("comment", comment);
        return this;
    }

    public UserListFragment_$FragmentBuilder_ item(Item item) {
        args_.putParcelable("item", item);
        return this;
    }

}
