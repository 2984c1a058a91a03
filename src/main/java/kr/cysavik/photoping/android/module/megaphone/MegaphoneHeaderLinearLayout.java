/*
 * Header view holding the megaphone text field and a writer label. Once views are bound, init
 * shows the account nickname and blocks the Enter key, and getMegaphoneString returns the entered
 * text with newlines removed.
 */
package kr.cysavik.photoping.android.module.megaphone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.megaphone_list_header)
public class MegaphoneHeaderLinearLayout extends LinearLayout {
    public MegaphoneHeaderLinearLayout(Context context) { super(context); }

    public MegaphoneHeaderLinearLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public MegaphoneHeaderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @ViewById EditText megaphoneEditText;
    @ViewById TextView megaphoneEditTextWriterTextView;

    @AfterViews
    void init() {
        // account is a static field; when it is null the label keeps whatever text the layout
        // gives it.
        if ( CentralRepository.account !=null ){
            megaphoneEditTextWriterTextView.setText(CentralRepository.account.getNickname());
        }

        // Swallow the enter key so the text stays on one line
        megaphoneEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes both key-down and key-up for Enter, so the field never gets the key.
                if(KeyEvent.KEYCODE_ENTER == keyCode)
                    return true;
                return false;
            }
        });
    }
    public String getMegaphoneString() {
        // Returns an empty string before views are bound; newlines that still get in, such as from
        // paste, are stripped, so "a\nb" becomes "ab".
        return megaphoneEditText==null ? "" : megaphoneEditText.getText().toString().replace("\n","");
    }
}
