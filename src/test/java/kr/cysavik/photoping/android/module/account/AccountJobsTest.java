/*
 * Drives the app's account screens under Robolectric as a user would, then asks the backend over
 * HTTP what it now holds. Each test starts with AppHost.launchToMain, taps view ids, types into
 * fields and waits with AppHost.runUntil for work that completes later, then checks screens,
 * dialogs, toasts and the repository. The get, me and device helpers read backend state with the
 * repository's current session id as the cookie. post writes from outside the app without a
 * session, and fetch does browser-style GETs. landAfterJoin leaves the main shell it reached in a
 * static field for later steps of the same test.
 */
package kr.cysavik.photoping.android.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.facebook.Session;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.GCMIntentService_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.idol.IdolFavoriteCheckActivity_;
import kr.cysavik.photoping.android.module.popup.EmailVerifyPopupActivity_;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.module.post.YoutubePostSelectActivity_;
import kr.cysavik.photoping.android.module.setting.SettingMainActivity_;
import kr.cysavik.photoping.android.module.setting.SettingNotificationActivity_;
import kr.cysavik.photoping.android.module.setting.SettingPasswordChangeActivity_;
import kr.cysavik.photoping.android.module.setting.SettingSocialConnectionActivity_;

/**
 * The account jobs as a user does them from the launcher, against the backend replacement and the
 * sign-in stand-ins: sign up (email, Facebook, Twitter, Weibo), log in (the same four), skip, the
 * login popup, forgot password, the email verification popup, the account settings (log out,
 * password, linked accounts, notifications) and the device's push registration. The backend's
 * state is read over HTTP; its /dev/ routes show the mails it sent and the devices it knows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    // ---- sign up ----------------------------------------------------------------------------------

    @Test
    public void signUpWithEmailLandsLoggedInWithFavouritePickerAndWelcome() throws Exception {
        RootFragmentActivity_ root = AppHost.launchToMain();
        JoinActivity_ join = openEmailJoin(root);

        // The suffix is nanoTime modulo 1,000,000, up to six digits, which makes it unlikely that
        // the backend already holds this nickname or email from an earlier run.
        String nickname = "joiner" + (System.nanoTime() % 1000000L);
        String email = nickname + "@fans.example";
        type(join, R.id.joinNickNameLimitedEditText, nickname);
        type(join, R.id.joinEmailEditText, email);
        type(join, R.id.joinPasswordEditText, "secret1");
        // The photo is picked before the join, which is why the backend account is later expected
        // to hold a photo object.
        pickPhotoThroughCropper(join);
        // The join tap waits until both availability checks have come back, so the screen has the
        // backend's verdict before it sends the form.
        awaitChecked(join);
        assertEquals("", text(join, R.id.joinNickNameLimitedCountTextView));

        AppHost.tap(join, R.id.joinButton);
        // landAfterJoin returns the favourite-group picker, which this cast relies on.
        final IdolFavoriteCheckActivity_ picker = (IdolFavoriteCheckActivity_) landAfterJoin(join);
        // The picker opens with a dialog naming the address just joined with, and the dialog is
        // confirmed before the grid is touched.
        assertTrue(message(picker).contains(email));
        confirm(picker);

        ListAdapter groups = ((StaggeredGridView) picker.findViewById(com.handmark.pulltorefresh.library.R.id.gridview)).getAdapter();
        groups.getView(1, null, null).performClick(); // the first group, below the grid's header
        // The action bar's use button sends the choice, and the picker finishing is taken as the
        // sign that it is done.
        AppHost.tap(picker, R.id.lib_action_bar_use_btn);
        AppHost.runUntil("the picker closed", new Callable<Boolean>() {
            public Boolean call() {
                return picker.isFinishing();
            }
        });

        JsonObject account = me();
        assertEquals(nickname, account.get("nickname").getAsString());
        assertEquals(email, account.get("email").getAsString());
        assertTrue(account.get("photo").isJsonObject());
        assertEquals(1, account.getAsJsonArray("favoriteIdolGroupIds").size());
        // Adapter position 1 is checked against index 0 of the repository's idol-group list, so
        // the grid rows are expected to follow that list after the header.
        assertEquals(CentralRepository_.getInstance_(root).getIdolGroupsAsIdol().get(0).getId(),
                account.getAsJsonArray("favoriteIdolGroupIds").get(0).getAsLong());
        assertTrue(CentralRepository_.getInstance_(root).isLoggedIn());
        // The app's static account must be the one the backend created, matched by id.
        assertEquals(account.get("id").getAsLong(), CentralRepository.account.getId());
        // At least one mail is expected for the new address; the count is not fixed at one.
        assertTrue(get("/dev/outbox/?email=" + email).getAsJsonArray("mails").size() >= 1);
    }

    @Test
    public void joinShowsTakenNicknameAndShortPasswordAndSendsNothing() throws Exception {
        final JoinActivity_ join = openEmailJoin(AppHost.launchToMain());
        String email = "refused" + (System.nanoTime() % 1000000L) + "@fans.example";
        // "Mina" is expected to be a nickname the backend already holds, so its check comes back
        // as taken.
        type(join, R.id.joinNickNameLimitedEditText, "Mina");
        type(join, R.id.joinEmailEditText, email);
        AppHost.runUntil("the backend's message under the nickname", new Callable<Boolean>() {
            public Boolean call() {
                return join.findViewById(R.id.joinNicknameErrorMessageTextView).getVisibility() == View.VISIBLE;
            }
        });
        // The text under the nickname is the backend's message word for word.
        assertEquals("This nickname is already taken.", text(join, R.id.joinNicknameErrorMessageTextView));
        AppHost.tap(join, R.id.joinButton);
        // Tapping join while the nickname is refused shows that same message in a dialog instead
        // of sending the form.
        assertEquals("This nickname is already taken.", message(join));
        confirm(join);

        type(join, R.id.joinNickNameLimitedEditText, "fresh" + (System.nanoTime() % 1000000L));
        // "abc12 " reaches six characters only by counting its trailing space, and the screen
        // still answers with the password instruction.
        type(join, R.id.joinPasswordEditText, "abc12 ");
        AppHost.runUntil("the nickname checked as free", new Callable<Boolean>() {
            public Boolean call() {
                return join.findViewById(R.id.joinNicknameErrorMessageTextView).getVisibility() == View.GONE;
            }
        });
        AppHost.tap(join, R.id.joinButton);
        assertEquals(join.getString(R.string.instruction_password), message(join));

        assertTrue(!join.isFinishing());
        // The refused attempts must leave the join screen open and put no mail in the outbox for
        // the address typed.
        assertEquals(0, get("/dev/outbox/?email=" + email).getAsJsonArray("mails").size());
    }

    @Test
    public void facebookSignUpOpensPrefilledJoinAndCreatesLinkedAccount() throws Exception {
        Activity menu = openLoginMenu(AppHost.launchToMain());
        // With no account linked yet, the Facebook button opens the join screen already filled
        // with the Facebook name and email.
        AppHost.tap(menu, R.id.view_facebook);
        JoinActivity_ join = (JoinActivity_) AppHost.next(menu);
        String nickname = text(join, R.id.joinNickNameLimitedEditText);
        String email = text(join, R.id.joinEmailEditText);
        assertTrue(nickname, nickname.startsWith("Facebook User "));
        assertTrue(email, email.endsWith("@facebook.example"));
        // The password row is hidden for a Facebook sign-up, and the account it creates is later
        // expected to have no password.
        assertEquals(View.GONE, join.findViewById(R.id.joinPasswordLinearLayout).getVisibility());

        String chosen = "fb" + (System.nanoTime() % 1000000L);
        type(join, R.id.joinNickNameLimitedEditText, chosen);
        awaitChecked(join);
        AppHost.tap(join, R.id.joinButton);
        landAfterJoin(join);

        JsonObject account = me();
        assertEquals(chosen, account.get("nickname").getAsString());
        assertEquals(email, account.get("email").getAsString());
        // The nickname is the one typed over the field, while facebookName keeps the name the
        // screen was prefilled with.
        assertEquals(nickname, account.get("facebookName").getAsString());
        assertTrue(account.get("photo").isJsonObject());
        assertTrue(!account.get("hasPassword").getAsBoolean());
    }

    @Test
    public void twitterSignUpOpensJoinWithScreenNameAndCreatesLinkedAccount() throws Exception {
        Activity menu = openLoginMenu(AppHost.launchToMain());
        AppHost.tap(menu, R.id.view_twitter);
        // The join screen appears only after Twitter's page is approved, so approveTwitter has to
        // run before the next screen is read.
        String screenName = approveTwitter();
        final JoinActivity_ join = (JoinActivity_) AppHost.next(menu);
        assertEquals(screenName, text(join, R.id.joinNickNameLimitedEditText));
        // Twitter supplies no email, so the field starts empty and the test fills it in.
        assertEquals("", text(join, R.id.joinEmailEditText));

        String email = screenName + "@fans.example";
        type(join, R.id.joinEmailEditText, email);
        awaitChecked(join);
        AppHost.tap(join, R.id.joinButton);
        landAfterJoin(join);

        JsonObject account = me();
        assertEquals(screenName, account.get("twitterName").getAsString());
        assertEquals(email, account.get("email").getAsString());
        // A join through Twitter with a typed email still sends a mail to that address.
        assertTrue(get("/dev/outbox/?email=" + email).getAsJsonArray("mails").size() >= 1);
    }

    @Test
    @Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
    public void weiboSignUpInChinaOpensJoinAndCreatesLinkedAccount() throws Exception {
        Activity menu = openLoginMenu(AppHost.launchToMain());
        // The zh-rCN qualifier makes the side menu open the China login menu, whose Weibo button
        // has its own id.
        assertTrue(menu instanceof LoginMenuForChinaActivity_);
        AppHost.tap(menu, R.id.weiboImageView);
        final JoinActivity_ join = (JoinActivity_) AppHost.next(menu);
        String nickname = text(join, R.id.joinNickNameLimitedEditText);
        // The nickname prefilled from Weibo is kept so it can be compared with weiboName after the
        // user replaces it.
        assertTrue(nickname, nickname.startsWith("Weibo User "));

        String email = "weibo" + (System.nanoTime() % 1000000L) + "@fans.example";
        type(join, R.id.joinNickNameLimitedEditText, "wb" + (System.nanoTime() % 1000000L));
        type(join, R.id.joinEmailEditText, email);
        awaitChecked(join);
        AppHost.tap(join, R.id.joinButton);
        landAfterJoin(join);

        JsonObject account = me();
        // weiboName keeps the prefilled name even though a different nickname was typed.
        assertEquals(nickname, account.get("weiboName").getAsString());
        assertEquals(email, account.get("email").getAsString());
    }

    // ---- log in, skip, login popup, forgot password, email verification ---------------------------

    @Test
    public void emailLoginLandsOnMainScreenAsTheUser() throws Exception {
        Activity login = openEmailLogin(AppHost.launchToMain());
        type(login, R.id.loginEmailEditText, "jun@fans.example");
        type(login, R.id.loginPasswordEditText, "jun-pass");
        AppHost.tap(login, R.id.loginButton);
        assertLandedAs(login, "Jun");
        assertEquals("jun@fans.example", me().get("email").getAsString());
    }

    @Test
    public void loginShowsScreenMessageForEmptyEmailAndBackendMessageForWrongPassword() throws Exception {
        Activity login = openEmailLogin(AppHost.launchToMain());
        type(login, R.id.loginPasswordEditText, "jun-pass");
        AppHost.tap(login, R.id.loginButton);
        // With the email empty, the screen shows its own instruction before anything is sent.
        assertEquals(login.getString(R.string.instruction_email), message(login));
        confirm(login);

        type(login, R.id.loginEmailEditText, "jun@fans.example");
        type(login, R.id.loginPasswordEditText, "wrong-pass");
        AppHost.tap(login, R.id.loginButton);
        // The wrong password reaches the backend, whose message is shown as is, and the user stays
        // logged out on the open login screen.
        assertEquals("The email or the password is wrong.", message(login));
        assertTrue(!CentralRepository_.getInstance_(login).isLoggedIn());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void facebookLoginOfAJoinedAccountLandsOnMainScreen() throws Exception {
        RootFragmentActivity_ root = AppHost.launchToMain();
        // A Facebook session is opened outside the menu only to get a token. The account is
        // created with that token through post, which carries no session, so the app itself is
        // still logged out.
        Session facebook = Session.openActiveSession(root, true, null);
        String nickname = "fbfan" + (System.nanoTime() % 1000000L);
        post("https://www.app-host.example/kactor/auth/join/facebook/", "accesstoken", facebook.getAccessToken(),
                "nickname", nickname, "email", nickname + "@fans.example");

        Activity menu = openLoginMenu(root);
        AppHost.tap(menu, R.id.view_facebook);
        // Because the Facebook account already exists, the button logs in directly instead of
        // opening the join screen.
        assertLandedAs(menu, nickname);
    }

    @Test
    public void twitterLoginOfAJoinedAccountLandsOnMainScreen() throws Exception {
        String screenName = "tw" + (System.nanoTime() % 1000000L);
        // A separate Twitter client with its own consumer key runs the whole OAuth exchange, the
        // callback's oauth_verifier included. It gets a token for that screen name, and the
        // account is created with it from outside the app.
        twitter4j.Twitter elsewhere = new TwitterFactory().getInstance();
        elsewhere.setOAuthConsumer("another-device", "secret");
        RequestToken requestToken = elsewhere.getOAuthRequestToken("http://www.auth-callback.example/twitauth");
        String callback = approveOnTwitter(requestToken.getAuthorizationURL(), screenName);
        AccessToken token = elsewhere.getOAuthAccessToken(requestToken, Uri.parse(callback).getQueryParameter("oauth_verifier"));
        post("https://www.app-host.example/kactor/auth/join/twitter/", "accesstoken", token.getToken(),
                "accesstokensecret", token.getTokenSecret(), "nickname", screenName, "email", screenName + "@fans.example");

        Activity menu = openLoginMenu(AppHost.launchToMain());
        AppHost.tap(menu, R.id.view_twitter);
        // The app's own Twitter flow is approved with the same screen name, so the backend finds
        // the account joined above.
        approveTwitter(screenName);
        assertLandedAs(menu, screenName);
        assertEquals(screenName, me().get("twitterName").getAsString());
    }

    @Test
    @Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
    public void weiboLoginInChinaOfAJoinedAccountLandsOnMainScreen() throws Exception {
        RootFragmentActivity_ root = AppHost.launchToMain();
        final Bundle weibo = new Bundle();
        // The token and uid are read right after authorize returns, so this relies on onComplete
        // having filled the bundle by then; the error and cancel callbacks leave it empty.
        new SsoHandler(root, new WeiboAuth(root, "YOUR_WEIBO_APP_KEY", "http://www.app.example", "email"))
                .authorize(new WeiboAuthListener() {
                    public void onComplete(Bundle values) {
                        weibo.putAll(values);
                    }

                    public void onWeiboException(WeiboException e) {
                    }

                    public void onCancel() {
                    }
                });
        String nickname = "wbfan" + (System.nanoTime() % 1000000L);
        post("https://www.app-host.example/kactor/auth/join/weibo/", "accesstoken", weibo.getString("access_token"),
                "uid", weibo.getString("uid"), "nickname", nickname, "email", nickname + "@fans.example");

        Activity menu = openLoginMenu(root);
        AppHost.tap(menu, R.id.weiboImageView);
        assertLandedAs(menu, nickname);
        // The Weibo uid from that authorization is expected back as the account's weiboId.
        assertEquals(weibo.getString("uid"), me().get("weiboId").getAsString());
    }

    @Test
    public void skipLoginClosesTheMenuAndLeavesTheUserLoggedOut() throws Exception {
        RootFragmentActivity_ root = AppHost.launchToMain();
        Activity menu = openLoginMenu(root);
        AppHost.tap(menu, R.id.view_skip);
        // Skip finishes the menu without any login, and the main screen's header keeps showing the
        // login prompt.
        assertTrue(menu.isFinishing());
        assertTrue(!CentralRepository_.getInstance_(root).isLoggedIn());
        assertEquals(root.getString(R.string.category_header_login), text(root, R.id.categoryUserNicknameTextView));
    }

    @Test
    @Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
    public void chinaMenuShowsItsChoicesAndSkipClosesIt() throws Exception {
        RootFragmentActivity_ root = AppHost.launchToMain();
        Activity menu = openLoginMenu(root);
        // texts gathers the strings shown under the menu's decor view; each of the four choices
        // must appear as "Continue with ..." text.
        List<String> shown = AppHost.texts(menu.getWindow().getDecorView());
        for (String choice : new String[] {"Facebook", "Twitter", "Weibo", "email"}) {
            assertTrue(shown + " lacks " + choice, shown.contains("Continue with " + choice));
        }
        // The China menu's skip control has a different id from the default menu's view_skip.
        AppHost.tap(menu, R.id.skipTextView);
        assertTrue(menu.isFinishing());
        assertTrue(!CentralRepository_.getInstance_(root).isLoggedIn());
    }

    @Test
    public void loggedOutLikeAndPostAskForLoginThroughThePopup() throws Exception {
        final RootFragmentActivity_ root = AppHost.launchToMain();
        AppHost.tap(root, R.id.fragmentActivityRootPopularButton);
        // The popular list loads later, so the test waits until a like button exists before
        // tapping it.
        AppHost.runUntil("a popular photo with its like button", new Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(R.id.likeLayout) != null;
            }
        });
        AppHost.tap(root, R.id.likeLayout);
        // A like by a logged-out user opens the login popup instead of liking.
        Activity popup = AppHost.next(root);
        assertTrue(popup instanceof LoginPopupActivity_);
        AppHost.tap(popup, R.id.cancelButton);
        assertTrue(popup.isFinishing());

        AppHost.tap(root, R.id.fragmentActivityRootPostButton);
        popup = AppHost.next(root);
        assertTrue(popup instanceof LoginPopupActivity_);
        // The popup's login button opens the login menu and also closes the popup.
        AppHost.tap(popup, R.id.loginButton);
        assertTrue(AppHost.next(popup) instanceof LoginMenuActivity_);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void forgotPasswordRefusesEmptyEmailAndSendsTheResetMailForAKnownOne() throws Exception {
        String email = "forgetful" + (System.nanoTime() % 1000000L) + "@fans.example";
        // The account is created from outside the app with a form join; its nickname is the part
        // of the email before '@'.
        post("https://www.app-host.example/kactor/auth/join/", "email", email, "nickname", email.substring(0, email.indexOf('@')),
                "password", "secret1");
        Activity login = openEmailLogin(AppHost.launchToMain());
        AppHost.tap(login, R.id.loginForgotPasswordTextView);
        final Activity forgot = AppHost.next(login);
        assertTrue(forgot instanceof ForgotPasswordActivity_);

        AppHost.tap(forgot, R.id.forgot_password_confirm_button);
        // shown is read straight after the tap rather than awaited as dialog does, so it checks
        // that an empty email brings up no dialog at that moment.
        assertTrue(shown(forgot) == null);

        type(forgot, R.id.forgot_password_email_edit_text, email);
        AppHost.tap(forgot, R.id.forgot_password_confirm_button);
        assertEquals(forgot.getString(R.string.forgot_password_complete_message), message(forgot));
        confirm(forgot);
        assertTrue(forgot.isFinishing());
        JsonArray mails = get("/dev/outbox/?email=" + email).getAsJsonArray("mails");
        // The newest mail for the address must be the reset mail.
        assertEquals("Reset your password", mails.get(mails.size() - 1).getAsJsonObject().get("subject").getAsString());
    }

    @Test
    public void emailVerificationPopupResendsTheMailAndPostingOpensOnceVerified() throws Exception {
        // The account that signUpNewUser leaves has no verified email yet, so posting opens the
        // verification popup.
        String email = AppHost.signUpNewUser().getEmail();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        AppHost.tap(root, R.id.fragmentActivityRootPostButton);
        final Activity popup = AppHost.next(root, EmailVerifyPopupActivity_.class);
        assertTrue(text(popup, R.id.emailVerifyMessageTextView), text(popup, R.id.emailVerifyMessageTextView).contains(email));

        AppHost.tap(popup, R.id.resendButton);
        assertEquals(popup.getString(R.string.resend_email_verify_popup__description, email), message(popup));
        confirm(popup);
        assertTrue(popup.isFinishing());
        JsonArray mails = get("/dev/outbox/?email=" + email).getAsJsonArray("mails");
        // Two mails are expected: the one sent at sign-up and the one the resend button asked for.
        assertEquals(2, mails.size());

        // Opening the second mail's link without a session, as a browser would, is what verifies
        // the address here.
        fetch(mails.get(1).getAsJsonObject().get("link").getAsString(), null);
        AppHost.tap(root, R.id.fragmentActivityRootPostButton);
        // Once verified, the post button leads to the YouTube post selector rather than to the
        // popup.
        AppHost.next(root, YoutubePostSelectActivity_.class);
        assertTrue(CentralRepository.account.isEmailVerified());
    }

    // ---- settings -------------------------------------------------------------------------------

    @Test
    public void logOutFromSettingsEndsTheSessionAndShowsTheLoggedOutMainScreen() throws Exception {
        AppHost.signUpNewUser();
        // The session id is taken before logging out so the test can later show that the backend
        // no longer accepts it.
        String session = CentralRepository_.getInstance_(RuntimeEnvironment.getApplication()).getSessionId();
        Activity settings = openSettings(AppHost.launchToMain());
        AppHost.tap(settings, R.id.logoutRelativeLayout);
        // Logging out first asks for confirmation; after confirming, the main shell is started
        // again.
        confirm(settings);
        Activity main = AppHost.next(settings, RootFragmentActivity_.class);

        assertTrue(!CentralRepository_.getInstance_(main).isLoggedIn());
        assertEquals(main.getString(R.string.category_header_login), text(main, R.id.categoryUserNicknameTextView));
        // A GET of /me/ with the old session must come back with an error body.
        assertTrue(fetch("http://www.service.example/kactor/me/", session).body.contains("\"error\""));
    }

    @Test
    public void changePasswordFromSettingsLetsTheUserLogInWithTheNewOne() throws Exception {
        String email = AppHost.signUpNewUser().getEmail();
        final Activity password = openPasswordChange(AppHost.launchToMain());
        // The current-password row is shown because the signed-up account has a password.
        assertEquals(View.VISIBLE, password.findViewById(R.id.currentPasswordLinearLayout).getVisibility());
        type(password, R.id.currentPasswordEditText, "secret1");
        type(password, R.id.newPasswordEditText, "better22");
        type(password, R.id.newPasswordConfirmEditText, "better22");
        AppHost.tap(password, R.id.confirmButton);
        AppHost.runUntil("the password screen closed", new Callable<Boolean>() {
            public Boolean call() {
                return password.isFinishing();
            }
        });

        // Success is reported by a toast once the screen has closed.
        assertEquals(password.getString(R.string.setting_password_change_activity_request_success), ShadowToast.getTextOfLatestToast());
        // post asserts a 200 reply, so this line is the check that the new password now logs in.
        post("https://www.app-host.example/kactor/auth/login/", "email", email, "password", "better22");
    }

    @Test
    public void passwordChangeShowsTheScreensMessagesAndTheBackendsForAWrongCurrentPassword() throws Exception {
        final Activity password = openPasswordChange(signedUpAndLaunched());
        type(password, R.id.currentPasswordEditText, "secret1");
        type(password, R.id.newPasswordEditText, "short");
        type(password, R.id.newPasswordConfirmEditText, "short");
        AppHost.tap(password, R.id.confirmButton);
        // "short" has five characters, one below the six asked for; this message and the next one
        // come from the screen itself.
        assertEquals("The new password needs 6 characters or more.", message(password));
        confirm(password);

        type(password, R.id.newPasswordEditText, "better22");
        type(password, R.id.newPasswordConfirmEditText, "better23");
        AppHost.tap(password, R.id.confirmButton);
        assertEquals("The password confirmation does not match the new password.", message(password));
        confirm(password);

        // The new-password field still holds "better22", so only the confirmation is retyped to
        // match. With both checks on the screen passing, the wrong current password reaches the
        // backend, which answers with a toast.
        type(password, R.id.currentPasswordEditText, "wrong-pass");
        type(password, R.id.newPasswordConfirmEditText, "better22");
        AppHost.tap(password, R.id.confirmButton);
        AppHost.runUntil("the backend's message", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("The current password is wrong.");
            }
        });
        assertTrue(!password.isFinishing());
    }

    @Test
    public void linkFacebookAndTwitterFromSettingsThenUnlinkTwitter() throws Exception {
        final Activity social = openSocialConnection(signedUpAndLaunched());
        // A fresh email account starts with neither Facebook nor Twitter linked, and the Weibo row
        // is hidden outside the China locale.
        assertTrue(!checked(social, R.id.facebookCheckbox) && !checked(social, R.id.twitterCheckbox));
        assertEquals(View.GONE, social.findViewById(R.id.weiboConnectionRelativeLayout).getVisibility());

        AppHost.tap(social, R.id.facebookConnectionRelativeLayout);
        awaitChecked(social, R.id.facebookCheckbox, true);
        // Once an account is linked, the checkbox label shows that account's name as the backend
        // stores it.
        assertEquals(me().get("facebookName").getAsString(), text(social, R.id.facebookCheckbox));

        AppHost.tap(social, R.id.twitterConnectionRelativeLayout);
        String screenName = approveTwitter();
        awaitChecked(social, R.id.twitterCheckbox, true);
        assertEquals(screenName, text(social, R.id.twitterCheckbox));
        assertEquals(screenName, me().get("twitterName").getAsString());

        AppHost.tap(social, R.id.twitterConnectionRelativeLayout);
        // Tapping a linked row asks before unlinking, and the checkbox clears only after that
        // dialog is confirmed.
        confirm(social);
        awaitChecked(social, R.id.twitterCheckbox, false);
        JsonObject account = me();
        assertTrue(!account.has("twitterId"));
        // Unlinking Twitter removes twitterId from the account and leaves the Facebook link in
        // place.
        assertTrue(account.has("facebookId"));
    }

    @Test
    @Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
    public void weiboOnlyAccountSetsAPasswordBeforeUnlinkingWeiboAndLinksItAgain() throws Exception {
        Activity menu = openLoginMenu(AppHost.launchToMain());
        AppHost.tap(menu, R.id.weiboImageView);
        JoinActivity_ join = AppHost.next(menu, JoinActivity_.class);
        // Only the email is typed; the nickname prefilled from Weibo is kept.
        type(join, R.id.joinEmailEditText, "weibo" + (System.nanoTime() % 1000000L) + "@fans.example");
        awaitChecked(join);
        AppHost.tap(join, R.id.joinButton);
        landAfterJoin(join);
        // landedMain holds the main shell that landAfterJoin reached for this join.
        final Activity social = openSocialConnection(landedMain);
        assertTrue(checked(social, R.id.weiboCheckbox));

        // A Weibo-only account has no password, so after the first confirm the screen explains
        // that a password is needed. Confirming that message opens the password screen.
        AppHost.tap(social, R.id.weiboConnectionRelativeLayout);
        confirm(social);
        assertEquals(social.getString(R.string.setting_social_connection_activity_need_password_message), message(social));
        confirm(social);
        final Activity password = AppHost.next(social, SettingPasswordChangeActivity_.class);
        // With no current password, its row is hidden and only the new password is asked for.
        assertEquals(View.GONE, password.findViewById(R.id.currentPasswordLinearLayout).getVisibility());
        type(password, R.id.newPasswordEditText, "first-pass");
        type(password, R.id.newPasswordConfirmEditText, "first-pass");
        AppHost.tap(password, R.id.confirmButton);
        AppHost.runUntil("the password set", new Callable<Boolean>() {
            public Boolean call() {
                return password.isFinishing();
            }
        });
        assertTrue(me().get("hasPassword").getAsBoolean());

        // With a password set, the same unlink now goes through, and weiboId is gone from the
        // account.
        AppHost.tap(social, R.id.weiboConnectionRelativeLayout);
        confirm(social);
        awaitChecked(social, R.id.weiboCheckbox, false);
        assertTrue(!me().has("weiboId"));

        // Tapping the unlinked row links Weibo again without a dialog, and the label then shows
        // the new weiboName.
        AppHost.tap(social, R.id.weiboConnectionRelativeLayout);
        awaitChecked(social, R.id.weiboCheckbox, true);
        assertEquals(me().get("weiboName").getAsString(), text(social, R.id.weiboCheckbox));
    }

    @Test
    public void notificationSettingsAreStoredAndReadBack() throws Exception {
        RootFragmentActivity_ root = signedUpAndLaunched();
        Activity settings = openSettings(root);
        AppHost.tap(settings, R.id.notiSettingRelativeLayout);
        final Activity notifications = AppHost.next(settings, SettingNotificationActivity_.class);
        // The comment box starts checked, so the first tap turns it off.
        awaitChecked(notifications, R.id.setting_notification_activity_comment_checkbox, true);

        // each tap posts the whole flag on a task of its own, so the second waits for the first
        AppHost.tap(notifications, R.id.setting_notification_activity_comment_checkbox);
        AppHost.runUntil("the first flag stored", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // 255 has all eight low bits set. Clearing bit 3 for comments gives 247, and
                // clearing bit 6 for chat after that gives 183.
                return get("/me/alarmflag/").get("flag").getAsInt() == (255 & ~(1 << 3));
            }
        });
        AppHost.tap(notifications, R.id.setting_notification_activity_chat_checkbox);
        AppHost.runUntil("the flag stored", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return get("/me/alarmflag/").get("flag").getAsInt() == (255 & ~(1 << 3) & ~(1 << 6));
            }
        });

        // The notification screen is closed and opened again so that its boxes are read back from
        // what was stored, not from the taps.
        notifications.finish();
        AppHost.tap(settings, R.id.notiSettingRelativeLayout);
        Activity again = AppHost.next(settings, SettingNotificationActivity_.class);
        awaitChecked(again, R.id.setting_notification_activity_like_checkbox, true);
        assertTrue(!checked(again, R.id.setting_notification_activity_comment_checkbox));
        assertTrue(!checked(again, R.id.setting_notification_activity_chat_checkbox));
        // Like and notice stay on while comment and chat are off, matching the two cleared bits.
        assertTrue(checked(again, R.id.setting_notification_activity_notice_checkbox));
    }

    // ---- device registration ----------------------------------------------------------------------

    @Test
    public void pushRegistrationReachesTheBackendAndTheNextStartSendsTheChangedLanguage() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        AppHost.launchToMain();
        // Launching starts the push registration service, and its intent is taken from the
        // application's record of started services.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService_.class.getName(), registration.getComponent().getClassName());
        // Robolectric only records started services, so the test builds the service with that
        // intent and runs startCommand itself.
        Robolectric.buildService(GCMIntentService_.class, registration).create().startCommand(0, 1);

        // The registration id travels as an extra of the same intent and is the token under which
        // the backend files the device.
        final String regId = registration.getStringExtra("registration_id");
        AppHost.runUntil("the registration id at the backend", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Both sides must agree: the backend knows the device, and the repository holds
                // the same registration id.
                return device(regId) != null && regId.equals(CentralRepository_.getInstance_(app).getGcmRegistrationId());
            }
        });
        JsonObject device = device(regId);
        assertEquals("android", device.get("type").getAsString());
        // The language is "en" under the default qualifiers, and the version must be the package's
        // versionCode as a string.
        assertEquals("en", device.get("ln").getAsString());
        assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode),
                device.get("version").getAsString());

        // Switching the qualifiers to "ko" and calling onCreate again stands for the next start,
        // which must send the new language for the same token.
        RuntimeEnvironment.setQualifiers("ko");
        app.onCreate();
        AppHost.runUntil("the new language at the backend", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "ko".equals(device(regId).get("ln").getAsString());
            }
        });
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The main shell that the last join landed on. */
    private static RootFragmentActivity_ landedMain;

    /**
     * After a join the app starts the main shell and the favourite-group picker above it: both are
     * started, the picker returned.
     */
    private static Activity landAfterJoin(final Activity join) throws Exception {
        // The join screen finishing marks the end of the join request.
        AppHost.runUntil("the join screen closed", new Callable<Boolean>() {
            public Boolean call() {
                return join.isFinishing();
            }
        });
        // Both screens are started from the join screen: the main shell is taken first and kept in
        // landedMain, then the picker is returned.
        landedMain = AppHost.next(join, RootFragmentActivity_.class);
        return AppHost.next(join, IdolFavoriteCheckActivity_.class);
    }

    /**
     * Picks a photo for the profile as the user does: the photo dialog's album entry, a picture
     * from the gallery (the gallery is outside the app: here a PNG file), then the cropper's use
     * button; the cropped file comes back to the join screen.
     */
    private static void pickPhotoThroughCropper(JoinActivity_ join) throws Exception {
        AppHost.tap(join, R.id.joinProfileOptimalResolutionImageView);
        // Item 0 of the photo dialog is the album entry.
        shadowOf(dialog(join)).clickOnItem(0);
        ShadowActivity.IntentForResult gallery = shadowOf(join).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The gallery intent is also taken off the application's queue of started activities, so
        // the next screen read there is the cropper.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        File picture = new File(join.getExternalCacheDir(), "gallery.png");
        // An 800 by 600 picture filled with one colour is written as a PNG to the app's external
        // cache; this is the file the gallery result points to.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 120));
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The file's URI comes back as if the gallery had returned it, which makes the join screen
        // open the cropper.
        shadowOf(join).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Activity cropper = AppHost.next(join);
        AppHost.tap(cropper, R.id.lib_action_bar_use_btn);
        // returnResult hands the cropper's result back to the join screen, so the cropped file
        // reaches it.
        AppHost.returnResult(join, cropper);
    }

    /**
     * Signs up first, so the launched app starts with that account logged in.
     */
    private static RootFragmentActivity_ signedUpAndLaunched() throws Exception {
        AppHost.signUpNewUser();
        return AppHost.launchToMain();
    }

    /** The side menu header's settings button. */
    private static Activity openSettings(RootFragmentActivity_ root) throws Exception {
        AppHost.tap(root, R.id.fragmentActivityRootActionBarSideMenuButtonRelativeLayout);
        AppHost.tap(root, R.id.categorySettingImageView);
        return AppHost.next(root, SettingMainActivity_.class);
    }

    private static Activity openSocialConnection(RootFragmentActivity_ root) throws Exception {
        Activity settings = openSettings(root);
        AppHost.tap(settings, R.id.socialConnectionRelativeLayout);
        return AppHost.next(settings, SettingSocialConnectionActivity_.class);
    }

    private static boolean checked(Activity activity, int id) {
        // Works only for views that implement Checkable; any other view throws ClassCastException.
        return ((Checkable) activity.findViewById(id)).isChecked();
    }

    private static void awaitChecked(final Activity activity, final int id, final boolean checked) throws Exception {
        // The wait description is built from the view's resource entry name and the expected
        // state, for example "facebookCheckbox checked".
        AppHost.runUntil(activity.getResources().getResourceEntryName(id) + (checked ? " checked" : " unchecked"), new Callable<Boolean>() {
            public Boolean call() {
                return checked(activity, id) == checked;
            }
        });
    }

    private static Activity openPasswordChange(RootFragmentActivity_ root) throws Exception {
        Activity settings = openSettings(root);
        AppHost.tap(settings, R.id.passwordChangeRelativeLayout);
        return AppHost.next(settings, SettingPasswordChangeActivity_.class);
    }

    private static JoinActivity_ openEmailJoin(RootFragmentActivity_ root) throws Exception {
        Activity menu = openLoginMenu(root);
        AppHost.tap(menu, R.id.view_email);
        // Item 0 of the email dialog leads to joining; openEmailLogin picks item 1 for logging in.
        shadowOf(dialog(menu)).clickOnItem(0);
        return (JoinActivity_) AppHost.next(menu);
    }

    /** Waits until the nickname and the email typed are both checked as free by the backend. */
    private static void awaitChecked(final JoinActivity_ join) throws Exception {
        AppHost.runUntil("the nickname and the email checked as free", new Callable<Boolean>() {
            public Boolean call() {
                // The email icon showing while both error texts are gone is taken as both fields
                // having been accepted.
                return join.findViewById(R.id.joinNicknameErrorMessageTextView).getVisibility() == View.GONE
                        && join.findViewById(R.id.joinEmailErrorMessageTextView).getVisibility() == View.GONE
                        && join.findViewById(R.id.joinEmailImageView).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * The user's part on Twitter's page: the app's sign-in dialog shows the authorization page;
     * its approval link is followed here, and the page it leads to (the app's callback address
     * with the verifier) is handed to the dialog's page, as the browser would. Returns the Twitter
     * screen name approved.
     */
    private static String approveTwitter() throws Exception {
        // With no name given, the screen name suggested on Twitter's page is used.
        return approveTwitter(null);
    }

    private static String approveTwitter(String screenName) throws Exception {
        // A one-element array holds the page found, since the anonymous Callable can only use
        // final locals.
        final WebView[] page = new WebView[1];
        AppHost.runUntil("Twitter's authorization page", new Callable<Boolean>() {
            public Boolean call() {
                // Every shown dialog is scanned and a later match replaces an earlier one, so the
                // last showing dialog with a loaded WebView wins.
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    WebView webView = dialog.isShowing() ? findWebView(dialog.getWindow().getDecorView()) : null;
                    if (webView != null && shadowOf(webView).getLastLoadedUrl() != null) {
                        page[0] = webView;
                    }
                }
                return page[0] != null;
            }
        });
        String authorizationUrl = shadowOf(page[0]).getLastLoadedUrl();
        if (screenName == null) {
            // The suggested name is read from the authorization page's screen_name field, and the
            // match is limited to word characters.
            Matcher suggested = Pattern.compile("name=\"screen_name\" value=\"(\\w+)\"").matcher(fetch(authorizationUrl, null).body);
            assertTrue(suggested.find());
            screenName = suggested.group(1);
        }
        String callback = approveOnTwitter(authorizationUrl, screenName);
        // The callback address goes to the page's WebViewClient through shouldOverrideUrlLoading,
        // the hook it gets when a page navigates.
        shadowOf(page[0]).getWebViewClient().shouldOverrideUrlLoading(page[0], callback);
        return screenName;
    }

    /**
     * Submits Twitter's authorization form with the screen name typed in, as the user does on that
     * page, and returns the address it sends the browser to (the app's callback).
     */
    private static String approveOnTwitter(String authorizationUrl, String screenName) throws Exception {
        String html = fetch(authorizationUrl, null).body;
        // The pattern expects the form's action to be followed directly by the hidden oauth_token
        // input; any other markup fails the assertion and prints the page.
        Matcher form = Pattern.compile("<form action=\"([^\"]+)\" method=\"get\">"
                + "<input type=\"hidden\" name=\"oauth_token\" value=\"([^\"]+)\">").matcher(html);
        assertTrue(html, form.find());
        // The approval is a GET to the form's action with the token and the screen name. Since
        // fetch does not follow redirects, the callback is read from the Location header.
        Fetched approval = fetch("https://api.twitter.com" + form.group(1) + "?oauth_token=" + form.group(2)
                + "&screen_name=" + screenName, null);
        assertTrue(approval.body, approval.location != null && approval.location.startsWith("http://www.auth-callback.example/twitauth"));
        return approval.location;
    }

    private static WebView findWebView(View view) {
        // The search is depth-first: the first WebView found under the view wins, and null means
        // there is none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity openEmailLogin(RootFragmentActivity_ root) throws Exception {
        Activity menu = openLoginMenu(root);
        AppHost.tap(menu, R.id.view_email);
        shadowOf(dialog(menu)).clickOnItem(1);
        return AppHost.next(menu);
    }

    /**
     * After a login the screen closes and the main shell starts again for the account: its side
     * menu shows the nickname, and the backend knows the device's session as that account.
     */
    private static void assertLandedAs(Activity from, String nickname) throws Exception {
        // The next screen started from the login screen must be the main shell, and the login
        // screen itself must be finishing.
        Activity main = AppHost.next(from);
        assertTrue(main.getClass().getName(), main instanceof RootFragmentActivity_);
        assertTrue(from.isFinishing());
        // The nickname must agree in three places: the app's static account, the side menu header
        // and the backend's /me/.
        assertEquals(nickname, CentralRepository.account.getNickname());
        assertEquals(nickname, text(main, R.id.categoryUserNicknameTextView));
        assertEquals(nickname, me().get("nickname").getAsString());
    }

    /** Taps the confirm button of the dialog the screen shows. */
    private static void confirm(Activity owner) throws Exception {
        dialog(owner).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog the screen shows. */
    private static String message(Activity owner) throws Exception {
        return shadowOf(dialog(owner)).getMessage().toString();
    }

    /**
     * Waits for a dialog (not a spinner) on that screen; the main shell's own popups (the notice
     * shown at start) are not the screen's.
     */
    private static AlertDialog dialog(final Activity owner) throws Exception {
        // Polls until a matching dialog is showing, then looks it up once more to return it.
        AppHost.runUntil("a dialog on " + owner.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return shown(owner) != null;
            }
        });
        return shown(owner);
    }

    /** The dialog (not a spinner) shown last on that screen and still showing, or null. */
    private static AlertDialog shown(Activity owner) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walking from the newest dialog backwards makes the last one shown win.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            Context context = dialog.getContext();
            // A dialog's context may wrap the activity in several ContextWrapper layers. They are
            // peeled off until the owner is reached or a context that is not a wrapper ends the
            // chain.
            while (context != owner && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // ProgressDialog extends AlertDialog, so it has to be excluded separately; the
            // isShowing check skips dialogs already dismissed.
            if (context == owner && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Opens the side menu and taps its header, which offers the login menu to a logged-out user. */
    private static Activity openLoginMenu(RootFragmentActivity_ root) throws Exception {
        AppHost.tap(root, R.id.fragmentActivityRootActionBarSideMenuButtonRelativeLayout);
        AppHost.tap(root, R.id.categoryUserRelativeLayout);
        return AppHost.next(root);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The device the backend has registered for push under that token, or null. */
    private static JsonObject device(String token) throws Exception {
        // The token is URL-encoded for the query, and an empty devices list maps to null.
        JsonArray devices = get("/dev/devices/?token=" + URLEncoder.encode(token, "UTF-8")).getAsJsonArray("devices");
        return devices.size() == 0 ? null : devices.get(0).getAsJsonObject();
    }

    /** The signed-in account as the backend holds it. */
    private static JsonObject me() throws Exception {
        return get("/me/").getAsJsonObject("account");
    }

    private static JsonObject get(String path) throws Exception {
        // The current session id goes on as the cookie; when it is null, fetch sends no Cookie
        // header.
        String session = CentralRepository_.getInstance_(RuntimeEnvironment.getApplication()).getSessionId();
        return new JsonParser().parse(fetch("http://www.service.example/kactor" + path, session).body).getAsJsonObject();
    }

    /** A form POST as the app's clients send one, from another device (no session). */
    private static JsonObject post(String url, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments come as key, value pairs: only the values are URL-encoded, and the pairs are
        // joined with '&'.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // Any status other than 200 fails the calling test.
        assertEquals(200, connection.getResponseCode());
        // The "\\A" delimiter makes the whole body a single token.
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        String body = scanner.next();
        scanner.close();
        return new JsonParser().parse(body).getAsJsonObject();
    }

    /**
     * Holds a GET reply's body and its Location header, which is null when the reply has none.
     */
    private static final class Fetched {
        String body;
        String location;
    }

    /** A GET as a browser or the backend's own client sends it, without following redirects. */
    private static Fetched fetch(String url, String session) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location of a 3xx reply stays readable.
        connection.setInstanceFollowRedirects(false);
        if (session != null) {
            connection.setRequestProperty("Cookie", "sessionid=" + session);
        }
        // Replies with a status of 400 or more are read from the error stream, so error bodies,
        // such as the one the logout test checks, still come back.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        Fetched fetched = new Fetched();
        fetched.location = connection.getHeaderField("Location");
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        // An empty body gives "" instead of the exception that next() would throw.
        fetched.body = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return fetched;
    }
}
