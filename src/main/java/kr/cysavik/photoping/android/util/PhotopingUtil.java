package kr.cysavik.photoping.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Photo;
import kr.cysavik.photoping.android.model.ServerMessage;
import kr.cysavik.photoping.android.model.Social;
import kr.cysavik.photoping.android.module.RootFragmentActivity;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.idol.IdolFavoriteCheckActivity_;
import kr.cysavik.photoping.android.module.media.IdolMediaDetailActivity_;
import kr.cysavik.photoping.android.module.media.IdolMediaFragment_;
import kr.cysavik.photoping.android.module.profile.ProfileFragment_;
import kr.cysavik.photoping.android.module.social.IdolSocialFragment_;
import kr.cysavik.photoping.android.module.web.WebActivity_;
import kr.cysavik.photoping.android.widget.YoutubeFragment;

/**
 * App-wide helpers: popups and dialogs, moves to screens, the keyboard, and small conversions.
 * The dialog and popup helpers may be called from any thread; they show on the main thread.
 */
public class PhotopingUtil {

    /**
     * IdolFragment keeps one per fragment. It holds nothing yet.
     */
    public static class Scroll {
    }

    /* ##### dialogs and popups ##### */

    /**
     * Message with a confirm button that runs listener and a cancel button that only closes.
     */
    public static void showDialogPopup(int messageResId, Context context, DialogInterface.OnClickListener listener) {
        showDialogPopup(null, context.getString(messageResId), context.getString(R.string.confirm), context, listener, null);
    }

    /**
     * Title and message with a positive button labelled positiveButtonText and a cancel button.
     * Either listener may be null; the dialog closes on both buttons.
     */
    public static void showDialogPopup(final String title, final String message, final String positiveButtonText, final Context context,
            final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveButtonText, positiveListener)
                        .setNegativeButton(context.getString(R.string.util_cancel), negativeListener)
                        .show();
            }
        });
    }

    public static void showDialogConfirmOnlyPopup(String message, Context context) {
        showDialogConfirmOnlyPopup(message, context, null);
    }

    /**
     * Message with a single confirm button, which runs listener (if any) and closes.
     */
    public static void showDialogConfirmOnlyPopup(final String message, final Context context, final DialogInterface.OnClickListener listener) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(context.getString(R.string.confirm), listener)
                        .show();
            }
        });
    }

    public static void showErrorPopup(int messageResId, Context context) {
        showErrorPopup(context.getString(messageResId), context);
    }

    /**
     * An error message under the error title, closed with the confirm button.
     */
    public static void showErrorPopup(final String message, final Context context) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.dialog_title_error))
                        .setMessage(message)
                        .setPositiveButton(context.getString(R.string.confirm), null)
                        .show();
            }
        });
    }

    /**
     * A question such as "report this?": confirm runs listener, cancel only closes.
     */
    public static void showErrorPopup(String title, String message, Context context, DialogInterface.OnClickListener listener) {
        showDialogPopup(title, message, context.getString(R.string.confirm), context, listener, null);
    }

    public static void showLikePopup(Context context) {
        showToast(context, R.string.util_like_popup_message);
    }

    public static void showUnLikePopup(Context context) {
        showToast(context, R.string.util_unlike_popup_message);
    }

    public static void showFollowPopup(Context context) {
        showToast(context, R.string.util_follow_popup_message);
    }

    public static void showUnFollowPopup(Context context) {
        showToast(context, R.string.util_unfollow_popup_message);
    }

    public static void showReportCompletePopup(Context context) {
        showToast(context, R.string.util_report_complete_message);
    }

    public static void showPostCommentCompletePopup(Context context) {
        showToast(context, R.string.util_post_comment_complete_message);
    }

    /**
     * While the server reports maintenance (CentralRepository.maintenance), shows its message; the
     * only button closes the activity, since nothing works meanwhile. Does nothing otherwise.
     */
    public static void showMaintenencePopup(final Activity activity) {
        final ServerMessage maintenance = CentralRepository.maintenance;
        if (maintenance == null || activity == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(maintenance.getTitle())
                        .setMessage(maintenance.getMessage())
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Shows the server's notice (CentralRepository.alert) once; its button runs listener. Does
     * nothing when there is none.
     */
    public static void showServerMessage(final Context context, final DialogInterface.OnClickListener listener) {
        final ServerMessage alert = CentralRepository.alert;
        if (alert == null) {
            return;
        }
        CentralRepository.alert = null;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(alert.getTitle())
                        .setMessage(alert.getMessage())
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.confirm), listener)
                        .show();
            }
        });
    }

    /* ##### moves to screens ##### */

    public static void dispatchIdolMediaFragment(Item item, FragmentStackManager fragmentStackManager) {
        fragmentStackManager.linkToCurrentStack(IdolMediaFragment_.builder().item(item).build());
    }

    public static void dispatchIdolSocialFragment(Social social, FragmentStackManager fragmentStackManager) {
        fragmentStackManager.linkToCurrentStack(IdolSocialFragment_.builder().social(social).build());
    }

    public static void dispatchProfileFragment(long userId, FragmentStackManager fragmentStackManager) {
        fragmentStackManager.linkToCurrentStack(ProfileFragment_.builder().userId(userId).build());
    }

    /**
     * Opens one photo full screen, for example a comment's photo. saveOnly hides the like and
     * share buttons, leaving save.
     */
    public static void dispatchIdolMediaDetailActivity(Context context, Photo photo, boolean single, boolean saveOnly) {
        if (photo == null) {
            return;
        }
        IdolMediaDetailActivity_.intent(context)
                .photoUrls(singleUrl(photo))
                .single(single)
                .saveOnly(saveOnly)
                .start();
    }

    /**
     * Opens one item's photo full screen, with the item's like, share and save buttons.
     */
    public static void dispatchIdolMediaDetailActivity(Context context, Item item, boolean single) {
        if (item == null || item.getPhoto() == null) {
            return;
        }
        IdolMediaDetailActivity_.intent(context)
                .item(item)
                .photoUrls(singleUrl(item.getPhoto()))
                .name(item.getName())
                .desc(item.getDesc())
                .single(single)
                .start();
    }

    private static List<String> singleUrl(Photo photo) {
        List<String> photoUrls = new ArrayList<String>();
        photoUrls.add(photo.getUrl(getOptimalResolution(photo.getWidth(), photo.getHeight())));
        return photoUrls;
    }

    /**
     * Starts the main screen again from scratch, closing every screen above it.
     */
    public static void dispatchMain(Context context) {
        Intent intent = new Intent(context, RootFragmentActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * After a login: the main screen starts again for the logged-in account and the login screen
     * closes.
     */
    public static void afterLogin(final Activity activity) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dispatchMain(activity);
                activity.finish();
            }
        });
    }

    /**
     * After a join: the main screen starts again for the new account, with the favorite idol
     * check on top of it, and the join screen closes. JoinActivity passes true for a Facebook,
     * Twitter or Weibo join and false for an email join, whose new member that screen greets
     * with the address the verification mail went to.
     */
    public static void afterJoin(final Activity activity, final boolean sns) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Intent main = new Intent(activity, RootFragmentActivity_.class);
                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent favoriteCheck = IdolFavoriteCheckActivity_.intent(activity).joined(!sns).get();
                activity.startActivities(new Intent[] { main, favoriteCheck });
                activity.finish();
            }
        });
    }

    /**
     * Shows the terms of use page.
     */
    public static void showTerms(Context context) {
        WebActivity_.intent(context).url(CentralRepository_.getInstance_(context).getTermsUrl()).start();
    }

    /**
     * Shares a photo link with its name and description through any app that takes text.
     */
    public static void shareItem(Context context, String photoUrl, String name, String description) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[] { name, description, photoUrl }) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, name);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.util_share_chooser_title));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * The intent that lets the user pick one image from the gallery.
     */
    public static Intent createAlbumActionIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * Makes a saved file visible to the gallery and other media apps.
     */
    public static void startFileMediaScan(Context context, String filePath) {
        if (filePath != null) {
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { filePath }, null, null);
        }
    }

    /**
     * A YouTube player placed in the youtubeFrameLayout of the screen now shown in the main shell
     * (a child of that screen's fragment, so it goes away with it); null when no such screen is
     * shown.
     */
    public static YoutubeFragment getYoutubeFragment() {
        RootFragmentActivity activity = CentralRepository.rootFragmentActivity;
        if (activity == null) {
            return null;
        }
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        if (host == null || host.getView() == null || host.getView().findViewById(R.id.youtubeFrameLayout) == null) {
            return null;
        }
        YoutubeFragment youtubeFragment = new YoutubeFragment();
        FragmentManager fragmentManager = host.getChildFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.youtubeFrameLayout, youtubeFragment).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        return youtubeFragment;
    }

    /* ##### keyboard ##### */

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        IBinder windowToken = focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Focuses the field and opens the keyboard for it once the field is laid out.
     */
    public static void showKeyboard(final EditText editText) {
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /* ##### values ##### */

    /**
     * Sent as the User-Agent of every request: the app's package and version, then the system's
     * own http agent (Android version and device).
     */
    public static String getUserAgent() {
        Context context = CentralRepository.context;
        String app = context != null ? context.getPackageName() : "android";
        return app + "/" + CentralRepository.versionCode + " " + System.getProperty("http.agent", "Android " + Build.VERSION.RELEASE);
    }

    /**
     * True for a device set to Chinese as used in mainland China (zh_CN).
     */
    public static boolean isLocaleChina() {
        Locale locale = Locale.getDefault();
        return "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
    }

    /**
     * Replaces every link in the text by one drawn without an underline.
     */
    public static void removeUnderlines(Spannable spannable) {
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flags = spannable.getSpanFlags(span);
            spannable.removeSpan(span);
            spannable.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, flags);
        }
    }

    /**
     * The first web address in the text ("see https://youtu.be/abc" gives "https://youtu.be/abc"),
     * or null when it holds none.
     */
    public static String findUrl(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * Ids as one request parameter: [1, 2, 3] gives "1,2,3", an empty list "".
     */
    public static String generateLongArrayParam(List<Long> ids) {
        return ids == null ? "" : TextUtils.join(",", ids);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The start of a bug report mail: room for the user's text, then the app version, the Android
     * version, the device and the account's email.
     */
    public static String getBugReportDefalutContent(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String account = CentralRepository.account != null ? CentralRepository.account.getEmail() : "-";
        return context.getString(R.string.util_bug_report_default_content, version, Build.VERSION.RELEASE,
                Build.MANUFACTURER + " " + Build.MODEL, account);
    }

    /**
     * The size of a photo to load for full-screen viewing, from the photo's own width and height:
     * the original, unless its longer side is more than the GPU can draw, then the small size.
     */
    public static Photo.Type getOptimalResolution(int width, int height) {
        return Math.max(width, height) > BitmapUtil.getMaxTextureSize()
                ? Photo.Type.PHOTO_DATA_TYPE_SMALL
                : Photo.Type.PHOTO_DATA_TYPE_ORIGINAL;
    }

    /* ##### internal ##### */

    private static void showToast(final Context context, final int messageResId) {
        if (context == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
