/*
 * Shows the message it was launched with and closes when the confirm button is clicked. Its
 * MessagePopupActivity_ subclass reads the message extra and binds the text view before init sets
 * the text.
 */
package kr.cysavik.photoping.android.module.popup;

import android.app.Activity;
import android.widget.TextView;

import kr.cysavik.photoping.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Popup that shows the message it was started with and closes on the confirm button.
 */
@EActivity(R.layout.message_popup_layout)
public class MessagePopupActivity extends Activity {

    @Extra
    String message;

    @ViewById
    TextView messagePopupTextView;

    @AfterViews
    void init() {
        messagePopupTextView.setText(message);
    }

    @Click
    void messagePopupConfirmButton() {
        finish();
    }

}
