/*
 * Shows an idol's profile image and name at the top of the wiki list and starts the wiki writing
 * screen for that idol. The idol, language code and owning fragment come in through the
 * constructor. The image and name views are bound by the subclass and filled in init.
 * setLanguageCode changes the language that a later write will use.
 */
package kr.cysavik.photoping.android.module.wiki;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Header of the wiki link list: the idol and the button that writes a wiki entry in the language
 * the list shows.
 */
@EViewGroup(R.layout.view_header_wiki)
public class WikiHeaderLinearLayout extends LinearLayout {

    @ViewById
    OptimalResolutionImageView wikiHeaderProfileImageView;
    @ViewById
    TextView wikiHeaderNameTextView;

    @Bean
    CentralRepository centralRepository;

    /**
     * Must be non-null by the time init runs, since init reads its image and name.
     */
    Idol idol;
    /**
     * Passed unchanged to the writing screen's intent, so null is forwarded as null.
     */
    Integer languageCode;
    WikiFragment wikiFragment;

    public WikiHeaderLinearLayout(Context context, Idol idol, Integer languageCode, WikiFragment wikiFragment) {
        super(context);
        this.idol = idol;
        this.languageCode = languageCode;
        this.wikiFragment = wikiFragment;
    }

    @AfterViews
    void init() {
        // Asks the image view to load the profile image at 120 by 120.
        wikiHeaderProfileImageView.display(idol.getProfileImage(), 120, 120);
        wikiHeaderNameTextView.setText(idol.getName());
    }

    /**
     * Only changes what the next write click sends; the header itself is not redrawn.
     */
    public void setLanguageCode(Integer languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * Writing needs a login and a verified email.
     */
    @Click
    void wikiHeaderWriteButton() {
        if (!centralRepository.isLoggedIn()) {
            LoginPopupActivity_.intent(getContext()).start();
            return;
        }
        wikiFragment.requestCheckEmailVerified(new BaseFragment.ExecuteListener() {
            @Override
            public void execute() {
                // The intent is built from the fragment rather than the view's context, and starts
                // only after the email check calls back.
                PostWikiActivity_.intent(wikiFragment).idol(idol).languageCode(languageCode).start();
            }
        });
    }
}
