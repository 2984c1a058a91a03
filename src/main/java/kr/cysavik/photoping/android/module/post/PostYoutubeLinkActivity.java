/*
 * Lets the user paste a video link and has the server check it in the background. If the check
 * returns a response, opens PostIdolMediaActivity with the thumbnail and URL, plus extras chosen
 * by mode, then finishes. Around the request, a progress dialog is shown and dismissed on the UI
 * thread, and the available flag set in onResume and cleared in onStop gates the show.
 */
package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.EditText;

import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EActivity(2130903067)
public class PostYoutubeLinkActivity extends Activity {

    @RestService
    PostRestClient postRestClient;

    @ViewById
    EditText postYoutubeLinkEditText;

    @Extra
    int mode; // mode = 2 : 하웃디 게시판
    // mode = 4 : 음방 유투브 첨부

    @Extra
    long groupId;

    private ProgressDialog progress;
    private boolean available;

    @AfterInject
    void afterInject() {
        // Set after injection so that failures from every later postRestClient call go to the
        // shared error handler.
        postRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(this));
    }

    @AfterViews
    void init() {
        PhotopingUtil.showKeyboard(postYoutubeLinkEditText);
    }

    @Click
    void postYoutubeDialogCancel() {
        finish();
    }

    @Background
    void requestCheckYoutubeUrl(String youtubeUrl) {
        // The spinner calls are UI-thread methods, so from this background method they are queued,
        // not run inline.
        showSpinner();
        Response response = postRestClient.checkYoutubeUrl(youtubeUrl);
        dismissSpinner();
        // When the check yields null, nothing is dispatched and the activity stays open, so the
        // user can correct the link.
        if (response != null) {
            dispatch(response.getThumbnailUrl(), youtubeUrl);
            // finish is called from the background thread right after dispatch is queued, so the
            // new activity starts while this one is closing.
            finish();
        }
    }

    @UiThread
    void dispatch(String thumbnailUrl, String youtubeUrl) {
        Intent intent = PostIdolMediaActivity_.intent(this).
                thumbnailUrl(thumbnailUrl).
                youtubeUrl(youtubeUrl).
                get();

        // mode 4 adds the vote flag and this activity's groupId. mode 2 adds the howdy flag and a
        // fixed group id. Any other mode sends only the thumbnail and the URL.
        if (mode == 4) {
            intent.putExtra("vote", true);
            intent.putExtra("groupId", groupId);
        }

        if (mode == 2) {
            intent.putExtra("howdy", true);
            intent.putExtra("groupId", 1000000L);
        }

        startActivity(intent);
    }

    @Click
    void postYoutubeDialogDone() {
        String youtubeUrl = postYoutubeLinkEditText.getText().toString();
        // findUrl can return null, and in that case no request is made and the dialog stays open.
        youtubeUrl = PhotopingUtil.findUrl(youtubeUrl);
        if (youtubeUrl != null) {
            requestCheckYoutubeUrl(youtubeUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // available is true only between onResume and onStop. showSpinner calls outside that window
        // are ignored, so no dialog is shown on a stopped activity.
        available = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        available = false;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isNotAvailable() {
        return !isAvailable();
    }

    @UiThread
    protected void showSpinner() {
        if (isNotAvailable()) {
            return;
        }

        // Created lazily on first show and reused afterwards. It is not cancelable, so only
        // dismissSpinner closes it.
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setOwnerActivity(this);
            progress.setCancelable(false);
            progress.setMessage(getString(2131231185));
        }
        if (progress != null && !progress.isShowing()) {
            GZLog.d("progress showing");
            try {
                // A BadTokenException from show is swallowed, so the request goes on without a
                // visible dialog.
                progress.show();
            } catch (WindowManager.BadTokenException e) {
                // ignore
            }
        }
    }

    @UiThread
    protected void dismissSpinner() {
        // Unlike showSpinner, this method is not gated by available, so a dialog that is showing
        // is still dismissed after onStop; before any show, the call does nothing.
        if (progress == null) {
            return;
        }

        GZLog.d("progress dismiss called");
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
