/*
 * Collects an email and password, checks that both are filled in, and sends them with device
 * details to the account server on a background thread. loginButton validates the input and builds
 * the form, and requestLoginViaEmail posts it. On success it stores the returned account and hands
 * off to the shared after-login step. An HTTP refusal goes to showErrorPopup and any other client
 * failure to showErrorToast. The spinner is shown before the request and dismissed in a finally
 * block, so it goes away on success and on each caught failure.
 */
package kr.cysavik.photoping.android.module.account;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.util.PhotopingUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

/**
 * Email login. The form carries the email, the password and the same device fields as the social
 * logins; a server refusal shows the server's message.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseFragmentActivity {

    /**
     * Client whose loginViaEmail call carries the form; it is called only from the background
     * request method.
     */
    @RestService
    HttpsAccountRestClient httpsAccountRestClient;

    @ViewById
    EditText loginEmailEditText;

    @ViewById
    EditText loginPasswordEditText;

    @AfterViews
    void init() {
        changeTitle(getString(R.string.login_selector_email_login));
        visibleCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Focuses the email field with the keyboard up as soon as the form appears.
        PhotopingUtil.showKeyboard(loginEmailEditText);
    }

    @Click
    void loginButton() {
        String email = loginEmailEditText.getText().toString().trim();
        // The password is sent exactly as typed, so " ab " keeps its spaces; only the emptiness
        // check below trims it, which rejects a password made of blanks alone.
        String password = loginPasswordEditText.getText().toString();

        if (email.isEmpty()) {
            PhotopingUtil.showErrorPopup(R.string.instruction_email, this);
            return;
        }

        if (password.trim().isEmpty()) {
            PhotopingUtil.showErrorPopup(R.string.instruction_password, this);
            return;
        }

        // Keys are the lower-cased field names, as QueryStringBuilder writes them for the social
        // logins. Null values are left out the same way.
        MultiValueMap<String, Object> data = new LinkedMultiValueMap<String, Object>();
        data.add("email", email);
        data.add("password", password);
        if (centralRepository.getGcmRegistrationId() != null) {
            data.add("devicetoken", centralRepository.getGcmRegistrationId());
        }
        // Concatenating with the empty string sends the version code as text, so 12 becomes "12".
        data.add("deviceversion", "" + centralRepository.getVersionCode());
        data.add("devicetype", "android");
        if (centralRepository.getDisplayLanguage() != null) {
            data.add("ln", centralRepository.getDisplayLanguage());
        }

        // Hides the keyboard here on the UI thread, before the work moves to the background.
        PhotopingUtil.hideKeyboard(this);
        requestLoginViaEmail(data);
    }

    @Click
    void loginForgotPasswordTextView() {
        ForgotPasswordActivity_.intent(this).start();
    }

    /**
     * Runs as a background task with this id; showSpinner, dismissSpinner and the two error
     * methods each post themselves to the UI thread, so calling them from here is allowed.
     */
    @Background(id = "requestLoginViaEmail")
    void requestLoginViaEmail(MultiValueMap<String, Object> data) {
        showSpinner();
        try {
            Response response = httpsAccountRestClient.loginViaEmail(data);
            // A reply without an account stores nothing and leaves the user on this screen with no
            // message once the spinner goes.
            if (response != null && response.getAccount() != null) {
                centralRepository.setAccount(response.getAccount());
                PhotopingUtil.afterLogin(this);
            }
        } catch (HttpStatusCodeException e) {
            showErrorPopup(CommonRestErrorHandler.getError(e));
        } catch (RestClientException e) {
            showErrorToast();
        } finally {
            dismissSpinner();
        }
    }

    /**
     * A refusal without a readable error body falls back to the common message.
     */
    @UiThread
    void showErrorPopup(kr.cysavik.photoping.android.model.Error error) {
        // The popup needs both an error object and a message; a refusal whose body could not be
        // read as an error lands in the else branch.
        if (error != null && error.getMessage() != null) {
            PhotopingUtil.showErrorPopup(error.getMessage(), this);
        } else {
            showErrorToast();
        }
    }

    @UiThread
    void showErrorToast() {
        // Generic short message, used for refusals without a message and for failures without an
        // HTTP status.
        Toast.makeText(this, R.string.common_error_message, Toast.LENGTH_SHORT).show();
    }
}
