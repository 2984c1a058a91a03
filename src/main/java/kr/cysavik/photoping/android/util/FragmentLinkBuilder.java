/*
 * Collects a target fragment, optional arguments and a FragmentStackManager, then hands the
 * fragment to one of the manager's tab stacks. Each setter returns the builder, so calls can be
 * chained. Each link call first attaches any collected Bundle to the fragment, passes the fragment
 * on, and then nulls every field. The fragment and the manager must therefore be set again before
 * another link call.
 */
package kr.cysavik.photoping.android.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FragmentLinkBuilder {

    private FragmentStackManager fragmentStackManager;
    private Fragment targetFragment;
    private Bundle args;

    private FragmentLinkBuilder() {}

    public static FragmentLinkBuilder getInstance() {
        return new FragmentLinkBuilder();
    }

    public FragmentLinkBuilder args(Bundle args) {
        this.args = args;
        return this;
    }

    /**
     * Creates the Bundle on first use, so putString works without a prior args call. A later args
     * call replaces everything put so far.
     */
    public FragmentLinkBuilder putString(String key, String value) {

        if (null == args)
            args = new Bundle();

        args.putString(key, value);
        return this;
    }

    public FragmentLinkBuilder fragmentStackManager(FragmentStackManager fragmentStackManager) {
        this.fragmentStackManager = fragmentStackManager;
        return this;
    }

    public FragmentLinkBuilder fragment(Fragment fragment){
        this.targetFragment = fragment;
        return this;
    }

    /**
     * setBundle runs before the manager shows the fragment, so the arguments are already in place
     * when the fragment is attached.
     */
    public void linkToLinkStack() {
        setBundle();
        fragmentStackManager.linkToLinkStack(targetFragment);
        clear();
    }

    private void setBundle(){
        if ( null != args)
            targetFragment.setArguments(args);
    }

    public void linkToMainStack() {
        setBundle();

        fragmentStackManager.linkToMainStack(targetFragment);
        clear();
    }

    public void linkToFeedStack() {
        setBundle();

        fragmentStackManager.linkToFeedStack(targetFragment);
        clear();
    }

    /**
     * Despite the method name, this routes the fragment to the PROFILE tab stack.
     */
    public void linkToSearchStack() {
        setBundle();

        fragmentStackManager.linkToProfileStack(targetFragment);
        clear();
    }

    public void linkToPopularStack() {
        setBundle();

        fragmentStackManager.linkToPopularStack(targetFragment);
        clear();
    }

    private void clear() {
        args = null;
        targetFragment = null;
        fragmentStackManager = null;
    }
}
