/*
 * Lets the user create a new vote post from a local photo, or edit or delete an existing vote,
 * sending each change through the vote REST client. Once the views are bound, init installs the
 * error handler, fills the form and wires the cancel, OK and delete actions. Network calls run in
 * background methods, which hand back to UI-thread methods that dismiss the spinner, report to the
 * caller and finish. Whether OK creates or updates depends only on whether vote was supplied.
 */
package kr.cysavik.photoping.android.module.vote;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.util.BitmapUtil;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.QueryStringBuilder;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.core.io.FileSystemResource;

@EActivity(R.layout.activity_post_vote)
public class PostVoteActivity extends BaseFragmentActivity {
    @ViewById TextView voteTitleTextView, voteDescriptionTextView, postDeleteTextView;
    @ViewById OptimalResolutionImageView votePhotoOptimalResolutionImageView;
    /**
     * The vote being edited; null means a new vote, so OK posts instead of updating and the delete
     * link is not made visible.
     */
    @Extra IdolGroup vote;
    /**
     * Path of a local image file; when set it is previewed instead of the vote's cover photo and
     * sent as the photo of a new post.
     */
    @Extra String filePath;
    @RestService VoteRestClient voteRestClient;

    @AfterViews void init(){
        // The error handler has to be in place before any request, and init runs once the views
        // are bound.
        voteRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
        updateView();
        visibleCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes from the dialog's callback without setting any activity result.
                PhotopingUtil.showDialogPopup(R.string.common_dialog_message_2, PostVoteActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        });

        // Without an existing vote a new one is posted, otherwise the existing one is updated
        visibleOkButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is shown before the background request starts; the post and update
                // completions each dismiss it.
                showSpinner();
                if( vote == null )
                    requestPostVote();
                else
                    requestPutVote();
            }
        });

        // Deleting only applies to an existing vote, and requestDeleteVote reads vote.getId(), so
        // the link is shown only in edit mode.
        if( vote != null )
            postDeleteTextView.setVisibility(View.VISIBLE);
    }

    @Click void postDeleteTextView(){
        PhotopingUtil.showErrorPopup(getString(R.string.common_dialog_title), getString(R.string.common_str_delete_check), this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestDeleteVote();
            }
        });
    }

    /**
     * Runs off the UI thread; once the delete call returns, afterDelete is queued on the UI thread
     * to report back.
     */
    @Background void requestDeleteVote(){
        voteRestClient.deleteVote(vote.getId());
        afterDelete();
    }

    /**
     * The caller gets RESULT_OK with a boolean "modify" extra, which tells an edit apart from the
     * "delete" extra set by afterDelete.
     */
    @UiThread void afterPut(){
        dismissSpinner();

        Intent intent = new Intent();
        intent.putExtra("modify", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @UiThread void afterDelete(){
        Toast.makeText(this, R.string.common_str_delete_complete, Toast.LENGTH_SHORT).show();
        dismissSpinner();
        Intent intent = new Intent();
        intent.putExtra("delete", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Background void requestPostVote(){
        // This local PostVote shadows the vote field; it is built from the current text fields
        // plus the chosen file wrapped as a resource, then turned into a multi-value map for the
        // request.
        IdolGroup.PostVote vote = new IdolGroup.PostVote();
        vote.setName(voteTitleTextView.getText().toString());
        vote.setDesc(voteDescriptionTextView.getText().toString());
        vote.setPhoto(new FileSystemResource(filePath));

        // The response goes to dispatch on the UI thread; a new post sets no activity result and
        // finishes only from the completion dialog.
        dispatch(voteRestClient.postVote(QueryStringBuilder.buildMultiValueMap(vote)));
    }

    @Background void requestPutVote(){
        IdolGroup.PostVote vote = new IdolGroup.PostVote();
        vote.setName(voteTitleTextView.getText().toString());
        vote.setDesc(voteDescriptionTextView.getText().toString());
        // this.vote is the field holding the edited vote's id; only name and description are sent,
        // no photo, and the returned value is not inspected.
        voteRestClient.putVote(this.vote.getId(), QueryStringBuilder.buildMultiValueMap(vote));
        afterPut();
    }

    /**
     * A null response only dismisses the spinner, leaving the form open.
     */
    @UiThread void dispatch(Response response){
        dismissSpinner();
        if( response != null )
            showCompleteDialog();
    }

    @UiThread void showCompleteDialog(){
        PhotopingUtil.showDialogConfirmOnlyPopup(getString(R.string.text_bubble_post_completed), this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    @UiThread void updateView(){
        // filePath takes precedence: when both extras are given, only the picked image is shown
        // and the title and description fields are not filled from the vote.
        if( filePath != null ){
            Bitmap bitmap = BitmapUtil.getBitmapWithFilePath(filePath);
            votePhotoOptimalResolutionImageView.setImageBitmap(bitmap);
        }
        else if( vote != null ){
            votePhotoOptimalResolutionImageView.displayMatchDevice(vote.getUserCoverPhoto(), 200);
            voteTitleTextView.setText(vote.getName());
            voteDescriptionTextView.setText(vote.getDesc());
        }
    }

    /**
     * Back behaves like the cancel button, asking for confirmation instead of finishing at once.
     */
    @Override
    public void onBackPressed() {
        PhotopingUtil.showDialogPopup(R.string.common_dialog_message_2, this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }
}
