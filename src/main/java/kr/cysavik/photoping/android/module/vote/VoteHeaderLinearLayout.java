/*
 * Header view for one vote. Once its views are bound, it fills the cover image, name, description,
 * like count and writer nickname from the IdolGroup, and fetches the user's like state. Network
 * calls run in background methods and pass their result to UI-thread methods. likeRequestRunning,
 * set on click and cleared in updateLikeButton, keeps the heart button from starting a second like
 * or unlike request while one runs. Tapping the nickname pushes the writer's profile onto the
 * fragment stack, and tapping the heart without a login opens the login popup instead.
 */
package kr.cysavik.photoping.android.module.vote;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.Like;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.module.profile.ProfileFragment_;
import kr.cysavik.photoping.android.util.FragmentStackManager;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EViewGroup(R.layout.view_vote_header)
public class VoteHeaderLinearLayout extends LinearLayout {
    @ViewById
    TextView voteGroupNameTextView;
    @ViewById
    TextView voteDescriptionTextView;
    @ViewById
    TextView voteCountTextView;
    @ViewById
    ImageButton voteImageButton;
    @ViewById
    TextView voteUserNicknameTextView;
    @ViewById
    OptimalResolutionImageView voteCoverOptimalResolutionImageView;

    @RestService
    VoteRestClient voteRestClient;
    @Bean
    CentralRepository centralRepository;

    Context context;
    /**
     * Latest like state taken from a response; it is null until one arrives, and the click handler
     * ignores taps while it is null.
     */
    Like like;
    boolean likeRequestRunning;
    IdolGroup vote;
    FragmentStackManager fragmentStackManager;

    public VoteHeaderLinearLayout(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets context, vote and fragmentStackManager. Callers of the
     * one-argument form must supply vote through setVote before init runs, because updateHeader
     * and the like requests read it.
     */
    public VoteHeaderLinearLayout(Context context, IdolGroup vote, FragmentStackManager fragmentStackManager) {
        this(context);
        this.context = context;
        this.vote = vote;
        this.fragmentStackManager = fragmentStackManager;
    }

    public void setVote(IdolGroup vote) {
        this.vote = vote;
    }

    @AfterViews
    void init() {
        requestGetLike();
        updateHeader();
    }

    @UiThread
    void updateHeader() {
        voteCoverOptimalResolutionImageView.displayMatchDevice(vote.getUserCoverPhoto(), 220);
        voteGroupNameTextView.setText(vote.getName());
        voteDescriptionTextView.setText(vote.getDesc());
        voteCountTextView.setText(vote.getLikeCount() + "");
        voteUserNicknameTextView.setText(vote.getWriter().getNickname());
    }

    @Click
    void voteUserNicknameTextView() {
        this.fragmentStackManager.linkToCurrentStack(ProfileFragment_.builder().userId(vote.getWriter().getId()).build());
    }

    @Background
    void requestGetLike() {
        // getLike runs on a background thread; its like, possibly null, goes to updateLikeButton,
        // which also clears likeRequestRunning.
        Response response = voteRestClient.getLike(vote.getId());
        updateLikeButton(response.getLike());
    }

    @Background
    void requestPostLike() {
        Response response = voteRestClient.postLike(vote.getId());
        // The local count is raised by one after the call returns, without reading a count from
        // the response; for example, 41 becomes 42 and updateLikeButton then shows 42.
        vote.setLikeCount(vote.getLikeCount()+1);
        updateLikeButton(response.getLike());
    }

    @Background
    void requestDeleteLike() {
        Response response = voteRestClient.deleteLike(vote.getId());
        vote.setLikeCount(vote.getLikeCount()-1);
        updateLikeButton(response.getLike());
    }

    @UiThread
    void updateLikeButton(Like like) {
        // Cleared before the null check so a response without a like still re-enables the button;
        // with a null like, the icon and count stay as they were.
        likeRequestRunning = false;
        if(like!=null) {
            this.like = like;
            if(this.like.isLiked()) {
                voteImageButton.setBackgroundResource(R.drawable.icon_heart_select);
            } else {
                voteImageButton.setBackgroundResource(R.drawable.icon_heart_nonselect);
            }
            voteCountTextView.setText(vote.getLikeCount() + "");
        }
    }

    @Click
    void voteImageButton() {
        if (centralRepository.isLoggedIn()) {
            // Does nothing until a like has arrived from an earlier response, or while a request runs.
            if(this.like == null || likeRequestRunning) {
                return;
            }
            likeRequestRunning = true;
            // The current state picks the opposite action: liked sends a delete and not liked
            // sends a post; either way the background call ends in updateLikeButton.
            if(this.like.isLiked()) {
                requestDeleteLike();
            } else {
                requestPostLike();
            }
        } else {
            LoginPopupActivity_.intent(context).start();
        }
    }
}
