/*
 * Renders each row of the user recommendation list: the user's photo, nickname and description,
 * plus a follow toggle. Taps on the toggle go to the owning UserRecommendActivity, which sends the
 * request in the background and then swaps the button's image and tag on the UI thread. The click
 * listener reads that tag to choose between follow and unfollow, so the image methods and this
 * listener must stay in step.
 */
package kr.cysavik.photoping.android.module.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.FollowUser;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

class FollowListAdapter extends GenericBaseAdapter<FollowUser> {

    /**
     * The owning screen, which sends the follow and unfollow requests and sets the toggle image
     * and tag for every row.
     */
    final UserRecommendActivity activity;

    public FollowListAdapter(final UserRecommendActivity activity, final LayoutInflater inflater) {
        super(inflater);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FollowUser followUser = getItem(position);
        final User user = followUser.getUser();

        // A fresh cell is inflated on each call, so every row's views and click listener are built
        // anew rather than taken from convertView.
        convertView = inflater.inflate(R.layout.user_list_cell, parent, false);
        OptimalResolutionImageView photo = (OptimalResolutionImageView) convertView.findViewById(R.id.photo);
        TextView tv = (TextView) convertView.findViewById(R.id.content);
        TextView descriptionTv = (TextView) convertView.findViewById(R.id.content_description);

        ImageButton followButton = (ImageButton) convertView.findViewById(R.id.follow_button);
        if (user.getId() == CentralRepository.account.getId()) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (centralRepository.isLoggedIn()) {
                    final FollowUser followUser = getItem(position);
                    // The tag holds the drawable id last applied by changeFollowedImage or
                    // changeUnFollowedImage. A tag of btn_follow means the row shows following, so
                    // a tap unfollows; btn_unfollow means the reverse. Any other tag value makes
                    // the tap do nothing.
                    if ((Integer) v.getTag() == R.drawable.btn_follow) {
                        //팔로잉. 이미지 변경해주고. 백그라운드에서 호출
                        activity.requestUnFollow(followUser, (ImageButton) v);
                    } else if ((Integer) v.getTag() == R.drawable.btn_unfollow) {
                        //언팔로잉. 이미지 변경해주고. 백그라운드에서 호출
                        activity.requestFollow(followUser, (ImageButton) v);
                    }
                } else {
                    // Without a login no request is sent and the login popup opens instead.
                    LoginPopupActivity_.intent(getActivity()).start();
                }
            }
        });

        //기존 follow 여부 체크
        if (followUser.getFollow().isFollowing()) {
            // The first image and tag come from the follow state set by requestCheckFollows.
            // getFollow() is read without a null check, so every row needs that entry set before
            // it is shown.
            activity.changeFollowedImage(followButton);
        } else {
            activity.changeUnFollowedImage(followButton);
        }

        photo.display(user.getPhoto(), 80, 80);
        tv.setText(user.getNickname());
        descriptionTv.setText(user.getDesc());
        return convertView;
    }

    @Override
    protected View getFooterView() {
        return null;
    }

}
