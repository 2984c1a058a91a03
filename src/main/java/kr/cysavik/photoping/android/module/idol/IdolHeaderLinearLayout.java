/*
 * Idol page header that shows the idol's picture, name and favourite count and shows or hides new
 * marks for the wiki, social and chat entries. Tapping the wiki button opens the wiki fragment on
 * the current stack. The stack manager and Idol arrive through the constructor. init and
 * wikiButton use them only after IdolHeaderLinearLayout_ has bound the views.
 */
package kr.cysavik.photoping.android.module.idol;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.module.wiki.WikiFragment_;
import kr.cysavik.photoping.android.util.FragmentStackManager;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Header of an idol page: picture, name, favourite count, the wiki link and a copy of the tab
 * buttons (IdolFragment sets their listeners).
 */
@EViewGroup(R.layout.view_header_idol)
public class IdolHeaderLinearLayout extends LinearLayout {

    @ViewById(R.id.idolHeaderProfileImageView)
    OptimalResolutionImageView profileImageView;
    @ViewById(R.id.idolHeaderNameTextView)
    TextView nameTextView;
    @ViewById(R.id.idolHeaderFavoriteCountTextView)
    TextView favoriteCountTextView;
    @ViewById(R.id.idolHeaderWikiNewMarkImageView)
    ImageView wikiNewMarkImageView;
    @ViewById(R.id.idolHeaderMediaButton)
    Button mediaButton;
    @ViewById(R.id.idolHeaderSocialButton)
    Button socialButton;
    @ViewById(R.id.idolHeaderMembersButton)
    Button membersButton;
    @ViewById(R.id.idolHeaderChatButton)
    Button chatButton;
    @ViewById(R.id.idolHeaderSocialNewMarkImageView)
    ImageView socialNewMarkImageView;
    @ViewById(R.id.idolHeaderChatNewMarkImageView)
    ImageView chatNewMarkImageView;

    @Bean
    CentralRepository centralRepository;

    /**
     * Supplied by the caller rather than taken from the root activity, so the wiki opens on the
     * stack that was passed in.
     */
    FragmentStackManager fragmentStackManager;
    /**
     * Must be non-null, because init, updateFavoriteCount and the wiki click all call its getters
     * directly.
     */
    Idol idol;

    public IdolHeaderLinearLayout(Context context, FragmentStackManager fragmentStackManager, Idol idol) {
        super(context);
        this.fragmentStackManager = fragmentStackManager;
        this.idol = idol;
    }

    @AfterViews
    void init() {
        profileImageView.display(idol.getProfileImage(), 180, 180);
        nameTextView.setText(idol.getName());
        // Shows 0 favourites until a real count arrives. The same call also sets the wiki mark for
        // the first time.
        updateFavoriteCount(0);
    }

    /**
     * IdolFragment calls this after each load (also from its background thread), which also stores
     * the recent wiki id, so the wiki mark is checked again here.
     */
    @UiThread
    public void updateFavoriteCount(int favoriteCount) {
        // The count is formatted with the idol_header_favorite_count string resource. The wiki
        // mark is then shown or hidden from the repository's answer for this idol's content id, so
        // it reflects the state at each update.
        favoriteCountTextView.setText(getContext().getString(R.string.idol_header_favorite_count, favoriteCount));
        if (centralRepository.isExistNewWiki(idol.getContentId())) {
            wikiNewMarkImageView.setVisibility(View.VISIBLE);
        } else {
            wikiNewMarkImageView.setVisibility(View.GONE);
        }
    }

    public void showSocialNewMarkImageView() {
        socialNewMarkImageView.setVisibility(View.VISIBLE);
    }

    public void hideSocialNewMarkImageView() {
        socialNewMarkImageView.setVisibility(View.GONE);
    }

    public void showChatNewMarkImageView() {
        chatNewMarkImageView.setVisibility(View.VISIBLE);
    }

    public void hideChatNewMarkImageView() {
        chatNewMarkImageView.setVisibility(View.GONE);
    }

    @Click(R.id.idolHeaderWikiButton)
    void wikiButton() {
        // Records the wiki as read for this content id before hiding the mark. The wiki then opens
        // with both the idol and its content id.
        centralRepository.readExistWiki(idol.getContentId());
        wikiNewMarkImageView.setVisibility(View.GONE);
        fragmentStackManager.linkToCurrentStack(WikiFragment_.builder().idol(idol).contentId(idol.getContentId()).build());
    }
}
