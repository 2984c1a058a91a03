/*
 * Runs the startup screen: after its views are bound it counts the launch, optionally refreshes
 * the logged-in account, then asks the server which cached data sets changed and stores each one
 * returned. Network work runs in @Background methods and screen work in @UiThread methods, so the
 * flow hops threads: Init, then updateAccountThenUpdateCheck, then updateCheck, then either
 * download or start. A maintenance state, read from the static CentralRepository.maintenance,
 * stops the flow with a popup, and a null response offers a retry dialog. Each successful path
 * ends in start, which opens the root activity and closes this one.
 */
package kr.cysavik.photoping.android.module.intro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.LinearLayout;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.io.SimpleDownloadListener;
import kr.cysavik.photoping.android.io.SimpleDownload_;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.account.AccountRestClient;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.widget.GetMaxtextureSizeSurfaceView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EActivity(R.layout.activity_intro)
public class IntroActivity extends Activity {

    /**
     * Host layout that Init adds the surface view to.
     */
    @ViewById
    LinearLayout introDummyLinearLayout;
    @Bean
    CentralRepository centralRepository;
    @RestService
    IntroRestClient introRestClient;
    @RestService
    AccountRestClient accountRestClient;

    /**
     * Assigned only by setProgressDialog; publishProgress dereferences it, so that must run first.
     */
    ProgressDialog progressDialog;

    /**
     * Runs once the beans and REST clients are injected and before any request is made, so every
     * call from this screen goes through the shared error handler.
     */
    @AfterInject
    void afterInject () {
        introRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
        accountRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
    }

    /**
     * Runs after the layout is bound. The use count rises by one on each bind, e.g. a stored 4
     * becomes 5, before the network flow starts.
     */
    @AfterViews
    void Init() {
        centralRepository.setAppUseCount(centralRepository.getAppUseCount() + 1);
        introDummyLinearLayout.addView(new GetMaxtextureSizeSurfaceView(this));

        updateAccountThenUpdateCheck();
    }

    /**
     * The getMe result is not used here; only the static maintenance field is checked after it,
     * and when it is set the update check is skipped. Logged-out users go straight to updateCheck.
     */
    @Background
    void updateAccountThenUpdateCheck () {
        if (centralRepository.isLoggedIn()) {
            accountRestClient.getMe();
            if (CentralRepository.maintenance != null) {
                showMaintenance();
                return;
            }
        }
        // When this object is the IntroActivity_ subclass, this call goes to its override, which
        // queues a new background task instead of running the body inline.
        updateCheck();
    }

    @Background
    void updateCheck() {
        // All five versions are Strings, so swapping two arguments still compiles but sends each
        // version under the wrong query field.
        Response response = introRestClient.updateCheck(
                centralRepository.getIdolMemberVer()
                , centralRepository.getIdolGroupRankVer()
                , centralRepository.getIdolGroupVer()
                , centralRepository.getItemHotVer()
                , centralRepository.getSearchInfoVer()
        );
        // A null response leads to the retry dialog; with a response, maintenance is checked first
        // and wins over applying any data.
        if (response != null) {
            if (CentralRepository.maintenance != null) {
                showMaintenance();
            } else {
                if (response.getRecommendUsers() != null)
                    centralRepository.setRecommendUsers(response.getRecommendUsers());

                // Item hots are handled last because their branch ends the flow, either by
                // downloading or by calling start.
                if (isUpdatedIdolGroup(response)) {
                    centralRepository.convertIdolGroupsToMap(response);
                }
                if (isUpdatedIdolMember(response)) {
                    centralRepository.updateMembers(response);
                }
                if (isUpdatedIdolGroupRank(response)) {
                    centralRepository.updateIdolGroupRanks(response);
                }
                if (isUpdatedSearchInfo(response)) {
                    centralRepository.updateSearchInfos(response);
                }

                if (isUpdatedItemHot(response)) {
                    centralRepository.updateItemHots(response);
                    download();
                } else {
                    start();
                }
            }
        } else {
            showDialog();
        }
    }

    @UiThread
    void showMaintenance() {
        PhotopingUtil.showMaintenencePopup(this);
    }

    /**
     * Offers retry or exit: confirm reruns updateCheck on a background task, the other button
     * finishes the activity.
     */
    @UiThread
    void showDialog() {
        try {
            PhotopingUtil.showDialogPopup(getString(R.string.dialog),
                                            getString(R.string.dialog_message),
                                            getString(R.string.confirm),
                                            this, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    updateCheck();
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    finish();
                                                }
                                            });
        } catch (WindowManager.BadTokenException e) {
            // A BadTokenException means this window can't host the dialog, so the same dialog is
            // tried once with the parent activity; if that throws too, the screen finishes.
            try {
            PhotopingUtil.showDialogPopup(getString(R.string.dialog),
                                            getString(R.string.dialog_message),
                                            getString(R.string.confirm),
                                            getParent(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    updateCheck();
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    finish();
                                                }
                                            });
            } catch (Exception e2) {
                finish();
            }
        } catch (Exception e) {
            // Any other failure while showing the dialog closes the screen rather than leaving it
            // stuck on the intro.
            finish();
        }
    }

    @Background
    void download() {
        // Both listener callbacks call start, so a failed download still lets the app continue;
        // the bytes passed to onComplete are not used here.
        SimpleDownload_.getInstance_(this).download(centralRepository.getItemHots(), new SimpleDownloadListener() {
            @Override
            public void onError() {
                start();
            }

            @Override
            public void onComplete(byte[] data) {
                start();
            }
        });
    }

    /**
     * Each check below needs both the new version and its payload non-null; a version without
     * payload, or the reverse, leaves the stored copy as it was.
     */
    boolean isUpdatedIdolMember(Response response) {
        return response.getIdolMemberVer() != null && response.getIdolMembers() != null;
    }

    boolean isUpdatedIdolGroupRank(Response response) {
        return response.getIdolGroupRankVer() != null && response.getIdolGroupRanks() != null;
    }

    boolean isUpdatedIdolGroup(Response response) {
        return response.getIdolGroupVer() != null && response.getIdolGroups() != null;
    }

    boolean isUpdatedItemHot(Response response) {
        return response.getItemHotVer() != null && response.getItemHots() != null;
    }

    boolean isUpdatedSearchInfo(Response response) {
        return response.getSearchInfoVer() != null && response.getSearchInfos() != null;
    }

    @UiThread
    void start() {
        // CLEAR_TOP clears activities above an existing root activity instance, and finish removes
        // this screen so Back does not return to it.
        Intent intent = new Intent(this, RootFragmentActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Re-posts itself every 50 ms, raising the value by one until it equals the dialog maximum,
     * then dismisses and starts. From 0 with the maximum of 50 that is 51 runs, about 2.55 s.
     */
    @UiThread
    void publishProgress(final int progress) {
        // Created on the UI thread, so the delayed runnable also runs there.
        android.os.Handler handler= new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(progress);
                progressDialog.show();
                if (progressDialog.getMax() == progress) {
                    progressDialog.dismiss();
                    start();
                } else {
                    publishProgress(progress + 1);
                }
            }
        }, 50);
    }

    void setProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Test");
        // This maximum is the value publishProgress counts up to before it calls start.
        progressDialog.setMax(50);
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
    }

}
