/*
 * Full-screen viewer that pages through an item list, a single social post, or plain photo URLs
 * passed in as extras, with like, share and save actions. After injection, the REST clients get
 * the common error handler, and a background call registers the list's next-request key with the
 * repository. After the views are bound, the pager is wired so that each page change updates the
 * current item and caption and fetches more items near the end of the list. On back it returns the
 * possibly longer list, the current item, the repository's next-request key and the page-change
 * count to the caller.
 */
package kr.cysavik.photoping.android.module.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.io.SimpleDownloadListener;
import kr.cysavik.photoping.android.io.SimpleDownload_;
import kr.cysavik.photoping.android.io.SimpleInternalStorage;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Photo.Type;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.Social;
import kr.cysavik.photoping.android.module.ApiType;
import kr.cysavik.photoping.android.module.ads.AdmobPopupActivity_;
import kr.cysavik.photoping.android.module.idol.IdolRestClient;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.module.profile.ProfileRestClient;
import kr.cysavik.photoping.android.module.search.SearchRestClient;
import kr.cysavik.photoping.android.module.share.SharePopupActivity_;
import kr.cysavik.photoping.android.module.social.SocialRestClient;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.widget.HackyViewPager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EActivity(R.layout.idol_media_detail)
public class IdolMediaDetailActivity extends Activity {

    @RestService
    IdolMediaRestClient idolMediaRestClient;

    @RestService
    SocialRestClient socialRestClient;

    @RestService
    IdolRestClient idolRestClient;

    @RestService
    SearchRestClient searchRestClient;

    @RestService
    ProfileRestClient profileRestClient;

    @Bean
    CentralRepository cr;

    /**
     * Tracks the item on screen; onPageSelected replaces it on each page change, and the like,
     * share and save actions act on it.
     */
    @Extra
    Item item;

    @Extra
    ArrayList<Item> items;

    /**
     * Starts as the page passed in by the caller and then follows the pager; toggleImageCaption
     * uses it to index photoCaptions.
     */
    @Extra
    int currentPage;

    @Extra
    long idolGroupId;

    /**
     * Hides the scroll buttons, makes the adapter rebuild all pages on change, and skips the
     * result intent on back.
     */
    @Extra
    boolean single;

    @Extra
    boolean saveOnly;

    @Extra
    Social social;

    @Extra
    String name;

    @Extra
    String desc;

    @Extra
    List<String> photoUrls;

    @Extra
    List<String> photoCaptions;

    @ViewById
    HackyViewPager imagesHackyViewPager;

    @ViewById
    ImageButton loveImageButton;

    @ViewById
    ImageButton saveImageButton;

    @SystemService
    LayoutInflater inflater;

    protected String filePath;

    private DetailImagesViewPagerAdapter detailImagesViewPagerAdapter;
    /**
     * True only between onStart and onStop; the spinner methods check it before touching the
     * dialog.
     */
    private boolean available;
    private ProgressDialog progress;
    protected Intent intent;

    @ViewById
    ImageButton shareImageButton;

    @ViewById
    RelativeLayout scrollButtonsRelativeLayout;

    @Extra
    String listNextRequestKey;

    @ViewById
    RelativeLayout captionRelativeLayout;

    @ViewById
    TextView captionTextView;

    @Extra
    ApiType apiType;

    @Extra
    String keyword;

    @Extra
    long searchInfoId;

    @Extra
    long userId;

    SimpleInternalStorage simpleInternalStorage;

    @ViewById
    RelativeLayout buttonsRelativeLayout;

    @ViewById
    ProgressBar loadingProgressBar;

    /**
     * Counts page selections and is reported back to the caller on back.
     */
    int viewChangeCount;

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedItemPager()) {
            // Jumps to the index of item in items. indexOf relies on Item equality and gives -1
            // when the item is not found.
            imagesHackyViewPager.setCurrentItem(getItemPosition());
        }
    }

    @AfterInject
    void afterInject() {
        idolRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(this));
        searchRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(this));
        profileRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(this));
        idolMediaRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(this));

        // With no type given, both list requests fall through to the group-items endpoint using
        // item's group id.
        if (apiType == null) {
            apiType = ApiType.ITEM_BY_GROUP_ID;
        }

        // Registering the key needs both a list and a current item, because the default branch
        // reads item's group id.
        if (isNeedItemPager()) {
            requestDummy();
        }
    }

    public boolean isNeedItemPager() {
        return items != null && item != null;
    }

    @AfterViews
    void init() {
        intent = getIntent();
        simpleInternalStorage = SimpleInternalStorage.getInstance();

        // Shows the caption for the starting page before any page-change event has fired.
        toggleImageCaption();
        // A social post and single mode both have no neighbours to scroll to. Single mode also
        // records the first URL in filePath.
        if(social != null) {
            scrollButtonsRelativeLayout.setVisibility(View.GONE);
        } else if (single) {
            if (photoUrls != null && photoUrls.size() > 0) {
                filePath = photoUrls.get(0);
            }
            scrollButtonsRelativeLayout.setVisibility(View.GONE);
        } else {
            scrollButtonsRelativeLayout.setVisibility(View.VISIBLE);
        }

        if (saveOnly) {
            loveImageButton.setVisibility(View.GONE);
            shareImageButton.setVisibility(View.GONE);
        }

        detailImagesViewPagerAdapter = new DetailImagesViewPagerAdapter(IdolMediaDetailActivity.this);
        imagesHackyViewPager.setAdapter(detailImagesViewPagerAdapter);
        imagesHackyViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                GZLog.d("Current page: " + currentPage);
                // Plain photo URLs have no item list to follow or to load more of.
                if (items != null) {
                    item = items.get(currentPage);
                    GZLog.d("current item: %s", item.toString());
                    // For example, with 50 items, selecting index 48 requests more items.
                    // Returning to index 48 while the list is unchanged requests again.
                    if ((currentPage == items.size() - 2)) {
                        requestGetItems(currentPage);
                    }
                }
                toggleImageCaption();
                GZLog.d("before viewChangeCount : %d", viewChangeCount);
                viewChangeCount++;
                GZLog.d("after viewChangeCount : %d", viewChangeCount);
            }
        });
        GZLog.d("startPage" + currentPage);
    }

    /**
     * Appends to items in place, which is the same list the adapter reads, on the UI thread. A null
     * response or null item list leaves the pager untouched.
     */
    @Background(id = "requestGetItems")
    void requestGetItems(int position) {
        Response response = null;
        // The branches mirror requestDummy and ask for 50 items from the endpoint matching
        // apiType.
        if (apiType == ApiType.LIKED_ITEM) {
            response = profileRestClient.getLikeItems(userId, idolGroupId, 50);
        } else if (apiType == ApiType.UPLOADED_ITEM) {
            response = profileRestClient.getUploadedItems(userId, 50);
        } else if (apiType == ApiType.UPLOADED_ITEM_BY_GROUP_ID) {
            response = profileRestClient.getUploadedItemsByGroupId(userId, idolGroupId, 50);
        } else if (apiType == ApiType.SEARCH) {
            response = searchRestClient.getSearchItems(searchInfoId, keyword, 50);
        } else {
            response = idolRestClient.getGroupItems(item.getGroupId(), 50);
        }

        if (isValidResponse(response)) {
            GZLog.d("items: %s", response.getItems().toString());
            // Both calls post to the UI thread in this order, so the list has grown before the
            // adapter is reset.
            addItems(response.getItems());
            updateViewPager(position);
        }
    }

    @UiThread
    void addItems(List<Item> more) {
        items.addAll(more);
    }

    private boolean isValidResponse(Response res) {
        return res != null && res.getItems() != null;
    }

    @UiThread
    void updateViewPager(int position) {
        // Setting the adapter again makes the pager recount pages and rebuild them. setCurrentItem
        // then puts the user back on the page that triggered the load.
        imagesHackyViewPager.setAdapter(detailImagesViewPagerAdapter);
        detailImagesViewPagerAdapter.notifyDataSetChanged();
        imagesHackyViewPager.setCurrentItem(position);
    }

    // Repeats the list request so the repository knows the current request URL
    // and can store the list's next request key for it.
    @Background
    void requestDummy() {
        if (apiType == ApiType.LIKED_ITEM) {
            profileRestClient.getLikeItems(userId, idolGroupId, 50);
        } else if (apiType == ApiType.UPLOADED_ITEM) {
            profileRestClient.getUploadedItems(userId, 50);
        } else if (apiType == ApiType.UPLOADED_ITEM_BY_GROUP_ID) {
            profileRestClient.getUploadedItemsByGroupId(userId, idolGroupId, 50);
        } else if (apiType == ApiType.SEARCH) {
            searchRestClient.getSearchItems(searchInfoId, keyword, 50);
        } else {
            idolRestClient.getGroupItems(item.getGroupId(), 50);
        }

        // Stores the key the caller passed in, not anything from the responses, which are
        // discarded.
        cr.setNextRequestKey(cr.getCurrentRequestUrl(), listNextRequestKey);
        GZLog.d("current request url: %s", cr.getCurrentRequestUrl());
    }

    final void toggleImageCaption() {
        // A null caption list or an empty caption hides the caption bar. When captions are given,
        // they must have an entry for every page the pager reaches.
        if (photoCaptions == null || "".equals(photoCaptions.get(currentPage))) {
            captionRelativeLayout.setVisibility(View.GONE);
        } else {
            captionRelativeLayout.setVisibility(View.VISIBLE);
            captionTextView.setText(photoCaptions.get(currentPage));
        }
    }

    @Override
    public void onBackPressed() {
        if (single == false) {
            Intent returnIntent = new Intent();
            // Passes back the grown list and the repository's current next-request key, so the
            // caller can continue paging from where this screen stopped.
            returnIntent.putExtra("item", item);
            returnIntent.putExtra("items", items);
            returnIntent.putExtra("listNextRequestKey", cr.getCurrentNextRequestKey());
            returnIntent.putExtra("viewChangeCount", viewChangeCount);
            setResult(Activity.RESULT_OK, returnIntent);
        }
        if (social != null) {
            // Issued after the result above, so for a social post this plain RESULT_OK replaces
            // any data intent.
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Click
    void xImageButton() {
        onBackPressed();
    }

    @Click
    void leftImageButton() {
        // Reads the pager directly; this local shadows the currentPage field, which is left for
        // onPageSelected to update.
        int currentPage = imagesHackyViewPager.getCurrentItem();
        if (currentPage > 0) {
            imagesHackyViewPager.setCurrentItem(currentPage -1, true);
        }
    }

    @Click
    void rightImageButton() {
        int currentPage = imagesHackyViewPager.getCurrentItem();
        // Stops at the last page. Loading more happens only through onPageSelected when index size
        // minus 2 is reached.
        if (detailImagesViewPagerAdapter.getCount() - 1 > currentPage) {
            imagesHackyViewPager.setCurrentItem(currentPage + 1, true);
        }
    }

    @Click
    void loveImageButton() {
        if (cr.isLoggedIn()) {
            // The like request runs in the background, and the popup shows right away without
            // waiting for its result.
            requestPostLike();
            PhotopingUtil.showLikePopup(this);
        } else {
            LoginPopupActivity_.intent(this).start();
        }
    }

    @Background
    void requestPostLike() {
        // Only the SOCIAL type likes the social post. Otherwise the item is liked, and a missing
        // target sends nothing.
        if (apiType == ApiType.SOCIAL) {
            if(social != null) {
                socialRestClient.like(social.getId());
            }
        } else {
            if(item != null) {
                idolMediaRestClient.postLike(item.getId());
            }
        }
    }

    @Click
    void shareImageButton() {
        // Items and social posts go to the share popup; plain photos share the first URL with name
        // and desc.
        if (item != null || social != null) {
            SharePopupActivity_.intent(this).item(item).social(social).start();
        } else {
            PhotopingUtil.shareItem(this, photoUrls.get(0), name, desc);
        }
    }

    @Click
    void saveImageButton() {
        if (!cr.isLoggedIn()) {
            LoginPopupActivity_.intent(this).start();
        } else {
            final String fileName = getFileName();
            String url = getUrl();
            // The file name and URL are fixed before the download starts, so the completion
            // message refers to the same name.
            SimpleDownload_.getInstance_(this).download(url, fileName, true, new SimpleDownloadListener() {
                @Override
                public void onComplete(byte[] responseBody) {
                    showFileSaveCompleteMessage(fileName);
                }
                @Override
                public void onError() {
                    dismissSpinner();
                    showFileSaveErrorMessage();
                }
            });
        }
    }

    void showFileSaveCompleteMessage(String fileName) {
        // Runs a media scan on the saved file's external path so other apps can see it. Then it
        // shows a toast for purchasers or the ad popup in mode 0; exceptions from either are
        // ignored.
        PhotopingUtil.startFileMediaScan(this, simpleInternalStorage.getExternalFilePath(fileName));
        try {
            if(cr.isInAppPurchased()) {
                Toast.makeText(this, R.string.save_result_complete, Toast.LENGTH_SHORT).show();
            } else {
                AdmobPopupActivity_.intent(this).mode(0).start();
            }
        } catch(Exception e) {
        }

    }
    void showFileSaveErrorMessage() {
        Toast.makeText(this, R.string.save_result_error, Toast.LENGTH_SHORT).show();
    }

    public String getUrl() {
        if(item != null) {
            // A gif item saves its resource URL instead of the still photo. Other items and social
            // posts save the original-size photo. Plain photos always save the first URL, whatever
            // page is shown.
            if("gif".equals(item.getResourceType())) {
                return item.getResourceUrl();
            } else {
                return item.getPhoto().getUrl(Type.PHOTO_DATA_TYPE_ORIGINAL);
            }
        } else if(social != null) {
            return social.getPhoto().getUrl(Type.PHOTO_DATA_TYPE_ORIGINAL);
        } else {
            return photoUrls.get(0);
        }
    }

    public String getFileName() {
        // Names the file with the current millisecond time, using .gif for gif items and .png for
        // everything else.
        String fileName = "";
        if (item != null && "gif".equals(item.getResourceType())) {
             fileName = System.currentTimeMillis() + ".gif";
        } else {
            fileName = System.currentTimeMillis() + ".png";
        }
        return fileName;
    }

    private int getItemPosition() {
        return items.indexOf(item);
    }

    @UiThread
    protected void showSpinner() {
        // Does nothing outside onStart/onStop. The dialog is built once and cannot be cancelled,
        // and a BadTokenException from show is swallowed.
        if (isNotAvailable()) {
            return;
        }
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setOwnerActivity(this);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.progress_loading));
        }

        if (progress != null && progress.isShowing() == false) {
            GZLog.d("progress showing");
            try {
                progress.show();
            } catch(WindowManager.BadTokenException e) {
            }
        }
    }

    @UiThread
    protected void dismissSpinner() {
        // Returns early only when the screen is stopped and no dialog is showing, so a visible
        // dialog is still dismissed after onStop.
        if (isNotAvailable() && (progress == null || !progress.isShowing())) {
            return;
        }

        GZLog.d("progress dismiss called");
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch(Exception e) {
            }
        }
    }

    public boolean isAvailable() {
        return this.available;
    }

    public boolean isNotAvailable() {
        return !isAvailable();
    }

    @Override
    protected void onStart() {
        super.onStart();
        available = true;
    };

    @Override
    protected void onStop() {
        super.onStop();
        available = false;
    };
}
