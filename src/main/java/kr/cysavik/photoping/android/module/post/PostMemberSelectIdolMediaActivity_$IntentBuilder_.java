package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.IdolMember;

/**
 * Builds the intent that launches PostMemberSelectIdolMediaActivity_ with the group and the members
 * already chosen.
 */
public class PostMemberSelectIdolMediaActivity_$IntentBuilder_ {

    private Context context_;
    private final Intent intent_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public PostMemberSelectIdolMediaActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context, PostMemberSelectIdolMediaActivity_.class);
    }

    public PostMemberSelectIdolMediaActivity_$IntentBuilder_(Fragment fragment) {
        fragment_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, PostMemberSelectIdolMediaActivity_.class);
    }

    public PostMemberSelectIdolMediaActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, PostMemberSelectIdolMediaActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    public PostMemberSelectIdolMediaActivity_$IntentBuilder_ flags(int flags) {
        intent_.setFlags(flags);
        return this;
    }

    public void start() {
        context_.startActivity(intent_);
    }

    public void startForResult(int requestCode) {
        if (fragmentSupport_!= null) {
            fragmentSupport_.startActivityForResult(intent_, requestCode);
        } else {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent_, requestCode);
            } else {
                if (context_ instanceof Activity) {
                    ((Activity) context_).startActivityForResult(intent_, requestCode);
                } else {
                    context_.startActivity(intent_);
                }
            }
        }
    }

    public PostMemberSelectIdolMediaActivity_$IntentBuilder_ idolGroup(IdolGroup idolGroup) {
        intent_.putExtra(PostMemberSelectIdolMediaActivity_.IDOL_GROUP_EXTRA, idolGroup);
        return this;
    }

    public PostMemberSelectIdolMediaActivity_$IntentBuilder_ selectedIdolMembersExtra(List<IdolMember> selectedIdolMembersExtra) {
        if (selectedIdolMembersExtra!= null) {
            intent_.putParcelableArrayListExtra(PostMemberSelectIdolMediaActivity_.SELECTED_IDOL_MEMBERS_EXTRA, new ArrayList<IdolMember>(selectedIdolMembersExtra));
        }
        return this;
    }

}
