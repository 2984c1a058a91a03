/*
 * Builds and refreshes the header of a user profile screen: cover photo, avatar, name, level or
 * staff badge, counts, favorite group logos, and buttons for follow, messages and a megaphone
 * screen. The five-argument constructor supplies the user, the detail, the host fragment and the
 * fragment stack. AndroidAnnotations then injects the repository and REST clients and runs
 * afterInejct, binds the views, and runs init. init lays out the cover, fills the fields, attaches
 * the owner-only cover menu and draws the logos. updateInfo redraws the user-dependent fields and
 * is reused by update and after a cover deletion. Network calls run in @Background methods, and
 * the view changes they trigger go through @UiThread methods.
 */
package kr.cysavik.photoping.android.module.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.io.SimpleInternalStorage;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.Resource;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.model.UserDetail;
import kr.cysavik.photoping.android.model.UserIdolGroupStat;
import kr.cysavik.photoping.android.module.ApiType;
import kr.cysavik.photoping.android.module.account.AccountRestClient;
import kr.cysavik.photoping.android.module.chatnote.MessageFragment_;
import kr.cysavik.photoping.android.module.chatnote.MessageListFragment_;
import kr.cysavik.photoping.android.module.list.MediaStaggeredListFragment_;
import kr.cysavik.photoping.android.module.megaphone.MegaphoneActivity_;
import kr.cysavik.photoping.android.module.popup.EmailVerifyPopupActivity_;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.util.FragmentStackManager;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.QueryStringBuilder;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * AndroidAnnotations generates a subclass of this view group that performs the injection and view
 * binding, so the annotated fields are filled only on instances of that subclass.
 */
@EViewGroup(2130903175)
public class ProfileHeaderLinearLayout extends LinearLayout {

	/**
	 * Shared app state used for login checks, the is-me test, favorite group lookup and the
	 * new-message flag.
	 */
	@Bean
	CentralRepository centralRepository;

	/**
	 * profileRestClient gets the common error handler in afterInejct when a fragment is present;
	 * accountRestClient is used only for the cover deletion.
	 */
	@RestService
	ProfileRestClient profileRestClient;
	@RestService
	AccountRestClient accountRestClient;

    /**
     * Profile being shown. Both are replaced by update and by the cover-delete response, and
     * updateInfo reads them on each redraw. init dereferences both, so they must be non-null by
     * the time views are bound.
     */
    User user;
    UserDetail userDetail;

	/**
	 * afterInejct reads context without a null check, so the header must be built through the
	 * five-argument constructor, which is the only one that sets these fields.
	 */
	Context context;
	Fragment fragment;
    FragmentStackManager fragmentStackManager;
	boolean init;
	/**
	 * Recomputed from the screen width on each updateLogos call.
	 */
	int maximumLogoCount;

    /**
     * Labels for the cover menu, filled in afterInejct. Their order must match the switch cases in
     * setListeners: 0 is album, 1 is camera, 2 is delete.
     */
    String[] coverImageContextMenu = new String[3];

	//xml
	@ViewById FrameLayout coverFrameLayout;
	@ViewById RelativeLayout profileFavoriteStarRelativeLayout;
	@ViewById ImageButton profileFollowImageButton;
	@ViewById Button megaphoneButton;
	@ViewById OptimalResolutionImageView profileOptimalResolutionImageView;
	@ViewById TextView profileNameTextView;
	@ViewById TextView profileDescriptionTextView;
	@ViewById TextView profileLevelTextView;
	@ViewById TextView profileAdminTextView;
	@ViewById RelativeLayout adminSignRelativeLayout;
	@ViewById TextView profileUploadedCountTextView;
	@ViewById TextView profileFollowerCountTextView;
	@ViewById TextView profileFollowingCountTextView;
	@ViewById LinearLayout profileAddStarPhotosLinearLayout;
	@ViewById LinearLayout profileFavoriteStarLogoLinearLayout;
	@ViewById ImageView profileFavoriteStarLogoEtcImageView;
	@ViewById ImageButton profileFavoriteStarNextImageButton;
	@ViewById TextView profileAddFavoriteStarsTextView;
	@ViewById ImageView profileMessageNewImageButton;
	@ViewById OptimalResolutionImageView coverPhotoOptimalResolutionImageView;

	public ProfileHeaderLinearLayout(Context context) {
		super(context);
	}

	public ProfileHeaderLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProfileHeaderLinearLayout(Context context, User user, UserDetail userDetail, Fragment fragment, FragmentStackManager fragmentStackManager) {
		super(context);

        this.user = user;
		this.context = context;
		this.fragment = fragment;
    	this.userDetail = userDetail;
        this.fragmentStackManager = fragmentStackManager;
	}

	@AfterInject
	void afterInejct() {
		// Without a fragment, no error handler is installed on profileRestClient.
		if(fragment != null) {
			profileRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(fragment.getActivity()));
		}

        coverImageContextMenu[0] = context.getString(2131231432);
        coverImageContextMenu[1] = context.getString(2131231431);
        coverImageContextMenu[2] = context.getString(2131231430);
	}

	@AfterViews
	void init() {

		setCoverFrameLayout();
		updateInfo();
		setListeners();
		updateLogos(centralRepository.getFavoriteIdolGroups(getFavoriteIdolGroupIds()));

        checkProfileMessageNewImageButton();
	}

	void setCoverFrameLayout() {
		LayoutParams layoutParams = (LinearLayout.LayoutParams)coverFrameLayout.getLayoutParams();

		// Scales a 720 by 300 design to the device width. On a 1080-pixel-wide device, rate is
		// 1.5, which gives 1080 by 450, so the cover keeps a 12:5 ratio on any screen.
		float rate = CentralRepository.getDeviceWidth() / 720.0f;

		layoutParams.width = (int)(rate * 720.0f);
		layoutParams.height = (int)(rate * 300.0f);
		coverFrameLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Shows the new-message mark only when an unread message exists and the profile is the
	 * viewer's own; otherwise the mark is removed from the layout.
	 */
	@UiThread public void checkProfileMessageNewImageButton() {
		if (centralRepository.isExistNewMessage() && centralRepository.isMe(userDetail.getId())) {
			profileMessageNewImageButton.setVisibility(View.VISIBLE);
		} else {
			profileMessageNewImageButton.setVisibility(View.GONE);
		}
	}

    /**
     * Only the owner gets the cover menu; on other profiles this method sets no listener on the
     * cover.
     */
    private void setListeners() {
        if(centralRepository.isMe(user.getId())) {
            coverPhotoOptimalResolutionImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context).setTitle(2131231433).setItems(coverImageContextMenu, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch(which) {
                                case 0:
                                    //앨범선택
                                    if (PhotopingUtil.createAlbumActionIntent() != null) {
                                        // Request code 100 delivers the picked image to the host
                                        // fragment's onActivityResult.
                                        fragment.startActivityForResult(PhotopingUtil.createAlbumActionIntent(), 100);
                                    }
                                    break;
                                case 1:
                                    //사진촬영
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera writes to one fixed file name, so each capture
                                    // replaces the previous one. The fragment receives request
                                    // code 101 and must read the image from this path.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SimpleInternalStorage.EXTERNAL_DIRECTORY + "/" + "camera_take_file.png")));

                                    fragment.startActivityForResult(intent, 101);
                                    break;
                                case 2:
                                    //삭제
                                    requestDeleteCoverPhoto();
                                    break;
                            }
                        }
                    }).show();
                }
            });
        }
    }

	@Background
	void requestDeleteCoverPhoto() {
        UserDetail.PostCoverPhoto postCoverPhoto = new UserDetail.PostCoverPhoto();
        // The request carries only the delete flag; QueryStringBuilder turns the object into the
        // form fields sent to the cover update call.
        postCoverPhoto.setPhotoDelete("yes");

        Response response = accountRestClient.updateCoverPhoto(QueryStringBuilder.buildMultiValueMap(postCoverPhoto));
        // The response replaces both profile objects, so the following redraw shows the server's
        // state rather than the local one.
        this.user = response.getUser();
        this.userDetail = response.getUserDetail();

        updateInfo();
	}

	/**
	 * Collects the group ids whose stat has a nonzero favorite value, in the order
	 * getIdolGroupStats returns them. It returns an empty list when no stat is marked.
	 */
	public ArrayList<Long> getFavoriteIdolGroupIds() {
		ArrayList<Long> favoriteIdolGroupIds = new ArrayList<>();

		for (UserIdolGroupStat idolGroupStat : userDetail.getIdolGroupStats()) {
			if (idolGroupStat.getFavorite() != 0) {
				favoriteIdolGroupIds.add(idolGroupStat.getGroupId());
			}
		}

		return favoriteIdolGroupIds;
	}

	/**
	 * Redraws fields only; the favorite logos and the cover menu are not rebuilt here.
	 */
	public void update(User user, UserDetail userDetail) {
		this.user = user;
        this.userDetail = userDetail;

		updateInfo();
	}

	/**
	 * Runs on the UI thread, so calls from background methods are safe to make. A null cover photo
	 * clears the current image.
	 */
	@UiThread
	void updateInfo() {

        if(userDetail.getCoverPhoto() != null) {
			coverPhotoOptimalResolutionImageView.displayMatchDevice(userDetail.getCoverPhoto(), 300);
        } else {
			coverPhotoOptimalResolutionImageView.setImageDrawable(null);
        }

        // The viewer's own profile hides the follow button and shows the megaphone. Other profiles
        // get the follow button, whose image and tag encode the current follow state.
        if (centralRepository.isMe(user.getId())) {
			profileFollowImageButton.setVisibility(View.GONE);
			megaphoneButton.setVisibility(View.VISIBLE);
		} else {
			megaphoneButton.setVisibility(View.GONE);

			if (userDetail.isFollowing()) {
				changeFollowedImage(profileFollowImageButton);
			} else {
				changeUnFollowedImage(profileFollowImageButton);
			}
			profileFollowImageButton.setVisibility(View.VISIBLE);
		}


        profileNameTextView.setText(user.getNickname());
		
		//admin check
		if(user.isStaff()) {
			// Staff profiles swap the level and favorite area for the admin badge. The non-staff
			// branch never sets profileAddStarPhotosLinearLayout visible, so once hidden it stays
			// hidden.
			adminSignRelativeLayout.setVisibility(VISIBLE);
			profileAdminTextView.setVisibility(VISIBLE);
			profileLevelTextView.setVisibility(GONE);
			profileFavoriteStarRelativeLayout.setVisibility(GONE);
			profileAddStarPhotosLinearLayout.setVisibility(GONE);
		} else {
			adminSignRelativeLayout.setVisibility(GONE);
			profileAdminTextView.setVisibility(GONE);
			profileLevelTextView.setVisibility(VISIBLE);
            // Heart points are shown as the level; appending an empty string turns the number into
            // text.
            profileLevelTextView.setText(user.getHeartPoint() + "");
            profileFavoriteStarRelativeLayout.setVisibility(VISIBLE);
		}

        if(user.getPhoto() != null) {
            profileOptimalResolutionImageView.display(user.getPhoto(), 144, 144);
            // A new listener replaces the old one on every updateInfo call. It reads the user
            // field at click time, so it uses whatever user was set last.
            profileOptimalResolutionImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(centralRepository.isMe(user.getId())) {
                        //profile edit
                        fragment.startActivityForResult(ProfileEditActivity_.intent(context).user(user).get(), 1011);
                    } else {
                        //detail
                        PhotopingUtil.dispatchIdolMediaDetailActivity(context, user.getPhoto(), true, true);
                    }
                }
            });
        } else {
            // Without a photo, only the owner's click does anything (it opens the editor with
            // request code 1011); clicks on other profiles are ignored.
            profileOptimalResolutionImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(centralRepository.isMe(user.getId())) {
                        //profile edit
                        fragment.startActivityForResult(ProfileEditActivity_.intent(context).user(user).get(), 1011);
                    }
                }
            });
        }

        // Null and empty descriptions both hide the text view.
        if(user.getDesc() != null && !user.getDesc().isEmpty()) {
            profileDescriptionTextView.setText(user.getDesc());
            profileDescriptionTextView.setVisibility(VISIBLE);
        } else {
            profileDescriptionTextView.setVisibility(GONE);
        }


        profileUploadedCountTextView.setText(userDetail.getUploadedItemCount() + "");
		profileFollowerCountTextView.setText(userDetail.getFollowerCount() + "");
		profileFollowingCountTextView.setText(userDetail.getFolloweeCount() + "");


        // After each redraw, the static root activity, when present, is told to refresh its
        // categories.
        if (CentralRepository.rootFragmentActivity != null) {
            CentralRepository.rootFragmentActivity.categoryUpdate();
        }
	}

	@UiThread
	void updateLogos(List<Idol> favoriteIdols) {
		//width 계산
		//get resource dimension, convert to pixel
		int bodyLeftMargin = getResources().getDimensionPixelSize(2131165455);
		int logoItemDefaultWidth = getResources().getDimensionPixelSize(2131165331);
		// Integer division gives how many logos fit. With a 1080-pixel screen, a 40-pixel margin
		// and 100-pixel items, (1080 - 40) / 100 = 10 logos.
		maximumLogoCount = (CentralRepository.getDeviceWidth() - bodyLeftMargin) / logoItemDefaultWidth;
		
		if(favoriteIdols.size() > 0) {
			profileFavoriteStarLogoLinearLayout.setVisibility(View.VISIBLE);
			profileAddFavoriteStarsTextView.setVisibility(View.GONE);
			profileFavoriteStarNextImageButton.setVisibility(View.VISIBLE);
			
			// INVISIBLE rather than GONE keeps the marker's space reserved when every logo fits.
			if(favoriteIdols.size() > maximumLogoCount) {
				profileFavoriteStarLogoEtcImageView.setVisibility(View.VISIBLE);
			} else {
				profileFavoriteStarLogoEtcImageView.setVisibility(View.INVISIBLE);
			}
			
			for (int i = 0; i < favoriteIdols.size(); i++) {
				if (i >= maximumLogoCount) {
					break;
				}

                // Each element must be an IdolGroup at runtime, or this cast throws
                // ClassCastException.
                Resource idolImage = ((IdolGroup) favoriteIdols.get(i)).getProfileImage();

                OptimalResolutionImageView idolLogoImageView = new OptimalResolutionImageView(getContext());
				// The view is added before its layout params are changed, because addView gives it
				// the LinearLayout params that the next lines resize and cast.
				profileFavoriteStarLogoLinearLayout.addView(idolLogoImageView);

				idolLogoImageView.getLayoutParams().width = getResources().getDimensionPixelSize(2131165271);
				idolLogoImageView.getLayoutParams().height = getResources().getDimensionPixelSize(2131165271);

				((LayoutParams)idolLogoImageView.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(2131165271);
				idolLogoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				idolLogoImageView.setDisplayerCircle(true);
				idolLogoImageView.setSquare(true);

				idolLogoImageView.display(idolImage, 60, 60);
			}
		} else {
			// With no favorites, a prompt replaces the next button; the logo row and the marker
			// keep whatever visibility they had.
			profileAddFavoriteStarsTextView.setVisibility(View.VISIBLE);
			profileFavoriteStarNextImageButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The REST call runs off the UI thread. The image and tag change only if the call returns
	 * without throwing.
	 */
	@Background public void requestFollow(long userId, ImageButton imageButton) {
		profileRestClient.follow(userId);

        changeFollowedImage(imageButton);
	}
	
	@Background public void requestUnFollow(long userId, ImageButton imageButton) {
		profileRestClient.unFollow(userId);
		
		changeUnFollowedImage(imageButton);
	}

	/**
	 * The tag stores the same value as the image, so the click handler can read the follow state
	 * from the button itself.
	 */
	@UiThread public void changeFollowedImage(ImageButton imageButton) {
        imageButton.setImageResource(2130837571);
        imageButton.setTag(2130837571);
	}

	@UiThread public void changeUnFollowedImage(ImageButton imageButton) {
        imageButton.setImageResource(2130837570);
        imageButton.setTag(2130837570);
	}

	@Click void profileFollowImageButton() {
		if(centralRepository.isLoggedIn()) {
            // A tag equal to the followed image means this click unfollows. The popup is shown at
            // once, without waiting for the background request.
            if((Integer)profileFollowImageButton.getTag() == 2130837571) { //follow
                requestUnFollow(user.getId(), profileFollowImageButton);
                PhotopingUtil.showUnFollowPopup(context);
            } else if((Integer)profileFollowImageButton.getTag() == 2130837570) { //un follow
                requestFollow(user.getId(), profileFollowImageButton);
                PhotopingUtil.showFollowPopup(context);
			}
		} else {
			LoginPopupActivity_.intent(context).start();
		}
	}
	
	/**
	 * On the viewer's own profile, this opens the conversation list and clears the new-message
	 * state in the repository, in this header and in the root activity. On any other profile, it
	 * opens a one-to-one conversation with this user.
	 */
	@UiThread void dispatchMessageFragment() {

        //내 profile에서 눌렀을 경우
        if(centralRepository.isMe(userDetail.getId())) {
            //친구들과의 수다
            fragmentStackManager.linkToCurrentStack(MessageListFragment_.builder().build());
            centralRepository.readExistMessage();

            //New Notice Image Hide
            profileMessageNewImageButton.setVisibility(View.GONE);
            if(CentralRepository.rootFragmentActivity != null) {
                CentralRepository.rootFragmentActivity.hideProfileNewMarkImageView();
            }

        } else {
            //1:1과의 수다
            fragmentStackManager.linkToCurrentStack(MessageFragment_.builder().userId(userDetail.getId()).otherUser(user).build());
        }
	}

	@UiThread
	protected void showEmailVerifyPopup() {
		EmailVerifyPopupActivity_.intent(getContext()).start();
	}
	
	/**
	 * Both message buttons share this handler. Messaging needs a login and a verified email; if
	 * either is missing, the matching popup opens instead.
	 */
	@Click({R.id.profileMessageImageButton, R.id.profileMessageNewImageButton}) void linkToChatListFragment() {
		if(centralRepository.isLoggedIn()) {
			if(CentralRepository.account.isEmailVerified()) {
				dispatchMessageFragment();
			} else {
				/**
				 * 친구와의 수다, 1:1 채팅 모두 막음
				 */
				showEmailVerifyPopup();
			}
		} else {
			LoginPopupActivity_.intent(context).start();
		}
	}
	
	/**
	 * The follower and following lists use the same fragment, told apart by the follower flag, and
	 * both need a login.
	 */
	@Click void profileFollowerRelativeLayout() {
		if(centralRepository.isLoggedIn()) {
            FollowListFragment followListFragment = FollowListFragment_.builder().userId(user.getId()).follower(true).build();
            fragmentStackManager.linkToCurrentStack(followListFragment);
        } else {
			LoginPopupActivity_.intent(context).start();
		}
	}
	
	@Click void profileFollowingRelativeLayout() {
		if(centralRepository.isLoggedIn()) {
            FollowListFragment followListFragment = FollowListFragment_.builder().userId(user.getId()).follower(false).build();
            fragmentStackManager.linkToCurrentStack(followListFragment);
		} else {
			LoginPopupActivity_.intent(context).start();
		}
	}
	
	/**
	 * The uploaded-items list opens without a login check, showing this user's uploads.
	 */
	@Click void profileUploadedRelativeLayout() {
        fragmentStackManager.linkToCurrentStack(MediaStaggeredListFragment_.builder()
                        .title(getContext().getString(2131231424))
                        .userId(user.getId())
                        .apiType(ApiType.UPLOADED_ITEM)
                        .build());
    }

    /**
     * Hides the add-star photos area from outside; no code in this class ever shows it again.
     */
    public void hideProfileAddStarPhotosRelativeLayout() {
        profileAddStarPhotosLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Reachable only on the viewer's own profile, since updateInfo hides this button for everyone
     * else.
     */
    @Click void megaphoneButton() {
        MegaphoneActivity_.intent(context).start();
    }
}
