/*
 * Builds the shared comment screen: one inflated layout holding a swipe list, a comment input bar,
 * a reply label and a photo-attachment strip, with data loading, posting, liking, deleting and
 * reporting left to subclasses through abstract hooks. A subclass calls init, which inflates and
 * looks up the views, wires the listeners, then calls setHeaderViews, visibleListView and
 * requestGetListData in that order. Attaching a photo goes camera or album button, then
 * startActivityForResult with request code 101 or 100, then onActivityResult, then
 * displayThumbnail, which leaves filePath on a processed copy named comment_tmpfile.png. The
 * listeners and the three inner adapters share filePath, receiverId, inputText, tempCommentString
 * and isOnActivityResultReceived. CommentAdapter draws comments with swipe-open action menus,
 * MessageAdapter draws mine and other chat bubbles with day headers and paging, and ChatAdapter
 * extends MessageAdapter with like, delete, reply and report controls.
 */
package kr.cysavik.photoping.android.module.comment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.io.SimpleInternalStorage;
import kr.cysavik.photoping.android.listener.OnKeyboardVisibilityListener;
import kr.cysavik.photoping.android.model.Chat;
import kr.cysavik.photoping.android.model.ChatAndMessage;
import kr.cysavik.photoping.android.model.Comment;
import kr.cysavik.photoping.android.model.Message;
import kr.cysavik.photoping.android.model.Photo;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.popup.EmailVerifyPopupActivity_;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.module.profile.ProfileFragment;
import kr.cysavik.photoping.android.module.profile.ProfileFragment_;
import kr.cysavik.photoping.android.util.BitmapUtil;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.TimeUtils;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.LimitedEditText;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;
import kr.cysavik.photoping.android.widget.PullToRefreshSwipeListView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;

@EFragment
public abstract class BaseCommentFragment extends BaseFragment {
    public LimitedEditText commentInputLimitedEditText;
    public RelativeLayout commentPostRelativeLayout;
    protected BaseAdapter commentAdapter;
    protected TextView commentCountTextView;
    protected TextView commentInputDummyEditText;
    protected Button commentExtraAddPhotoAlbumButton;
    protected Button commentExtraAddPhotoCameraButton;
    protected ImageView commentExtraOpenImageView;
    protected ImageView commentExtraThumnailCancelImageView;
    protected ImageView commentExtraThumnailImageView;
    protected ImageView commentSubmitImageView;
    protected LinearLayout commentExtraAddPhotoLinearLayout;
    protected LinearLayout commentExtraOpenLinearLayout;
    protected LinearLayout commentLinearLayout;
    protected FrameLayout commentExtraThumnailFrameLayout;
    protected PullToRefreshSwipeListView commentSwipeListView;
    protected PullToRefreshStaggeredGridView chatAndTalkPullToRefreshListView;
    protected RelativeLayout commentExtraRelativeLayout;
    protected RelativeLayout commentSubmitRelativeLayout;
    /**
     * Path of the image attached to the comment being written, or null when there is none;
     * onActivityResult and displayThumbnail set it, and the thumbnail cancel handler resets it to
     * null.
     */
    protected String filePath;
    /**
     * Writer id, as a decimal string, of the comment or chat being replied to; reReply and the
     * chat reply button write it, and nothing in this class clears it.
     */
    protected String receiverId;
    protected SimpleInternalStorage simpleInternalStorage;
    protected TextView commentReplyTextView;
    /**
     * Tapping this wrapper opens or collapses the add-photo row; hideCommentInputForm also clicks
     * it programmatically to collapse an open row.
     */
    private LinearLayout commentExtraAddPhotoWrapperLinearLayout;
    /**
     * Root of the inflated layout; its bottom padding is zero while the input form is shown and
     * equals the footer height while it is hidden.
     */
    protected View inflated;
    /**
     * Registered through setKeyboardListener only for logged-in, email-verified users, so only
     * they get the input form shown and hidden by keyboard visibility.
     */
    protected OnKeyboardVisibilityListener onKeyBoardVisibilityListener;
    /**
     * Editor text saved when the album is opened; onActivityResult writes it back into the editor
     * and then nulls it.
     */
    String tempCommentString;
    /**
     * True while a thumbnail is attached, set by displayThumbnail and cleared by the cancel
     * handler.
     */
    boolean thumbnailAdded;
    /**
     * Editor text saved before the camera opens, which displayThumbnail puts back when it is
     * non-empty; the album button sets it to null and clearing the form sets it to "".
     */
    String inputText;
    /**
     * Set by onActivityResult because returning from the camera or album hides the keyboard; the
     * keyboard listener then reopens the form once and resets this flag, instead of hiding the
     * form.
     */
    boolean isOnActivityResultReceived;

    /**
     * Subclass hook that loads list data; init calls it once, and MessageAdapter calls it again
     * when the last row is drawn and more data is needed.
     */
    protected abstract void requestGetListData();

    protected abstract void setHeaderViews();

    protected abstract void requestLikeChat(Chat chat);

    protected abstract void requestUnLikeChat(Chat chat);

    protected abstract void requestUnLikeComment(Comment comment);

    protected abstract void requestLikeComment(Comment comment);

    /**
     * Called with the comment or chat id after the user confirms deletion in a dialog.
     */
    protected abstract void deleteComment(long commentId);

    /**
     * Called with the comment or chat id after the user confirms a report in a popup.
     */
    protected abstract void reportComment(long commentId);

    /**
     * Invoked by the submit area's click handler, which the ENTER key also triggers.
     */
    protected abstract void postComment();

    protected abstract void updateTalkAdapter();

    protected abstract void afterPostComment();

    /**
     * Footer view that both CommentAdapter and MessageAdapter return from getFooterView.
     */
    protected abstract View getFooter();

    protected abstract void visibleListView();

    protected abstract void dispatchUserListFragment(Comment comment);

    /**
     * CommentAdapter asks this hook, rather than the inherited centralRepository field, for login
     * state and ownership of a comment.
     */
    protected abstract CentralRepository getCentralRepository();

    public BaseCommentFragment() {
    }

    /**
     * Must run before any view field is used, since every view and listener is created here;
     * listeners are wired after inflation because they attach to the looked-up views, and data is
     * requested last.
     */
    public void init(LayoutInflater inflater, ViewGroup container) {
        simpleInternalStorage = SimpleInternalStorage.getInstance();

        inflateAndFindViewById(inflater, container);
        createAndSetListener();
        setHeaderViews();

        visibleListView();
        requestGetListData();
    }

    /**
     * Inflates without attaching to the container, then caches each view, builds the keyboard
     * listener and picks the real or read-only input depending on login and verification.
     */
    private void inflateAndFindViewById(LayoutInflater inflater, ViewGroup container) {
        inflated = inflater.inflate(R.layout.shared_comment_fragment, container, false);

        commentSwipeListView = (PullToRefreshSwipeListView) inflated.findViewById(R.id.shared_comment_fragment_swipe_listview);
        chatAndTalkPullToRefreshListView = (PullToRefreshStaggeredGridView) inflated.findViewById(R.id.shared_comment_fragment_listview);
        commentLinearLayout = (LinearLayout) inflated.findViewById(R.id.shared_comment_fragment_comment_linearlayout);
        commentExtraRelativeLayout = (RelativeLayout) inflated.findViewById(R.id.shared_comment_fragment_comment_extra_relativeLayout);
        commentExtraAddPhotoWrapperLinearLayout = (LinearLayout) inflated.findViewById(R.id.shared_comment_fragment_comment_extra_add_photo_linearlayout_wrapper);
        commentExtraAddPhotoLinearLayout = (LinearLayout) inflated.findViewById(R.id.shared_comment_fragment_comment_extra_add_photo_linearlayout);
        commentExtraAddPhotoCameraButton = (Button) inflated.findViewById(R.id.shared_comment_fragment_comment_extra_add_photo_camera_button);
        commentExtraAddPhotoAlbumButton = (Button) inflated.findViewById(R.id.shared_comment_fragment_comment_extra_add_photo_album_button);
        commentExtraOpenLinearLayout = (LinearLayout) inflated.findViewById(R.id.shared_comment_fragment_comment_open_extra_button_linearlayout);
        commentExtraOpenImageView = (ImageView) inflated.findViewById(R.id.shared_comment_fragment_comment_open_extra_button_image_view);
        commentExtraThumnailFrameLayout = (FrameLayout) inflated.findViewById(R.id.shared_comment_fragment_comment_extra_thumnail_frameLayout);
        commentExtraThumnailImageView = (ImageView) inflated.findViewById(R.id.shared_comment_fragment_comment_extra_thumnail_image);
        commentExtraThumnailCancelImageView = (ImageView) inflated.findViewById(R.id.shared_comment_fragment_comment_extra_thumnail_cancel_image);
        commentPostRelativeLayout = (RelativeLayout) inflated.findViewById(R.id.shared_comment_fragment_comment_post_relativelayout);
        commentInputLimitedEditText = (LimitedEditText) inflated.findViewById(R.id.shared_comment_fragment_comment_limitededittext);
        commentInputDummyEditText = (TextView) inflated.findViewById(R.id.shared_comment_fragment_comment_dummy_edittext);
        commentCountTextView = (TextView) inflated.findViewById(R.id.shared_comment_fragment_comment_count);
        commentSubmitRelativeLayout = (RelativeLayout) inflated.findViewById(R.id.shared_comment_fragment_comment_submit_relativeLayout);
        commentSubmitImageView = (ImageView) inflated.findViewById(R.id.shared_comment_fragment_comment_submit_image_view);
        commentReplyTextView = (TextView) inflated.findViewById(R.id.shared_comment_fragment_comment_reply_textview);

        // When the keyboard appears the form is shown; when it disappears the form is hidden
        // without clearing the input, except right after an activity result, when the form is
        // reopened once.
        onKeyBoardVisibilityListener = new OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    showCommentInputForm();
                } else {
                   if(isOnActivityResultReceived) {
                        showCommentInputForm();
                        isOnActivityResultReceived = false;
                    }else {
                       hideCommentInputForm(false);
                   }
                }
            }
        };

        if (centralRepository.isLoggedIn() && centralRepository.account.isEmailVerified()) {
            commentInputDummyEditText.setVisibility(View.GONE);
            setKeyboardListener(onKeyBoardVisibilityListener);
        } else {
            commentInputLimitedEditText.setEnabled(false);
            commentInputLimitedEditText.setVisibility(View.INVISIBLE);
            commentInputDummyEditText.setVisibility(View.VISIBLE);
        }
    }

    private void createAndSetListener() {

        commentInputLimitedEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // ENTER, once on its key down, submits through the submit button's click handler
                // and then clears the form. Returning false lets the key continue to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    commentSubmitRelativeLayout.performClick();
                    hideCommentInputForm(true);

                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // BACK clears and hides the form on both its key down and key up, since the
                    // action is not checked here.
                    hideCommentInputForm(true);
                }
                return false;
            }
        });

        // Submitting is left to the subclass's postComment; the ENTER handler above reaches this
        // listener through performClick.
        commentSubmitRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                postComment();
            }
        });

        // Toggles the add-photo row and swaps the open icon between its normal and selected
        // drawables so the icon matches the row.
        commentExtraAddPhotoWrapperLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (commentExtraAddPhotoLinearLayout.getVisibility() == View.VISIBLE) {
                    commentExtraAddPhotoLinearLayout.setVisibility(View.GONE);
                    commentExtraOpenImageView.setImageResource(R.drawable.share_comment_fragment_comment_extra_button_selector);
                } else {
                    commentExtraAddPhotoLinearLayout.setVisibility(View.VISIBLE);
                    commentExtraOpenImageView.setImageResource(R.drawable.share_comment_fragment_comment_extra_button_selected_selector);
                }
            }
        });

        // The camera is told to write its result to camera_take_file.png in the external
        // directory, the same name onActivityResult reads back under request code 101.
        commentExtraAddPhotoCameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(SimpleInternalStorage.EXTERNAL_DIRECTORY + "/" + "camera_take_file" + ".png")));
                // Saves the typed text so displayThumbnail can put it back after the camera
                // returns.
                inputText = commentInputLimitedEditText.getText().toString();
                startActivityForResult(cameraIntent, 101);
            }
        });

        commentExtraAddPhotoAlbumButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Album picks keep the typed text in tempCommentString, which onActivityResult
                // restores, and null inputText so displayThumbnail does not overwrite the restored
                // text.
                tempCommentString = commentInputLimitedEditText.getText().toString();
                inputText = null;
                // Nothing is started when createAlbumActionIntent returns null; the result arrives
                // under request code 100.
                if (PhotopingUtil.createAlbumActionIntent() != null) {
                    startActivityForResult(PhotopingUtil.createAlbumActionIntent(), 100);
                }
            }
        });

        // Drops the attachment: the flag, the path and the shown bitmap are cleared, the thumbnail
        // frame is hidden and the open icon comes back unselected; hideCommentInputForm and the
        // failed-read path in onActivityResult also trigger it by performClick.
        commentExtraThumnailCancelImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                thumbnailAdded = false;
                commentExtraOpenImageView.setVisibility(View.VISIBLE);

                commentExtraOpenImageView.setImageResource(R.drawable.share_comment_fragment_comment_extra_button_selector);

                commentExtraThumnailFrameLayout.setVisibility(View.GONE);
                commentExtraThumnailImageView.setVisibility(View.INVISIBLE);
                commentExtraThumnailCancelImageView.setVisibility(View.INVISIBLE);
                filePath = null;
                commentExtraThumnailImageView.setImageBitmap(null);
            }
        });

        // The slide buttons sit in the row's parent FrameLayout, next to the swiping front view,
        // so they are looked up through view.getParent(); they are enabled only while a row is
        // fully open.
        commentSwipeListView.getRefreshableView().setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClosed(View view, int position, boolean fromRight) {
                // After closing, the more icon goes back to its off state and the report, delete
                // and reply buttons are disabled and the close strip hidden, so a hidden button
                // cannot act.
                super.onClosed(view, position, fromRight);
                ((ImageView) view.findViewById(R.id.shared_comment_fragment_image_view_more)).setImageResource(R.drawable.btn_commentm_off_selector);
                ((FrameLayout) view.getParent()).findViewById(R.id.shared_comment_fragment_image_view_slide_repoert).setEnabled(false);
                ((FrameLayout) view.getParent()).findViewById(R.id.shared_comment_fragment_image_view_slide_delete).setEnabled(false);
                ((FrameLayout) view.getParent()).findViewById(R.id.shared_comment_fragment_image_view_slide_comment).setEnabled(false);
                ((FrameLayout) view.getParent()).findViewById(R.id.shared_comment_fragment_slide_close_linear_layout).setVisibility(View.GONE);
            }

            // Once a row is fully open, its more icon switches state and its slide buttons become
            // enabled, with the close strip shown.
            @Override
            public void onOpened(View view, int position, boolean fromRight) {
                ((ImageView) view.findViewById(R.id.shared_comment_fragment_image_view_more)).setImageResource(R.drawable.btn_commentm_on_off_selector);
                ((FrameLayout) view.getParent()).findViewById(R.id.shared_comment_fragment_image_view_slide_repoert).setEnabled(true);
                ((FrameLayout) view.getParent()).findViewById(R.id.shared_comment_fragment_image_view_slide_delete).setEnabled(true);
                ((FrameLayout) view.getParent()).findViewById(R.id.shared_comment_fragment_image_view_slide_comment).setEnabled(true);
                ((FrameLayout) view.getParent()).findViewById(R.id.shared_comment_fragment_slide_close_linear_layout).setVisibility(View.VISIBLE);
            }

            // Buttons are disabled as soon as closing starts, so a tap during the close animation
            // does nothing.
            @Override
            public void onStartClose(View view, int position, boolean fromRight) {
                ((FrameLayout) view.getParent()).findViewById(R.id.shared_comment_fragment_image_view_slide_repoert).setEnabled(false);
                ((FrameLayout) view.getParent()).findViewById(R.id.shared_comment_fragment_image_view_slide_delete).setEnabled(false);
                ((FrameLayout) view.getParent()).findViewById(R.id.shared_comment_fragment_image_view_slide_comment).setEnabled(false);
                ((FrameLayout) view.getParent()).findViewById(R.id.shared_comment_fragment_slide_close_linear_layout).setVisibility(View.GONE);
            }
        });

        // Tapping the reply label cancels the reply by hiding it and emptying its text;
        // hideCommentInputForm(true) clicks it for the same effect.
        commentReplyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentReplyTextView.setVisibility(View.GONE);
                commentReplyTextView.setText("");
            }
        });

        // A logged-in user who is not verified is sent to email verification; anyone not logged in
        // is sent to login.
        commentInputDummyEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (centralRepository.isLoggedIn()) {
                     EmailVerifyPopupActivity_.intent(getActivity()).start();
                } else {
                    LoginPopupActivity_.intent(getActivity()).start();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Proceeds when the result carries a uri or was not canceled; for example a camera
        // RESULT_OK with null data proceeds, while a canceled pick without data returns without
        // restoring text or calling super.
        if ((data != null && data.getData() != null) || resultCode != Activity.RESULT_CANCELED) {
            // Restores text saved by the album button; after a camera result tempCommentString is
            // normally null, which TextView.setText shows as empty, and displayThumbnail then
            // restores inputText.
            commentInputLimitedEditText.setText(tempCommentString);
            tempCommentString = null;
            // Lets the keyboard-hidden callback that follows the returning activity reopen the
            // form instead of hiding it.
            isOnActivityResultReceived = true;

            if (requestCode == 100) {

                // An album result without a uri has nothing to attach, so it is only handed to
                // super.
                if (data == null || data.getData() == null) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                // Paths that can be read as a local file are decoded from disk; paths containing
                // "dropbox" or "googleusercontent", or a null path, are read through the content
                // resolver instead.
                filePath = BitmapUtil.getFilePathFromUri(getActivity(), data.getData());
                Bitmap bitmap = null;
                if (filePath != null && !filePath.contains("dropbox") && !filePath.contains("googleusercontent")) {
                    bitmap = BitmapUtil.decodeBitmapFilePathWithoutOom(filePath, 1);
                    bitmap = BitmapUtil.resizeToMaxOfShortEdgeSize(bitmap, 1024);
                } else {
                    InputStream is = null;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        is = getActivity().getContentResolver().openInputStream(data.getData());
                        // Stream-decoded images are resized and written to tmpfile.png, and
                        // filePath is pointed there so displayThumbnail can read a local file.
                        bitmap = BitmapUtil.resizeToMaxOfShortEdgeSize(BitmapFactory.decodeStream(is, null, options), 1024);
                        byte[] byteArray = BitmapUtil.bitmapToByteArray(bitmap);
                        simpleInternalStorage.saveExternal("tmpfile.png", byteArray);
                        filePath = simpleInternalStorage.getExternalPath("tmpfile.png");
                    } catch (IOException e) {
                        // If reading the stream fails, the attachment is cleared and no
                        // thumbnail is shown.
                        bitmap = null;
                        // Clicking cancel sets filePath to null, so the thumbnail step below is
                        // skipped.
                        commentExtraThumnailCancelImageView.performClick();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ignore) {
                            }
                        }
                    }
                }

                // A null filePath means there is nothing to attach, so no thumbnail is shown.
                if (filePath != null) {
                    displayThumbnail(bitmap);
                }

            } else if (requestCode == 101) {
                // Reads back the file the camera was told to write; its name matches the
                // EXTRA_OUTPUT given in the camera button handler.
                filePath = simpleInternalStorage.getExternalPath("camera_take_file" + ".png");
                if (filePath != null) {
                    Bitmap bitmap = BitmapUtil.decodeBitmapFilePathWithoutOom(filePath, 1);
                    bitmap = BitmapUtil.resizeToMaxOfShortEdgeSize(bitmap, 1024);
                    displayThumbnail(bitmap);
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Requires filePath to be non-null, as both callers check. Non-GIF images are rotated by the
     * angle BitmapUtil.getDegree returns for the file and resized again; GIFs ignore the passed
     * bitmap and are decoded again from filePath. Both are saved as comment_tmpfile.png, so
     * filePath always ends on that processed copy.
     */
    private void displayThumbnail(Bitmap bitmap) {
        if (!(filePath.endsWith("gif"))) {
            bitmap = BitmapUtil.getRotatedBitmap(bitmap, BitmapUtil.getDegree(filePath));
            bitmap = BitmapUtil.resizeToMaxOfShortEdgeSize(bitmap, 1024);

            byte[] byteArray = BitmapUtil.bitmapToByteArray(bitmap);
            simpleInternalStorage.saveExternal("comment_tmpfile.png", byteArray);
            filePath = simpleInternalStorage.getExternalPath("comment_tmpfile.png");
        } else {
            bitmap = BitmapUtil.decodeBitmapFilePathWithoutOom(filePath, 1);
            bitmap = BitmapUtil.resizeToMaxOfShortEdgeSize(bitmap, 1024);

            byte[] byteArray = BitmapUtil.bitmapToByteArray(bitmap);
            simpleInternalStorage.saveExternal("comment_tmpfile.png", byteArray);
            filePath = simpleInternalStorage.getExternalPath("comment_tmpfile.png");
        }

        // The thumbnail replaces the open icon and the add-photo row collapses, leaving the cancel
        // icon as the only way to drop the attachment.
        thumbnailAdded = true;
        commentExtraThumnailImageView.setImageBitmap(bitmap);
        commentExtraThumnailImageView.setVisibility(View.VISIBLE);
        commentExtraThumnailCancelImageView.setVisibility(View.VISIBLE);
        commentExtraOpenImageView.setVisibility(View.INVISIBLE);
        commentExtraThumnailFrameLayout.setVisibility(View.VISIBLE);
        commentExtraAddPhotoLinearLayout.setVisibility(View.GONE);
        // Only non-empty saved camera text is restored, so an album pick, which leaves inputText
        // null, keeps the text onActivityResult restored.
        if(!TextUtils.isEmpty(inputText)){
            commentInputLimitedEditText.setText(inputText);
        }
        commentInputLimitedEditText.requestFocusFromTouch();
        showCommentInputForm();
    }

    /**
     * Already-verified accounts get the form at once; otherwise requestCheckEmailVerified from
     * BaseFragment is given a callback that shows it.
     */
    protected void showCommentInputForm() {
        if(centralRepository.account.isEmailVerified()){
            showCommentInputFormAndKeyboard();
        }else {
            requestCheckEmailVerified(new ExecuteListener() {
                @Override
                public void execute() {
                    showCommentInputFormAndKeyboard();
                }
            });
        }

    }

    @UiThread
    public void showCommentInputFormAndKeyboard() {
        commentInputLimitedEditText.setEnabled(true);
        commentInputLimitedEditText.setVisibility(View.VISIBLE);
        commentInputDummyEditText.setVisibility(View.GONE);

        PhotopingUtil.showKeyboard(commentInputLimitedEditText);
        commentExtraRelativeLayout.setVisibility(View.VISIBLE);
        if (!(commentReplyTextView.getText().toString().isEmpty())) {
            commentReplyTextView.setVisibility(View.VISIBLE);
        }

        inflated.setPadding(0, 0, 0, 0);
        getRootFragmentActivity().hideFooterLinearLayout();
    }

    /**
     * clearInput resets the saved and typed text, the reply label and the attachment by clicking
     * their own handlers, so these are reset the same way as when the user taps them.
     */
    public void hideCommentInputForm(boolean clearInput) {
        PhotopingUtil.hideKeyboard(getActivity());
        if (clearInput) {
            inputText ="";
            commentInputLimitedEditText.setText("");
            commentInputLimitedEditText.setSelection(0);
            commentReplyTextView.performClick();
            commentExtraThumnailCancelImageView.performClick();
        }

        // Skipped when isNotAvailable() is true, so resources and the root activity are not
        // touched then. Otherwise the bottom padding is set to the footer height, the extra strip
        // and reply label are hidden, an open add-photo row is collapsed, a BACK key down is sent
        // to the root activity and its footer is shown again.
        if (!isNotAvailable()) {
            inflated.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.radio_layout_height));
            inflated.requestFocus();
            commentReplyTextView.setVisibility(View.GONE);
            commentExtraRelativeLayout.setVisibility(View.GONE);
            if (commentExtraAddPhotoLinearLayout.getVisibility() == View.VISIBLE) {
                commentExtraAddPhotoWrapperLinearLayout.performClick();
            }

            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            getRootFragmentActivity().dispatchKeyEventToRoot(event);
            getRootFragmentActivity().showFooterLinearLayout();
        }
    }

    /**
     * Formats R.string.comment_reply_to with the nickname; showCommentInputFormAndKeyboard
     * re-shows the label only while this text is non-empty.
     */
    protected void showCommentReplyTextView(String nickname) {
        commentReplyTextView.setText(getString(R.string.comment_reply_to, nickname));
        commentReplyTextView.setVisibility(View.VISIBLE);
    }

    @UiThread
    public void showPostCommentCompletePopup() {
        PhotopingUtil.showPostCommentCompletePopup(getActivity());
    }

    /**
     * Removes the bottom padding the same way as showing the form, without touching the keyboard
     * or the footer.
     */
    public void hidePadding() {
        inflated.setPadding(0, 0, 0, 0);
    }

    /*
                    ##########             ############             ##########
                    #          #           #          #             #          #
                    #          #           #          #             #          #
                    #          #           #          #             #          #
                    ##########             ############             ##########

                            adapters below
    */

    public class CommentAdapter extends GenericBaseAdapter<Comment> {

        @Override
        public int getCount() {
            // Reserves one row for the empty placeholder: a null list gives 0 rows, an empty list
            // 1 row, and 3 comments give 3 rows.
            return list == null ? 0 : (list.size() == 0 ? 1 : list.size());
        }

        public CommentAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        public CommentAdapter(LayoutInflater inflater, List<Comment> list) {
            super(inflater, list);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Type 0 is only the placeholder row at position 0 of an empty list; every real comment is
         * type 1.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0 && list.size() == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The placeholder is inflated fresh each time, and a recycled view tagged
            // "emptyContent" is never reused as a comment row.
            if (getItemViewType(position) == 0)  {
                convertView = inflater.inflate(R.layout.empty_list_view, parent, false);
            } else {
                if (convertView == null || "emptyContent".equals(convertView.getTag())) {
                    convertView = inflater.inflate(R.layout.idol_user_gallery_activity_comment_list_item, parent, false);
                }
                final Comment comment = list.get(position);

                OptimalResolutionImageView userImageView = (OptimalResolutionImageView) convertView.findViewById(R.id.shared_comment_fragment_image_view_user_image);
                LinearLayout hamburgerLayout = (LinearLayout) convertView.findViewById(R.id.shared_comment_fragment_linear_layout_hamburger);
                View reReply = convertView.findViewById(R.id.shared_comment_fragment_image_view_slide_comment);
                View slideRepoert = convertView.findViewById(R.id.shared_comment_fragment_image_view_slide_repoert);
                View slideDelete = convertView.findViewById(R.id.shared_comment_fragment_image_view_slide_delete);
                TextView userNameTextView = (TextView) convertView.findViewById(R.id.shared_comment_fragment_text_view_user_name);
                final ImageView staffIcon = (ImageView) convertView.findViewById(R.id.shared_comment_fragment_staff_icon);
                TextView uploadDateTextView = (TextView) convertView.findViewById(R.id.shared_comment_fragment_text_view_upload_date);
                TextView contentsTextView = (TextView) convertView.findViewById(R.id.shared_comment_fragment_text_view_contents);
                OptimalResolutionImageView contentsImageView = (OptimalResolutionImageView) convertView.findViewById(R.id.shared_comment_fragment_image_view_contents);
                final LinearLayout slideCloseLayout = (LinearLayout) convertView.findViewById(R.id.shared_comment_fragment_slide_close_linear_layout);
                RelativeLayout contentsWrapper = (RelativeLayout) convertView.findViewById(R.id.shared_comment_fragment_relative_layout_upload_contents_wrapper);

                TextView receiverNickname = (TextView) convertView.findViewById(R.id.message_my_chat_item_receiver_textview);
                TextView commentLikeButton = (TextView) convertView.findViewById(R.id.text_view_like);
                TextView like_count = (TextView) convertView.findViewById(R.id.text_view_like_count);

                // Every listener is rebound on each call because recycled rows would otherwise
                // keep handlers bound to an earlier comment.
                like_count.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchUserListFragment(comment);
                    }
                });

                // Liked comments show a red icon and an unlike action, others a black icon and a
                // like action; both require login and send logged-out users to the login popup.
                if (comment.isLiked()) {
                    like_count.setText(comment.getLikeCount() + "");
                    like_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_red, 0, 0, 0);
                    commentLikeButton.setText(getString(R.string.comment_un_like));
                    commentLikeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (centralRepository.isLoggedIn()) {
                                requestUnLikeComment(comment);
                            } else {
                                LoginPopupActivity_.intent(getActivity()).start();
                            }
                        }
                    });
                } else {
                    like_count.setText(comment.getLikeCount() + "");
                    like_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_black, 0, 0, 0);
                    commentLikeButton.setText(getString(R.string.comment_like));
                    commentLikeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (centralRepository.isLoggedIn()) {
                                requestLikeComment(comment);
                            } else {
                                LoginPopupActivity_.intent(getActivity()).start();
                            }
                        }
                    });
                }


                // The reply-to line appears only when the comment names a receiver.
                if (comment.getReceiverNickname() != null) {
                    receiverNickname.setText(getString(R.string.reply_to, comment.getReceiverNickname()));
                    receiverNickname.setVisibility(View.VISIBLE);
                } else {
                    receiverNickname.setVisibility(View.GONE);
                }

                if (comment.getWriter().isStaff()) {
                    staffIcon.setVisibility(View.VISIBLE);
                } else {
                    staffIcon.setVisibility(View.GONE);
                }

                // Logged-in users get the hamburger and slide menu; its buttons start disabled and
                // are enabled by the swipe listener's onOpened once the row is fully open.
                if (BaseCommentFragment.this.getCentralRepository().isLoggedIn()) {
                    slideCloseLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isReplySlideOpened(position)) {
                                closeReplySlide(position);
                                slideCloseLayout.setVisibility(View.GONE);
                            }
                        }
                    });

                    hamburgerLayout.setVisibility(View.VISIBLE);
                    hamburgerLayout.setTag(comment);
                    hamburgerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleReplySlideAt(position);
                        }
                    });

                    reReply.setEnabled(false);
                    slideDelete.setEnabled(false);
                    slideRepoert.setEnabled(false);

                    // Replying goes through the email-verification check before reReply fills in
                    // the receiver and opens the form.
                    reReply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestCheckEmailVerified(new ExecuteListener() {
                                @Override
                                public void execute() {
                                    reReply(position, comment);
                                }
                            });
                        }
                    });

                    slideDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            replyDelete(position, comment.getId());
                        }
                    });

                    slideRepoert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            replyReport(position, comment.getId());
                        }
                    });

                    // The author of a comment sees delete and others see report; never both.
                    if (BaseCommentFragment.this.getCentralRepository().isMe(comment.getWriter().getId())) {
                        slideRepoert.setVisibility(View.GONE);
                        slideDelete.setVisibility(View.VISIBLE);
                    } else {
                        slideRepoert.setVisibility(View.VISIBLE);
                        slideDelete.setVisibility(View.GONE);
                    }

                } else {
                    hamburgerLayout.setVisibility(View.INVISIBLE);
                    reReply.setEnabled(false);
                    slideDelete.setEnabled(false);
                    slideRepoert.setEnabled(false);
                }

                // Underlines are removed from the displayed text only when TextView stored it as a
                // Spannable.
                contentsTextView.setText(comment.getText());
                CharSequence viewText = contentsTextView.getText();
                if (viewText instanceof Spannable)
                    PhotopingUtil.removeUnderlines((Spannable) viewText);

                uploadDateTextView.setText(TimeUtils.getInstance().timeAgo(comment.getCreateTime()));
                int paddingBottom = contentsWrapper.getPaddingBottom();
                int paddingTop = contentsWrapper.getPaddingTop();
                int paddingRight = contentsWrapper.getPaddingRight();
                contentsWrapper.setPadding(contentsWrapper.getPaddingLeft(), paddingTop, paddingRight, paddingBottom);


                // Writer details and profile taps are bound only when the comment has a writer.
                if (comment.getWriter() != null) {
                    if (comment.getWriter().getPhoto() != null) {
                        userImageView.display(comment.getWriter().getPhoto(), 80, 80);
                    } else {
                        userImageView.setImageResource(R.drawable.default_comment_profile_image);
                    }
                    userNameTextView.setText(comment.getWriter().getNickname());
                    userNameTextView.setOnClickListener(dispatchUserProfileView(comment));
                    userImageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PhotopingUtil.dispatchProfileFragment(comment.getWriter().getId(), BaseCommentFragment.this.getFragmentStackManager());

                        }
                    });
                }
                // The text is anchored left of the photo by default; when there is no photo the
                // same LEFT_OF rule is set again on the hamburger, replacing the earlier anchor,
                // so a recycled row never keeps a stale anchor.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentsTextView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.shared_comment_fragment_image_view_contents);

                if (comment.getPhoto() != null) {
                    contentsImageView.display(comment.getPhoto(), 100, 100);
                    contentsImageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PhotopingUtil.dispatchIdolMediaDetailActivity(getActivity(), comment.getPhoto(), true, true);

                        }
                    });
                    contentsImageView.setVisibility(View.VISIBLE);
                } else {
                    contentsImageView.setVisibility(View.GONE);
                    layoutParams = (RelativeLayout.LayoutParams) contentsTextView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.shared_comment_fragment_linear_layout_hamburger);
                }

                // An empty listener makes the row clickable, so taps on the row are consumed here
                // and perform no action.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            return convertView;
        }

        protected void closeReplySlide(int position) {
            // The swipe list counts header rows, so the adapter position is shifted: with 2
            // headers, comment 0 is list position 2.
            int truePosition = (position + BaseCommentFragment.this.commentSwipeListView.getRefreshableView().getHeaderViewsCount());

            BaseCommentFragment.this.commentSwipeListView.getRefreshableView().closeAnimate(truePosition);
        }

        protected boolean isReplySlideOpened(int position) {
            int truePosition = (position + BaseCommentFragment.this.commentSwipeListView.getRefreshableView().getHeaderViewsCount());

            return BaseCommentFragment.this.commentSwipeListView.getRefreshableView().isOpened(truePosition);
        }

        /**
         * Closes the row if it is open; otherwise closes every other open row first, so at most
         * one row is open, then opens this one from the right. Returns whether the row is now
         * open.
         */
        protected boolean toggleReplySlideAt(int position) {
            int truePosition = (position + BaseCommentFragment.this.commentSwipeListView.getRefreshableView().getHeaderViewsCount());

            boolean isOpended = BaseCommentFragment.this.commentSwipeListView.getRefreshableView().isOpened(truePosition);

            if (isOpended) {
                BaseCommentFragment.this.commentSwipeListView.getRefreshableView().closeAnimate(truePosition);
            } else {
                BaseCommentFragment.this.commentSwipeListView.getRefreshableView().closeOpenedItems();
                BaseCommentFragment.this.commentSwipeListView.getRefreshableView().openRightAnimate(truePosition);
            }

            return !isOpended;
        }

        /**
         * Closes the row's menu first, then asks for confirmation; reportComment runs only if the
         * popup's button is pressed.
         */
        protected void replyReport(int position, final long commentId) {
            toggleReplySlideAt(position);
            PhotopingUtil.showErrorPopup(BaseCommentFragment.this.getString(R.string.shared_comment_fragment_report_title_message), BaseCommentFragment.this.getString(R.string.shared_comment_fragment_report_content_message), getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaseCommentFragment.this.reportComment(commentId);
                }
            });
        }

        /**
         * Closes the row's menu, then deletes through deleteComment only after the dialog is
         * confirmed.
         */
        protected void replyDelete(int position, final long commentId) {
            toggleReplySlideAt(position);
            PhotopingUtil.showDialogPopup(R.string.dialog_delete_content_message, getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaseCommentFragment.this.deleteComment(commentId);
                }
            });
        }

        /**
         * Stores the receiver before showing the label and the form, so a post made from the form
         * can address that writer.
         */
        protected void reReply(int position, final Comment comment) {
            BaseCommentFragment.this.receiverId = comment.getWriter().getId() + "";
            toggleReplySlideAt(position);
            BaseCommentFragment.this.showCommentReplyTextView(comment.getWriter().getNickname());
            BaseCommentFragment.this.showCommentInputForm();
        }

        /**
         * Shared by the nickname click; it logs the writer id and opens that user's profile on the
         * fragment stack.
         */
        private View.OnClickListener dispatchUserProfileView(final Comment comment) {
            return new View.OnClickListener() {
                public void onClick(View v) {
                    GZLog.d("comment writer id : %d", comment.getWriter().getId());
                    PhotopingUtil.dispatchProfileFragment(comment.getWriter().getId(), BaseCommentFragment.this.getFragmentStackManager());
                }
            };
        }

        @Override
        protected View getFooterView() {
            return BaseCommentFragment.this.getFooter();
        }
    }

    public class MessageAdapter extends GenericBaseAdapter<ChatAndMessage> {

        private static final int TYPE_MINE = 0;
        private static final int TYPE_OTHER = 1;
        /**
         * Supplies the nickname and photo for other-side bubbles; ChatAdapter does not set it and
         * instead fills these from each chat's writer.
         */
        User otherUser;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Drawing the last row asks the subclass for more data when isNeededRequestMore(true,
            // 10) allows it, giving paging by scrolling.
            if (position == getList().size() - 1 && isNeededRequestMore(true, 10)) {
                BaseCommentFragment.this.requestGetListData();
            }

            // Bubble layout is picked by getItemViewType, so the mine and other layouts are
            // recycled separately.
            if (getItemViewType(position) == TYPE_MINE) {
                return getMyChatView(position, convertView, parent);
            } else {
                return getOtherChatView(position, convertView, parent);
            }
        }

        protected View getOtherChatView(int position, View convertView, ViewGroup parent) {
            final ChatAndMessage item = getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.idol_user_message_activity_other_chat_item, parent, false);
            }
            TextView messageTextView = (TextView) convertView.findViewById(R.id.message_other_chat_item_message_textview);
            TextView timeTextView = (TextView) convertView.findViewById(R.id.message_other_chat_item_time_textview);
            TextView nicknameTextView = (TextView) convertView.findViewById(R.id.message_other_chat_item_nickname_textview);
            OptimalResolutionImageView profileImageView = (OptimalResolutionImageView) convertView.findViewById(R.id.message_other_chat_item_user_image_view);
            OptimalResolutionImageView attachedPhotoImageView = (OptimalResolutionImageView) convertView
                    .findViewById(R.id.message_other_chat_item_attached_photo_image_view);
            RelativeLayout timelineRelativeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.message_other_date_timeline_wrapper_relative_layout);
            TextView dateTextView = (TextView) convertView.findViewById(R.id.message_other_date_timeline_date_textview);

            // A Message opens its sender's profile and a Chat opens its writer's; other item types
            // do nothing.
            profileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item instanceof Message) {
                        PhotopingUtil.dispatchProfileFragment(((Message) item).getSenderId(), BaseCommentFragment.this.getFragmentStackManager());
                    } else if (item instanceof Chat) {
                        PhotopingUtil.dispatchProfileFragment(((Chat) item).getWriter().getId(), BaseCommentFragment.this.getFragmentStackManager());

                    }
                }
            });

            attachedPhotoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotopingUtil.dispatchIdolMediaDetailActivity(getActivity(), item.getPhoto(), true, true);
                }
            });

            messageTextView.setText(item.getText());
            timeTextView.setText(TimeUtils.getInstance().getChatAndTalkTimeFormat(item.getSentTime()));

            Photo profilePhoto = null;

            // Without otherUser the nickname is left as it was and the default profile image is
            // used.
            if (otherUser != null) {
                nicknameTextView.setText(otherUser.getNickname());
                profilePhoto = otherUser.getPhoto();
            }

            if (profilePhoto != null) {
                profileImageView.setVisibility(View.VISIBLE);
                profileImageView.display(profilePhoto, 100, 100);
            } else {
                profileImageView.setImageResource(R.drawable.default_comment_profile_image);
            }

            final Photo attachedPhoto = item.getPhoto();

            // Attached photos show at 150 by 150 and open the media detail screen; rows without
            // one hide the image view.
            if (attachedPhoto != null) {
                attachedPhotoImageView.setVisibility(View.VISIBLE);
                attachedPhotoImageView.display(attachedPhoto, 150, 150);
                attachedPhotoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotopingUtil.dispatchIdolMediaDetailActivity(getActivity(), attachedPhoto, true, true);
                    }
                });
            } else {
                attachedPhotoImageView.setVisibility(View.GONE);
            }

            // The day header is drawn when needTimeline says this row starts a new day.
            if (needTimeline(position, list.size())) {
                timelineRelativeLayout.setVisibility(View.VISIBLE);
                dateTextView.setText(TimeUtils.getInstance().getChatAndTalkDateFormat(item.getSentTime()));
            } else {
                timelineRelativeLayout.setVisibility(View.GONE);
            }

            // Opens otherUser's profile; ChatAdapter replaces this listener with one bound to each
            // chat's writer.
            nicknameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileFragment fragment = ProfileFragment_.builder().userId(otherUser.getId()).build();
                    BaseCommentFragment.this.getFragmentStackManager().linkToCurrentStack(fragment);
                }
            });


            return convertView;
        }

        protected View getMyChatView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.idol_user_message_activity_my_chat_item, parent, false);
            }
            TextView messageTextView = (TextView) convertView.findViewById(R.id.message_my_chat_item_message_textview);
            TextView timeTextView = (TextView) convertView.findViewById(R.id.message_my_chat_item_time_textview);
            OptimalResolutionImageView attachedPhotoImageView = (OptimalResolutionImageView) convertView
                    .findViewById(R.id.message_my_chat_item_attached_photo_image_view);
            RelativeLayout timelineRelativeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.message_my_date_timeline_wrapper_relative_layout);
            TextView dateTextView = (TextView) convertView.findViewById(R.id.message_my_date_timeline_date_textview);
            final ChatAndMessage item = getItem(position);

            messageTextView.setText(item.getText());
            timeTextView.setText(TimeUtils.getInstance().getChatAndTalkTimeFormat(item.getSentTime()));

            final Photo attachedPhoto = item.getPhoto();

            if (attachedPhoto != null) {
                attachedPhotoImageView.setVisibility(View.VISIBLE);
                attachedPhotoImageView.display(attachedPhoto, 150, 150);
                attachedPhotoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotopingUtil.dispatchIdolMediaDetailActivity(getActivity(), attachedPhoto, true, true);
                    }
                });

            } else {
                attachedPhotoImageView.setVisibility(View.GONE);
            }

            if (needTimeline(position, list.size())) {
                timelineRelativeLayout.setVisibility(View.VISIBLE);
                dateTextView.setText(TimeUtils.getInstance().getChatAndTalkDateFormat(item.getSentTime()));
            } else {
                timelineRelativeLayout.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Items the current user sent use the mine layout; all others use the other layout.
            return getItem(position).isMe() ? TYPE_MINE : TYPE_OTHER;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }


        public MessageAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        public MessageAdapter(LayoutInflater inflater, List<ChatAndMessage> list) {
            super(inflater, list);

        }

        public MessageAdapter(LayoutInflater inflater, List<ChatAndMessage> list, User otherUser) {
            super(inflater, list);
            this.otherUser = otherUser;

        }

        /**
         * The last row always gets a header; any other row gets one only when the following item
         * falls on a different calendar day. If rows 3 and 4 share a day, row 3 has no header, and
         * row 4 has one if it is last.
         */
        private boolean needTimeline(int position, int size) {

            if (position == size - 1) {
                return true;
            } else {
                ChatAndMessage thisItem = getItem(position);
                ChatAndMessage nextItem = getItem(position + 1);

                java.util.Date sentTime1 = thisItem.getSentTime();
                java.util.Date sentTime2 = nextItem.getSentTime();

                if (TimeUtils.getInstance().isSameYearMonthDay(sentTime2, sentTime1)) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        @Override
        protected View getFooterView() {
            return BaseCommentFragment.this.getFooter();
        }
    }

    /**
     * Treats every item as a Chat, so its list must hold only Chat items or the casts below fail.
     */
    public class ChatAdapter extends MessageAdapter {

        public ChatAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        public ChatAdapter(LayoutInflater inflater, List<ChatAndMessage> list) {
            super(inflater, list);
        }

        /**
         * Builds the base bubble, then adds the like count with a red or black icon, a reply-to
         * line when there is a receiver, and a delete icon whose confirmed dialog calls
         * deleteComment with the chat id.
         */
        @Override
        protected View getMyChatView(int position, View convertView, ViewGroup parent) {
            View view = super.getMyChatView(position, convertView, parent);
            final Chat item = (Chat) getItem(position);
            ImageView deleteImageView = (ImageView) view.findViewById(R.id.message_my_chat_item_delete_image);
            TextView receiverNickname = (TextView) view.findViewById(R.id.message_my_chat_item_receiver_textview);

            TextView commentLikeButton = (TextView) view.findViewById(R.id.message_my_chat_item_like_textview);

            commentLikeButton.setVisibility(View.VISIBLE);

            // The like button shows only the count, with its icon telling liked from not liked;
            // tapping it requires login.
            if (item.isLiked()) {
                commentLikeButton.setText(item.getLikeCount() + "");
                commentLikeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_red, 0, 0, 0);
                commentLikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (centralRepository.isLoggedIn()) {
                            requestUnLikeChat(item);
                        } else {
                            LoginPopupActivity_.intent(getActivity()).start();
                        }
                    }
                });
            } else {
                commentLikeButton.setText(item.getLikeCount() + "");
                commentLikeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_black, 0, 0, 0);
                commentLikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (centralRepository.isLoggedIn()) {
                            requestLikeChat(item);
                        } else {
                            LoginPopupActivity_.intent(getActivity()).start();
                        }
                    }
                });

            }

            deleteImageView.setVisibility(View.VISIBLE);

            if (item.getReceiverNickname() != null) {
                receiverNickname.setVisibility(View.VISIBLE);
                receiverNickname.setText(BaseCommentFragment.this.getString(R.string.reply_to, item.getReceiverNickname()));
            } else {
                receiverNickname.setVisibility(View.GONE);
            }

            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotopingUtil.showDialogPopup(R.string.dialog_delete_content_message, getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteComment(item.getId());
                        }
                    });
                }
            });

            return view;
        }

        /**
         * Builds the base bubble, then replaces the photo, nickname and nickname tap with the chat
         * writer's own, and adds like, reply and report controls.
         */
        @Override
        protected View getOtherChatView(int position, View convertView, ViewGroup parent) {
            View view = super.getOtherChatView(position, convertView, parent);
            final Chat item = (Chat) getItem(position);
            TextView nicknameTextView = (TextView) view.findViewById(R.id.message_other_chat_item_nickname_textview);

            TextView receiverNickname = (TextView) view.findViewById(R.id.message_my_chat_item_receiver_textview);
            ImageView replyImage = (ImageView) view.findViewById(R.id.message_other_chat_item_reply_image);
            ImageView reportImage = (ImageView) view.findViewById(R.id.message_other_chat_item_report_image);
            OptimalResolutionImageView profileImage = (OptimalResolutionImageView) view.findViewById(R.id.message_other_chat_item_user_image_view);

            TextView commentLikeButton = (TextView) view.findViewById(R.id.message_my_chat_item_like_textview);

            commentLikeButton.setVisibility(View.VISIBLE);

            if (item.isLiked()) {
                commentLikeButton.setText(item.getLikeCount() + "");
                commentLikeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_red, 0, 0, 0);
                commentLikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (centralRepository.isLoggedIn()) {
                            requestUnLikeChat(item);
                        } else {
                            LoginPopupActivity_.intent(getActivity()).start();
                        }
                    }
                });
            } else {
                commentLikeButton.setText(item.getLikeCount() + "");
                commentLikeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_black, 0, 0, 0);
                commentLikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (centralRepository.isLoggedIn()) {
                            requestLikeChat(item);
                        } else {
                            LoginPopupActivity_.intent(getActivity()).start();
                        }
                    }
                });
            }


            if (item.getWriter().getPhoto() != null) {
                profileImage.display(item.getWriter().getPhoto(), 100, 100);
            } else {
                profileImage.setImageResource(R.drawable.default_comment_profile_image);
            }

            nicknameTextView.setText(item.getWriter().getNickname());

            nicknameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileFragment fragment = ProfileFragment_.builder().userId(item.getWriter().getId()).build();
                    BaseCommentFragment.this.getFragmentStackManager().linkToCurrentStack(fragment);
                }
            });

            if (item.getReceiverNickname() != null) {
                receiverNickname.setVisibility(View.VISIBLE);
                receiverNickname.setText(BaseCommentFragment.this.getString(R.string.reply_to, item.getReceiverNickname()));
            } else {
                receiverNickname.setVisibility(View.GONE);
            }
            // Replying stores the writer as receiver, shows the reply label and opens the form;
            // logged-out users get the login popup.
            replyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (centralRepository.isLoggedIn()) {
                        BaseCommentFragment.this.receiverId = item.getWriter().getId() + "";
                        BaseCommentFragment.this.showCommentReplyTextView(item.getWriter().getNickname());
                        BaseCommentFragment.this.showCommentInputForm();
                    } else {
                        LoginPopupActivity_.intent(getActivity()).start();
                    }
                }

            });

            replyImage.setVisibility(View.VISIBLE);
            reportImage.setVisibility(View.VISIBLE);
            // Reporting asks for confirmation first and sends the chat id to reportComment;
            // logged-out users get the login popup.
            reportImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (centralRepository.isLoggedIn()) {
                        PhotopingUtil.showErrorPopup(BaseCommentFragment.this.getString(R.string.chat_report_title_message), BaseCommentFragment.this.getString(R.string.chat_report_content_message),
                                getActivity(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BaseCommentFragment.this.reportComment(item.getId());
                                    }
                                });
                    } else {
                        LoginPopupActivity_.intent(getActivity()).start();
                    }
                }
            });
            return view;
        }

    }


}
