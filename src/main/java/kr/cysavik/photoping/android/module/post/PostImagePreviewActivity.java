package kr.cysavik.photoping.android.module.post;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.util.BitmapUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the picked image before posting. "Use" answers RESULT_OK: in mode 3 (wiki) the path goes
 * back in the "filePath" extra; otherwise the post screen opens here (mode 2 howdy, mode 4 vote
 * entry) and the calling chooser closes. Cancel answers RESULT_CANCELED, and the caller reopens
 * its picker.
 */
@EActivity(R.layout.activity_post_image_preview)
public class PostImagePreviewActivity extends BaseFragmentActivity {

    @Extra
    String filePath;

    @Extra
    int mode;

    @Extra
    long groupId;

    @Extra
    boolean postSelected;

    @Extra
    boolean youtubePostSelected;

    @Extra
    String postInformationMessage;

    @ViewById
    ImageView postImagePreviewImageView;

    @ViewById
    TextView postImagePreviewGifLabelTextView;

    @ViewById
    TextView postImagePreviewInformationMessageTextView;

    @AfterViews
    void init() {
        changeTitle(getString(R.string.label_post));
        visibleUseButton(getString(R.string.title_bt_hint_use), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                use();
            }
        });
        visibleCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        if (postInformationMessage != null) {
            postImagePreviewInformationMessageTextView.setText(postInformationMessage);
            postImagePreviewInformationMessageTextView.setVisibility(View.VISIBLE);
        } else {
            postImagePreviewInformationMessageTextView.setVisibility(View.GONE);
        }

        if (filePath != null) {
            Bitmap bitmap = BitmapUtil.getBitmapWithFilePath(filePath);
            postImagePreviewImageView.setImageBitmap(bitmap);

            if (filePath.endsWith(".gif")) {
                postImagePreviewGifLabelTextView.setVisibility(View.VISIBLE);
            } else {
                postImagePreviewGifLabelTextView.setVisibility(View.GONE);
            }
        }
    }

    void use() {
        // Without a file there is nothing to use, so the caller gets a cancel.
        if (filePath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (mode == 3) {
            Intent data = new Intent();
            data.putExtra("filePath", filePath);
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        // The same extras as PostYoutubeLinkActivity.dispatch sends for a link.
        Intent intent = PostIdolMediaActivity_.intent(this).filePath(filePath).get();

        if (mode == 4) {
            intent.putExtra("vote", true);
            intent.putExtra("groupId", groupId);
        }

        if (mode == 2) {
            intent.putExtra("howdy", true);
            intent.putExtra("groupId", 1000000L);
        }

        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

}
