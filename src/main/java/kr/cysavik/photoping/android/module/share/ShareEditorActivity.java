/*
 * Shows a one-screen editor for sharing an item or social post, prefilled with its name (and, for
 * Twitter, its web URL). The extras are read first and afterInject picks the name and URL; init
 * then uses them to fill the views once they exist. The cancel button returns RESULT_CANCELED. The
 * share button only acts for the Twitter id: it posts the edited text, or authenticates first and
 * repeats the click. On a successful post it returns RESULT_OK.
 */
package kr.cysavik.photoping.android.module.share;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Social;
import kr.cysavik.photoping.android.sns.GZSns;
import kr.cysavik.photoping.android.sns.GZSnsListener;
import kr.cysavik.photoping.android.util.PhotopingSnsUtil;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_share_editor)
public class ShareEditorActivity extends Activity implements View.OnClickListener {

    @ViewById
    ImageView shareEditorIconImageView;

    @ViewById
    TextView shareEditorTitleTextView;

    @ViewById
    EditText shareEditorEditText;

    @Extra
    Social social;

    @Extra
    int serviceProviderId;

    @Extra
    Item item;

    /**
     * Set once by afterInject from whichever extra is present, then read by init to prefill the
     * editor.
     */
    private String shareName;
    private String shareWebUrl;

    /**
     * The trailing space leaves the cursor after a separator once init moves the selection to the
     * end: for a name Sunset and URL u the Twitter text is "Sunset u " and the Facebook text
     * "Sunset ".
     */
    private static final String TWITTER_EDITOR_FORMAT = "%s %s ";
    private static final String FACEBOOK_EDITOR_FORMAT = "%s ";

    @AfterInject
    void afterInject() {
        // Item takes precedence when both extras are given. If neither is given, both fields stay
        // null and String.format writes the word null into the editor.
        if(item != null) {
            shareName = item.getName();
            shareWebUrl = item.getWebUrl();
        } else if(social != null) {
            shareName = social.getTitle();
            shareWebUrl = social.getOriginalUrl();
        }
    }

    @AfterViews
    void init() {

        // Provider ids are compared as literal int values. Any other id, including 0 when the
        // extra is absent, matches no case and leaves icon, title and text as the layout defines
        // them.
        switch (serviceProviderId) {
            case 2131427582: // Facebook
                shareEditorIconImageView.setImageResource(R.drawable.a_1_facebook);
                shareEditorTitleTextView.setText(R.string.facebook_orig);
                shareEditorEditText.setText(String.format(FACEBOOK_EDITOR_FORMAT, shareName));
                shareEditorEditText.setHint(R.string.facebook_share_hint);
                // Places the cursor after the prefilled text so typing appends to it, then asks
                // for the soft keyboard to open.
                shareEditorEditText.setSelection(shareEditorEditText.length());
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                break;
            case 2131427586: // Twitter
                shareEditorIconImageView.setImageResource(R.drawable.a_1_twitter);
                shareEditorTitleTextView.setText(R.string.twitter_orig);
                shareEditorEditText.setText(String.format(TWITTER_EDITOR_FORMAT, shareName, shareWebUrl));
                shareEditorEditText.setHint(R.string.twitter_share_hint);
                shareEditorEditText.setSelection(shareEditorEditText.length());
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                break;
            default:
                break;
        }

        // Both buttons share this activity as their listener, so onClick tells them apart only by
        // view id.
        Button cancelButton = (Button) findViewById(R.id.shareEditorCancelButton);
        Button shareButton = (Button) findViewById(R.id.shareEditorOkButton);

        cancelButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        // Any view other than the cancel button is handled as the share button.
        if (view.getId() == R.id.shareEditorCancelButton) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            String message = shareEditorEditText.getText().toString();

            // Only the Twitter id has a send path here; every other id reaches the default branch
            // and the click does nothing.
            switch (serviceProviderId) {
                case 2131427586: // Twitter
                    final GZSns gzTwitter = PhotopingSnsUtil.getTwitter(this);

                    if(gzTwitter.isEnabled()) {
                        // Each callback is wrapped in runOnUiThread before it shows a Toast or
                        // finishes, so the activity is only touched on the UI thread, whichever
                        // thread the callback runs on.
                        gzTwitter.sendPost(message, new GZSnsListener() {
                            @Override
                            public void onError(Exception e, final String str) {
                                // On failure the activity stays open with the edited text, so the
                                // user can press share again.
                                ShareEditorActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ShareEditorActivity.this, str, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            @Override
                            public void onComplete(String string) {
                                ShareEditorActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ShareEditorActivity.this, R.string.tweeted_your_picture, Toast.LENGTH_LONG).show();
                                        // The result is set before finish so the caller receives
                                        // RESULT_OK instead of the default canceled result.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            }
                        });
                    } else {
                        // Authenticate first, then retry the same click
                        gzTwitter.doAuthenticate(this, new GZSnsListener() {
                            @Override
                            public void onError(Exception e, final String str) {
                                ShareEditorActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ShareEditorActivity.this, str, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onComplete(String string) {
                                ShareEditorActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Re-entering onClick with the same view rereads the
                                        // editor text and checks isEnabled again, so after a
                                        // successful login the sendPost branch is taken.
                                        ShareEditorActivity.this.onClick(view);
                                    }
                                });
                            }
                        });
                    }

                    break;
                default:
                    break;
            }
        }
    }
}
