/*
 * Builds the header of a single media item's screen: the writer, the content, the title, a rank
 * badge, the description, a like heart with its count, and rows of member and tag buttons. The
 * full constructor stores the item and its list context. The generated subclass then injects the
 * REST client and repository, sets the error handler, binds the views and calls init. Like state
 * lives in the shared fields like and likeCount: the heart click changes the count at once, and
 * background requests replace like and refresh the heart on the UI thread. Clicks either push
 * fragments through fragmentStackManager or start activities through the owning fragment, so
 * results come back to it.
 */
package kr.cysavik.photoping.android.module.media;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.io.SimpleDownloadListener;
import kr.cysavik.photoping.android.io.SimpleDownload_;
import kr.cysavik.photoping.android.io.StoreImageLoader;
import kr.cysavik.photoping.android.model.IdolMember;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Like;
import kr.cysavik.photoping.android.model.Nameplate;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.Tag;
import kr.cysavik.photoping.android.module.ApiType;
import kr.cysavik.photoping.android.module.idol.IdolFragment_;
import kr.cysavik.photoping.android.module.list.MediaStaggeredListFragment_;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.module.share.SharePopupActivity_;
import kr.cysavik.photoping.android.util.FragmentStackManager;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.TimeUtils;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.YoutubeFragment;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@EViewGroup(2130903169)
public class IdolMediaHeaderLinearLayout extends LinearLayout {

    @ViewById
    FrameLayout youtubeFrameLayout;

    @ViewById
    GifImageView contentGifImageView;
    @ViewById
    OptimalResolutionImageView contentOptimalResoultionImageView;
    @ViewById
    RelativeLayout nameplateRelativeLayout;
    @ViewById
    TextView idolMediaTitleTextView;
    @ViewById
    RelativeLayout idolMediaPopularSelectedRelativeLayout;
    @ViewById
    TextView idolMediaPopularSelectedDateTextView;
    @ViewById
    ImageView idolMediaPopularSelectedImageView;
    @ViewById
    ImageView idolMediaHeartImageView;
    @ViewById
    TextView idolMediaHeartCountTextView;
    @ViewById
    TextView idolMediaDescription;
    @ViewById
    OptimalResolutionImageView writerOptimalResolutionImageView;
    @ViewById
    TextView writerNickname;
    @ViewById
    TextView writerDescription;
    @ViewById
    LinearLayout idolMediaTagLinearLayout;

    Context context;
    /**
     * The item on display; updateView replaces it. Most methods dereference it without a null
     * check.
     */
    Item item;
    /**
     * The surrounding list, forwarded to the detail activity. The cast means callers must pass an
     * ArrayList or null.
     */
    ArrayList<Item> items;
    String listNextRequestKey;
    /**
     * The server's like record for the item. It stays null until a like request returns, and the
     * heart click does nothing while it is null.
     */
    Like like;
    /**
     * Local like count: seeded from the item, changed on the heart click before the server
     * answers, and shown by the refresh.
     */
    int likeCount;
    IdolMediaFragment fragment;
    FragmentStackManager fragmentStackManager;
    ApiType apiType;
    /**
     * userId, searchInfoId and keyword are only forwarded, unchanged, to the detail activity.
     */
    long userId;
    long searchInfoId;
    String keyword;
    StoreImageLoader storeImageLoader;
    YoutubeFragment youtubeFragment;

    @RestService
    IdolMediaRestClient idolMediaRestClient;

    @Bean
    CentralRepository centralRepository;

    /**
     * Leaves item and the other state unset; init reads item, so the full constructor is the one
     * that supplies what init needs.
     */
    public IdolMediaHeaderLinearLayout(Context context) {
        super(context);
    }

    /**
     * Views are not bound yet at this point, so the constructor only stores state.
     */
    public IdolMediaHeaderLinearLayout(final Context context, IdolMediaFragment fragment, FragmentStackManager fragmentStackManager, ApiType apiType, Item item, List<Item> items, String listNextRequestKey, long userId, long searchInfoId, String keyword) {
        this(context);
        this.context = context;
        this.apiType = apiType;
        this.fragment = fragment;
        this.fragmentStackManager = fragmentStackManager;
        this.item = item;
        this.items = (ArrayList<Item>) items;
        this.listNextRequestKey = listNextRequestKey;
        this.userId = userId;
        this.searchInfoId = searchInfoId;
        this.keyword = keyword;

        storeImageLoader = new StoreImageLoader();

    }

    @AfterInject
    void afterInject() {
        // Runs after the REST client is injected and before the views exist. The cast needs
        // context to be an Activity.
        idolMediaRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance((Activity) context));
    }

    @AfterViews
    void init() {
        // The count is seeded before the like request because that request refreshes the display
        // from likeCount.
        likeCount = item.getLikeCount();
        setView();
        setIdolMediaTags();
        requestCheckLike();
    }

    /**
     * Reuses this header for another item by rerunning the same three steps as init(), with the
     * old item's tags removed first.
     */
    @UiThread
    void updateView(Item item, List<Item> items, String listNextRequestKey) {

        this.item = item;
        this.items = (ArrayList<Item>) items;
        this.listNextRequestKey = listNextRequestKey;
        // Resetting from the new item discards any change a heart click made to the previous
        // item's count.
        likeCount = item.getLikeCount();
        setView();
        idolMediaTagLinearLayout.removeAllViews();
        setIdolMediaTags();
        requestCheckLike();
    }

    @UiThread
    void setView() {
        /* writer */
        writerOptimalResolutionImageView.display(item.getWriter().getPhoto(), 80, 80);
        writerNickname.setText(item.getWriter().getNickname());
        writerDescription.setText(item.getWriter().getDesc());

        /* gif youtube */
        if ("youtube".equals(item.getResourceType())) {
            // Exactly one content view is visible per item. "youtube" hands the URL to the shared
            // player, "gif" downloads and decodes, and any other type, null included, shows the
            // photo; calling equals on the literal keeps a null type from throwing.
            contentOptimalResoultionImageView.setVisibility(GONE);
            contentGifImageView.setVisibility(GONE);
            youtubeFrameLayout.setVisibility(VISIBLE);
            showYoutube(item.getResourceUrl());
        } else if ("gif".equals(item.getResourceType())) {
            contentOptimalResoultionImageView.setVisibility(GONE);
            contentGifImageView.setVisibility(VISIBLE);
            youtubeFrameLayout.setVisibility(GONE);
            setGifView();
        } else {
            contentOptimalResoultionImageView.setVisibility(VISIBLE);
            contentGifImageView.setVisibility(GONE);
            youtubeFrameLayout.setVisibility(GONE);
            contentOptimalResoultionImageView.displayFullSize(item.getPhoto());
        }

        /* title & nameplate */
        idolMediaTitleTextView.setText(item.getName());

        Nameplate namePlate = item.getNamePlateInfo();
        // The nameplate background is drawn only when the resource URL lacks "@"; otherwise the
        // layout keeps whatever background it already had.
        if (!namePlate.getResource().getUrl().contains("@")) {
            storeImageLoader.displayBackground(context, namePlate.getResource(), nameplateRelativeLayout);
        }

        // Text and shadow colors are applied whether or not the background was drawn.
        idolMediaTitleTextView.setTextColor(namePlate.getTextColor());
        idolMediaTitleTextView.setShadowLayer(1.0f, 1.0f, 1.0f, namePlate.getShadowColor());

        /* rank */
        int rankHistory = item.getRankHistory();
        // The badge shows only for ranks 1 to 3, so 0 or, for example, 4 hides it. A negative rank
        // goes to the else branch and matches no case, so the date shows and the image keeps its
        // previous resource.
        if (rankHistory == 0 || 3 < rankHistory) {
            idolMediaPopularSelectedRelativeLayout.setVisibility(GONE);
        } else {
            idolMediaPopularSelectedRelativeLayout.setVisibility(VISIBLE);
            idolMediaPopularSelectedDateTextView.setText(TimeUtils.getInstance().getIdolMediaRankFormat(item.getRankDate()));
            switch (rankHistory) {
                case 1:
                    idolMediaPopularSelectedImageView.setImageResource(2130837720);
                    break;
                case 2:
                    idolMediaPopularSelectedImageView.setImageResource(2130837721);
                    break;
                case 3:
                    idolMediaPopularSelectedImageView.setImageResource(2130837722);
                    break;
            }
        }

        idolMediaDescription.setText(item.getDesc());
    }

    /**
     * When the shared player is null nothing plays, and the frame made visible by setView stays
     * empty.
     */
    void showYoutube(String url) {
        youtubeFragment = PhotopingUtil.getYoutubeFragment();
        if (youtubeFragment != null) youtubeFragment.play(url);
    }

    void setGifView() {

        // Dividing by 720 and multiplying by 720 gives back the device width. For example, 1080 /
        // 720f = 1.5 and 1.5 * 720 = 1080; with a photo ratio of 1.25 the height is 1350.
        int width = (int) (CentralRepository.getDeviceWidth() / (float) 720 * 720);
        int height = (int) (width * item.getPhoto().getRatio());

        contentGifImageView.setLayoutParams(new LayoutParams(width, height));

        // On error the GIF view stays visible and empty. On completion the bytes are decoded, and
        // any decode failure, NoSuchMethodError included, swaps in the full-size photo instead.
        SimpleDownload_.getInstance_(context).download(item.getResourceUrl(), "giftmpfile.gif", false, new SimpleDownloadListener() {
            @Override
            public void onError() {

            }

            @Override
            public void onComplete(byte[] bytes) {
                try {
                    GifDrawable gifFromBytes = new GifDrawable(bytes);
                    showGif(gifFromBytes);
                } catch (Exception | NoSuchMethodError e) {
                    contentOptimalResoultionImageView.setVisibility(VISIBLE);
                    contentGifImageView.setVisibility(GONE);
                    youtubeFrameLayout.setVisibility(GONE);
                    contentOptimalResoultionImageView.displayFullSize(item.getPhoto());
                }
            }
        });
    }

    /**
     * The decoded GIF is set as the background on the UI thread; failures here are swallowed,
     * which leaves the view blank.
     */
    @UiThread
    void showGif(GifDrawable gifFromBytes) {
        try {
            contentGifImageView.setBackgroundDrawable(gifFromBytes);
        } catch (Exception | NoSuchMethodError e) {

        }
    }

    /**
     * Runs off the UI thread, which is why the logged-out branch posts its text update.
     */
    @Background
    void requestCheckLike() {
        if (!centralRepository.isLoggedIn()) {
            // A logged-out user sees the item's own server count; the heart image is not changed,
            // and like stays null, so the heart click shows the login popup.
            final String count = "x" + item.getLikeCount();
            // Views are only touched on the UI thread.
            idolMediaHeartCountTextView.post(new Runnable() {
                @Override
                public void run() {
                    idolMediaHeartCountTextView.setText(count);
                }
            });
        } else {
            // When the response or its like is null, the heart and count are left as the layout
            // set them.
            Response response = idolMediaRestClient.getLike(item.getId());
            if (response != null && response.getLike() != null) {
                like = response.getLike();
                GZLog.d("likeItem status : %s , likeItem targetid : %d ", response.getLike().getStatus(), response.getLike().getTargetId());
                refreshIdolMediaHeartImageAndLikeCount(likeCount);
            }
        }
    }

    @Click
    void idolMediaHeartCountImageView() {

        // Opens the list of users who liked the item, but only when the local count is positive.
        if (likeCount > 0) {
            UserListFragment userListFragment = UserListFragment_.builder().item(item).build();
            fragmentStackManager.linkToCurrentStack(userListFragment);
        }
    }

    @Click
    void writerRelativeLayout() {
        PhotopingUtil.dispatchProfileFragment(item.getWriter().getId(), fragmentStackManager);
    }

    @Click
    void idolMediaHeartImageView() {
        // Logged in with like still null, because the check has not returned or has failed, the
        // click does nothing. Otherwise it toggles: for example, liked with 5 starts the unlike
        // request, sets likeCount to 4 and shows the popup. By the time the network call returns,
        // the refresh reads 4.
        if (centralRepository != null && centralRepository.isLoggedIn()) {
            if (like != null)
                if (like.isLiked()) {
                    requestUnlike();
                    likeCount--;
                    PhotopingUtil.showUnLikePopup(context);
                } else {
                    requestLike();
                    likeCount++;
                    PhotopingUtil.showLikePopup(context);
                }

        } else {
            LoginPopupActivity_.intent(context).start();
        }

    }

    @Background
    void requestLike() {
        // Replacing like with the server's record makes the next click toggle from the server's
        // status. On failure, like and the heart are unchanged even though likeCount has already
        // moved.
        Response response = idolMediaRestClient.postLike(item.getId());
        if (response != null && response.getLike() != null) {
            like = response.getLike();
            GZLog.d("likeItem status : %s , likeItem targetid : %d ", response.getLike().getStatus(), response.getLike().getTargetId());
            refreshIdolMediaHeartImageAndLikeCount(likeCount);
        }
    }

    @Background
    void requestUnlike() {
        // Same flow as requestLike, using the delete call.
        Response response = idolMediaRestClient.deleteLike(item.getId());
        if (response != null && response.getLike() != null) {
            like = response.getLike();
            GZLog.d("likeItem status : %s , likeItem targetid : %d ", response.getLike().getStatus(), response.getLike().getTargetId());
            refreshIdolMediaHeartImageAndLikeCount(likeCount);
        }
    }


    @UiThread
    void refreshIdolMediaHeartImageAndLikeCount(int likeCount) {
        // The parameter shadows the field; the heart drawable follows like's status, so like must
        // be non-null, which every caller ensures before calling.
        if (like.isLiked())
            idolMediaHeartImageView.setImageResource(2130837575);
        else
            idolMediaHeartImageView.setImageResource(2130837574);
        idolMediaHeartCountTextView.setText("x" + likeCount);
        // The static root activity, when present, is asked to update its categories after every
        // like refresh.
        if (CentralRepository.rootFragmentActivity != null) {
            CentralRepository.rootFragmentActivity.categoryUpdate();
        }
    }

    @Click
    void idolMediaShareImageView() {
        // Started through the fragment, so the result arrives in the fragment's onActivityResult
        // with request code 1014.
        this.fragment.startActivityForResult(SharePopupActivity_.intent(context).item(item).get(), 1014);
        this.fragment.hidePadding();
    }

    @Click
    void idolMediaReportImageButton() {
        // Reporting needs a login; a logged-in user first sees a confirmation popup.
        if (centralRepository.isLoggedIn()) {
            showReportPopup(item.getId());
        } else {
            LoginPopupActivity_.intent(context).start();
        }
    }

    /**
     * Both content views open the detail screen.
     */
    @Click({R.id.contentGifImageView, R.id.contentOptimalResoultionImageView})
    void contentOptimalResoultionImageView() {
        Intent intent = new Intent(context, IdolMediaDetailActivity_.class);
        // With a list, the detail screen gets the whole list context so it can page through it.
        // Without one, it gets a single photo URL at the optimal resolution plus name and
        // description. With neither a list nor a photo, it starts with no extras.
        if (items != null) {
            intent.putExtra("item", item)
                    .putExtra("apiType", apiType)
                    .putParcelableArrayListExtra("items", items)
                    .putExtra("listNextRequestKey", listNextRequestKey)
                    .putExtra("userId", userId)
                    .putExtra("searchInfoId", searchInfoId)
                    .putExtra("keyword", keyword);
        } else if (item != null && item.getPhoto() != null) {
            ArrayList<String> photoUrls = new ArrayList<String>();
            photoUrls.add(item.getPhoto().getUrl(PhotopingUtil.getOptimalResolution(item.getPhoto().getWidth(), item.getPhoto().getHeight())));
            intent.putStringArrayListExtra("photoUrls", photoUrls)
                    .putExtra("single", true)
                    .putExtra("name", item.getName())
                    .putExtra("desc", item.getDesc());
        }

        // Request code 1010 routes the result back to the owning fragment.
        this.fragment.startActivityForResult(intent, 1010);

    }

    @UiThread
    void setIdolMediaTags() {

        if (item == null) {
            return;
        }
        List<Tag> tags = item.getTagNodes();
        // The member label has its first and last characters stripped, then is split and parsed.
        // For example "[3,7,x]" becomes "3,7,x", giving ids 3 and 7, while "x" is skipped by the
        // caught NumberFormatException.
        String memberIdLabel = item.getMembers();

        List<Long> memberIds = new ArrayList<Long>();
        // A label of length 2 leaves an empty inner string, which parses to no ids.
        if (memberIdLabel != null && 1 < memberIdLabel.length()) {
            memberIdLabel = memberIdLabel.substring(1, memberIdLabel.length() - 1);
            GZLog.d("convert memberIds : %s", memberIdLabel);
            String[] arrayMemberIds = memberIdLabel.split(",");
            if (arrayMemberIds.length == 0) {
                arrayMemberIds = memberIdLabel.split(";");
            }
            for (String arrayKey : arrayMemberIds) {
                try {
                    memberIds.add(Long.parseLong(arrayKey));
                } catch (NumberFormatException nfe) {

                }
            }
        }

        List<IdolMember> idolMembers = null;
        if (memberIds.size() > 0) {
            // Ids are resolved through the repository, and only when at least one id was parsed.
            idolMembers = centralRepository.getIdolMembers(memberIds);
            GZLog.d("idol members: %s", idolMembers.toString());
        }
        // The section is hidden only when there are neither tags nor resolved members.
        if ((tags == null || tags.size() == 0) && (idolMembers == null || idolMembers.size() == 0)) {
            idolMediaTagLinearLayout.setVisibility(View.GONE);

        } else {
            idolMediaTagLinearLayout.setVisibility(View.VISIBLE);
            // Tags are built once per item: updateView removes the old item's tags, and later
            // calls for the same item leave them as they are.
            if (idolMediaTagLinearLayout.getChildCount() > 0)
                return;

            idolMediaTagLinearLayout.removeAllViews();
            LinearLayout.LayoutParams btnLayoutParam = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(2131165251));
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


            int paddingRight = getResources().getDimensionPixelSize(2131165221);
            int paddingLeft = getResources().getDimensionPixelSize(2131165249);

            List<RelativeLayout> views = new ArrayList<RelativeLayout>();
            // Members are laid out first in their own rows. Clearing views afterwards means the
            // tag pass starts fresh, and because each populateViews call opens a new row
            // container, members and tags never share a row.
            if (idolMembers != null) {

                for (int i = 0; i < idolMembers.size(); i++) {
                    final IdolMember member = idolMembers.get(i);
                    final String name = member.getName();
                    // A member or tag with an empty name gets no button.
                    if (TextUtils.isEmpty(name)) continue;

                    // idol member set list
                    RelativeLayout relativeLayout = new RelativeLayout(getContext());
                    relativeLayout.setLayoutParams(layoutParam);
                    // The wrapper's string tag records whether it holds a member button or a tag
                    // button.
                    relativeLayout.setTag("idolMember");

                    Button btn = new Button(getContext());
                    btn.setBackgroundResource(2130837666);
                    btn.setText(name);
                    btn.setGravity(Gravity.CENTER_VERTICAL);
                    btn.setTextColor(getResources().getColor(2131361892));
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
                    btn.setInputType(InputType.TYPE_CLASS_TEXT);
                    btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the idol screen for this member on the current stack.
                            fragmentStackManager.linkToCurrentStack(IdolFragment_.builder().idol(member).build());
                        }
                    });
                    btn.setLayoutParams(btnLayoutParam);
                    btn.setPadding(paddingLeft, 0, paddingRight, 0);

                    relativeLayout.addView(btn);
                    views.add(relativeLayout);


                }
                populateViews(idolMediaTagLinearLayout, views, getContext());
                views.clear();
            }

            if (tags != null && tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    final Tag tag = tags.get(i);
                    final String name = tag.getName();
                    if (TextUtils.isEmpty(name)) continue;

                    RelativeLayout relativeLayout = new RelativeLayout(getContext());
                    relativeLayout.setLayoutParams(layoutParam);
                    relativeLayout.setTag("tag");

                    Button btn = new Button(getContext());
                    btn.setBackgroundResource(2130837667);
                    btn.setText(name);
                    // The Tag object is kept on the button itself.
                    btn.setTag(tag);
                    btn.setGravity(Gravity.CENTER_VERTICAL);
                    btn.setTextColor(getResources().getColor(2131361892));
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
                    btn.setInputType(InputType.TYPE_CLASS_TEXT);
                    btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens a tag-search media list for this tag's id.
                            fragmentStackManager.linkToCurrentStack(MediaStaggeredListFragment_.builder().apiType(ApiType.SEARCH_TAG).tagId(tag.getId()).build());
                        }
                    });
                    btn.setLayoutParams(btnLayoutParam);
                    btn.setPadding(paddingLeft, 0, paddingRight, 0);

                    relativeLayout.addView(btn);
                    views.add(relativeLayout);
                }

                populateViews(idolMediaTagLinearLayout, views, getContext());
            }

            idolMediaTagLinearLayout.requestLayout();
        }
    }

    /**
     * Lays the wrappers out as wrapping rows. Each one is measured and added to the current
     * horizontal row, and when the running width reaches the available width, the row is committed
     * and a new one begins. For example, with 1000 available and widths 400, 400 and 300, the
     * totals are 400, then 800, then 1100; the third wrapper therefore starts a second row and the
     * total resets to 300.
     */
    private void populateViews(LinearLayout view, List<RelativeLayout> views, Context context) {
        int rightTotalWidth = CentralRepository.getDeviceWidth() - getResources().getDimensionPixelSize(2131165271);
        int totalWidth = 0;
        LinearLayout.LayoutParams lastLayoutParams = null;

        // A vertical container stacks the rows.
        view.setOrientation(LinearLayout.VERTICAL);
        LinearLayout rootContainer = new LinearLayout(context);
        rootContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rootContainer.setGravity(Gravity.LEFT);
        rootContainer.setOrientation(LinearLayout.HORIZONTAL);
        ((LayoutParams) rootContainer.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(2131165221);

        for (int i = 0; i < views.size(); i++) {
            RelativeLayout relativeLayout = views.get(i);

            int paddingRight = getResources().getDimensionPixelSize(2131165221);
            int paddingLeft = 0;

            Button button = null;
            // Each wrapper is expected to hold exactly one button, which is how setIdolMediaTags
            // builds them.
            if (relativeLayout.getChildCount() == 1) {
                /* tag or idol member button */
                button = (Button) relativeLayout.getChildAt(0);
                ((RelativeLayout.LayoutParams) button.getLayoutParams()).rightMargin = paddingRight;
            }

            // Labels longer than 20 characters are cut to 17 characters plus "...", so a
            // 25-character name shows as 20 characters.
            if (button.getText().length() > 20) {
                button.setText(button.getText().subSequence(0, 17).toString() + "...");
            }

            ((RelativeLayout.LayoutParams) button.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // measure(0, 0) passes UNSPECIFIED specs, so the button reports its natural size. The
            // wrapper is then sized to that width plus the right padding.
            button.measure(0, 0);
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(button.getMeasuredWidth() + paddingLeft + paddingRight, getResources().getDimensionPixelSize(2131165249)));
            relativeLayout.measure(0, 0);


            // lastLayoutParams stays null until the first wrap. Items before the first wrap are
            // added with default params, and every item after it gets its own sized params with a
            // top margin.
            if (lastLayoutParams != null) {
                lastLayoutParams = setLayoutParams(relativeLayout);
            }

            totalWidth += relativeLayout.getMeasuredWidth();
            // The width test includes the current item, so the item that overflows moves down to
            // open the new row.
            if (totalWidth >= rightTotalWidth) {
                view.addView(rootContainer);
                rootContainer = new LinearLayout(context);
                rootContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                rootContainer.setOrientation(LinearLayout.HORIZONTAL);
                rootContainer.setGravity(Gravity.LEFT);

                lastLayoutParams = setLayoutParams(relativeLayout);

                rootContainer.addView(relativeLayout, lastLayoutParams);
                totalWidth = relativeLayout.getMeasuredWidth();

            } else {
                if (lastLayoutParams != null) {
                    rootContainer.addView(relativeLayout, lastLayoutParams);
                } else {
                    rootContainer.addView(relativeLayout);
                }
            }


        }

        // The last, unfinished row is added after the loop.
        view.addView(rootContainer);
    }

    private LayoutParams setLayoutParams(RelativeLayout relativeLayout) {
        LayoutParams layoutParams;
        // Sizes the params to the wrapper's measured size, with a top margin between rows.
        layoutParams = new LayoutParams(relativeLayout.getMeasuredWidth(), relativeLayout.getMeasuredHeight());
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(2131165231), 0, 0);
        return layoutParams;
    }

    @Background
    void requestPostItemReport(long id) {
        // The completion popup is shown once the call returns, whatever the response.
        idolMediaRestClient.postItemReport(id);
        showReportCompletePopup();
        GZLog.d("Report complete ID : %d", id);
    }

    @UiThread
    void showReportPopup(final long id) {
        // Only the dialog's click listener triggers the report, and the report then runs on a
        // background thread.
        PhotopingUtil.showErrorPopup(context.getString(2131231498), context.getString(2131231497), context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPostItemReport(id);
            }
        });
    }

    @UiThread
    void showReportCompletePopup() {
        PhotopingUtil.showReportCompletePopup(context);
    }
}
