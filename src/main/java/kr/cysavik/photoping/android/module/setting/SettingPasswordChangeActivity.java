/*
 * A screen that either sets a first password or changes an existing one, depending on whether
 * CentralRepository.account reports one. init shows or hides the current-password row and picks
 * the button label. A click validates the fields and passes an Account.Password to
 * requestPostSetPassword, which posts it on a background thread through the HTTPS client. A
 * response with an account leads to completeSetPassword on the UI thread, and anything else shows
 * a failure toast.
 */
package kr.cysavik.photoping.android.module.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.module.account.AccountRestClient;
import kr.cysavik.photoping.android.module.account.HttpsAccountRestClient;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.QueryStringBuilder;
import kr.cysavik.photoping.android.util.ValidationBuilder;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EActivity(R.layout.setting_password_change_activity)
public class SettingPasswordChangeActivity extends BaseFragmentActivity {

    @ViewById
    EditText currentPasswordEditText, newPasswordEditText, newPasswordConfirmEditText;

    @ViewById
    LinearLayout currentPasswordLinearLayout;

    @ViewById
    Button confirmButton;

    @RestService
    AccountRestClient accountRestClient;

    @RestService
    HttpsAccountRestClient httpsAccountRestClient;

    /**
     * Only the HTTPS client gets the common error handler, and only that client sends the
     * password.
     */
    @AfterInject
    void afterInject() {
        httpsAccountRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
    }

    /**
     * The same isHasPassword flag decides which fields confirmButton validates, so the UI and the
     * validation agree.
     */
    @AfterViews
    void init() {
        if (CentralRepository.account.isHasPassword()) {
            confirmButton.setText(R.string.setting_password_change_activity_edit);
            currentPasswordLinearLayout.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setText(R.string.setting_password_change_activity_confirm);
            currentPasswordLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The form is sent as a multi-value map built from the password object. A null response or a
     * response with no account counts as failure; the toast must be posted because this method
     * runs off the UI thread.
     */
    @Background
    void requestPostSetPassword(Account.Password password) {
        showSpinner();
        Response response = httpsAccountRestClient.postSetPassword(QueryStringBuilder.buildMultiValueMap(password));
        if (response == null || response.getAccount() == null) {
            dismissSpinner();
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SettingPasswordChangeActivity.this, R.string.setting_password_change_activity_request_fail, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            completeSetPassword();
        }
    }

    /**
     * On success the keyboard is hidden before finish so it does not stay open over the previous
     * screen.
     */
    @UiThread
    void completeSetPassword() {
        Toast.makeText(this, R.string.setting_password_change_activity_request_success, Toast.LENGTH_SHORT).show();
        PhotopingUtil.hideKeyboard(this);
        finish();
    }

    @Click
    void confirmButton() {
        String prevPW = currentPasswordEditText.getText().toString();
        String newPW = newPasswordEditText.getText().toString();
        String newPWConfirm = newPasswordConfirmEditText.getText().toString();

        Account.Password password = new Account.Password();

        // Any exception thrown by the validation chain is caught below and its message shown in an
        // alert. When that happens, no request is sent.
        try {
            // With an existing password, all three fields must be filled and prevPW is sent;
            // otherwise only the new password and its confirmation are checked, and prevPW stays
            // unset.
            if (CentralRepository.account.isHasPassword()) {
                ValidationBuilder.getInstance()
                        .isNotEmpty(getString(R.string.login_activity_password), prevPW, newPW, newPWConfirm)
                        .greaterThanOrEqual(getString(R.string.setting_password_change_activity_new_password), 6, newPW)
                        .sameString(getString(R.string.sign_up_activity_password_confirm), newPW, newPWConfirm);

                password.setPrevPW(prevPW);
            } else {
                ValidationBuilder.getInstance()
                        .isNotEmpty(getString(R.string.login_activity_password), newPW, newPWConfirm)
                        .greaterThanOrEqual(getString(R.string.setting_password_change_activity_new_password), 6, newPW)
                        .sameString(getString(R.string.sign_up_activity_password_confirm), newPW, newPWConfirm);
            }

            // The new password is set only after validation; the confirmation value is never sent.
            password.setNewPW(newPW);
            requestPostSetPassword(password);
        } catch (Exception e) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.default_alert_title)
                    .setMessage(e.getMessage())
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }
}
