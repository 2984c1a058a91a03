/*
 * Screen that asks for an account email and requests a password-reset mail for it. A confirm click
 * reads the field, and a non-empty value starts a background request. The request shows a spinner
 * and calls getResetPassword. It then shows either a completion dialog, whose confirm closes the
 * screen, or an error toast, and always dismisses the spinner.
 */
package kr.cysavik.photoping.android.module.account;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.util.PhotopingUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EActivity(R.layout.activity_forgot_password)
public class ForgotPasswordActivity extends BaseFragmentActivity {
    @ViewById
    EditText forgotPasswordEditText;
    @RestService
    AccountRestClient accountRestClient;

    @AfterViews
    void init() {
        changeTitle(getString(R.string.forgot_password_title));
        // The cancel button in the action bar closes the screen without sending anything.
        visibleCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Click
    void confirmButton() {
        String email = forgotPasswordEditText.getText().toString();
        // Empty input is ignored silently: no request is sent and no message is shown.
        if (!TextUtils.isEmpty(email)) {
            requestGetResetPassword(email);
        }
    }

    /**
     * Runs off the main thread; the spinner, dialog and toast calls are marshalled back to the UI
     * thread.
     */
    @Background(id = "requestGetResetPassword")
    void requestGetResetPassword(String email) {
        showSpinner();
        try {
            accountRestClient.getResetPassword(email);
            // Reached only if getResetPassword returned without throwing.
            showCompleteDialog();
        } catch (Exception e) {
            // Reached only when the client has no error handler set; with one set,
            // getResetPassword returns normally and the completion dialog appears even on failure.
            showErrorToast();
        } finally {
            // Runs on both paths, so the spinner never stays up after the request ends.
            dismissSpinner();
        }
    }

    @UiThread
    void showErrorToast() {
        Toast.makeText(this, R.string.common_error_message, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    void showCompleteDialog() {
        PhotopingUtil.showDialogConfirmOnlyPopup(getString(R.string.forgot_password_complete_message),
                this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }
}
