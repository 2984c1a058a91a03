package kr.cysavik.photoping.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.facebook.Session;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.account.HttpsAccountRestClient_;
import kr.cysavik.photoping.android.util.PhotopingSnsUtil;
import kr.cysavik.photoping.android.util.QueryStringBuilder;
import kr.cysavik.photoping.backend.Backend;

import org.springframework.util.LinkedMultiValueMap;

/**
 * The host's part of running the app under Robolectric: starts the backend replacement, gives
 * each test a new process of the app, launches activities as Android would, and lets the main
 * thread and the app's background tasks run.
 */
public final class AppHost {

    /** The application of the test that ran last: a new one means a new process of the app. */
    private static Application lastApplication;

    /** Activities the app started that a wait for another type passed over, oldest first. */
    private static final List<Intent> passedOver = new ArrayList<Intent>();

    private AppHost() {
    }

    /**
     * What a new process of the app starts with, once per test (each test gets a new application):
     * no account, server messages, recommended users or sign-in clients in memory; and the device's
     * storage that the cropper saves to, mounted, with its media store.
     */
    private static void newProcess() {
        Application application = RuntimeEnvironment.getApplication();
        if (application == lastApplication) {
            return;
        }
        lastApplication = application;
        passedOver.clear();
        CentralRepository.account = null;
        CentralRepository.maintenance = null;
        CentralRepository.alert = null;
        CentralRepository_.getInstance_(application).setRecommendUsers(null);
        PhotopingSnsUtil.facebook = null;
        PhotopingSnsUtil.twitter = null;
        Session.setActiveSession(null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new OldMediaStore());
    }

    /**
     * The device's media store as the Android versions the app was made for keep it: an insert
     * may name the file itself (_data), as the cropper registers its file; the newer store the
     * host runs refuses that.
     */
    private static class OldMediaStore extends ContentProvider {
        private long rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, ++rows);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Signs in on this device before the app starts, the way LoginActivity does: the app's own
     * client sends the email and password, and the reply's account is stored.
     */
    public static Account signIn(String email, String password) {
        newProcess();
        Backend.start();
        LinkedMultiValueMap<String, Object> data = new LinkedMultiValueMap<String, Object>();
        data.add("email", email);
        data.add("password", password);
        data.add("devicetype", "android");
        Response response = new HttpsAccountRestClient_().loginViaEmail(data);
        CentralRepository_.getInstance_(RuntimeEnvironment.getApplication()).setAccount(response.getAccount());
        return response.getAccount();
    }

    /** Signs up a new user with a unique nickname through the app's own client, then signs in. */
    public static Account signUpNewUser() {
        newProcess();
        Backend.start();
        String nickname = "user" + (System.nanoTime() % 100000000L);
        Account.Join join = new Account.Join();
        join.setEmail(nickname + "@fans.example");
        join.setNickname(nickname);
        join.setPassword("secret1");
        join.setDeviceType("android");
        new HttpsAccountRestClient_().createViaEmail(QueryStringBuilder.buildMultiValueMap(join));
        return signIn(nickname + "@fans.example", "secret1");
    }

    /**
     * Taps the view with that id in the activity, as a user would: once it shows on the screen
     * (where a layout has placed it since it was last changed, with a size).
     */
    public static void tap(Activity activity, int id) throws Exception {
        final View view = activity.findViewById(id);
        String name = activity.getResources().getResourceName(id);
        if (view == null) {
            throw new AssertionError("no view " + name);
        }
        Callable<Boolean> shows = new Callable<Boolean>() {
            public Boolean call() {
                return view.isShown() && (view.isLayoutRequested() || view.getWidth() > 0 && view.getHeight() > 0);
            }
        };
        if (!shows.call()) {
            runUntil(name + " on the screen", shows);
        }
        view.performClick();
    }

    /** Drags the list up by most of its height with a finger, and lets it settle. */
    public static void dragUp(View list) throws Exception {
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        int from = list.getHeight() * 4 / 5;
        int to = list.getHeight() / 10;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int y = from; y >= to; y -= 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + (from - y), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 5000, MotionEvent.ACTION_UP, x, to, 0));
        final long until = System.currentTimeMillis() + 200;
        runUntil("the list to settle", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
    }

    /** Taps the shown view under that one that shows the text, or the nearest of its parents that takes taps. */
    public static void tapText(View where, String text) {
        View view = shownText(where, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(where));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (!view.performClick()) {
            throw new AssertionError("\"" + text + "\" took no tap");
        }
    }

    private static View shownText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Android binds the billing action to the service the app declares (the stand-in); Robolectric
     * hands a bind the binder it is given, so it gets the one the service itself returns.
     */
    public static void bindBillingService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(app.getPackageName());
        BillingService service = Robolectric.buildService(BillingService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BillingService.class), service.onBind(bind));
    }

    /** Starts the backend replacement and the manifest's launcher activity. */
    public static Activity launch() throws Exception {
        newProcess();
        Backend.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper, its clock moving with the wall clock, and waits for background work
     * until the condition holds.
     */
    public static void runUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() < end) {
            // A frame's worth of time at a step; an animation that posts itself again at the same
            // time must not keep the loop from coming back.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int i = 0; i < 1000 && !main.isIdle(); i++) {
                main.runOneTask();
            }
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Starts the app from its launcher and returns the main shell once the intro has opened it. */
    public static RootFragmentActivity_ launchToMain() throws Exception {
        return next(launch(), RootFragmentActivity_.class);
    }

    /** Waits for the next activity that the app starts, and starts it. */
    public static Activity next(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        runUntil("an activity started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                started[0] = passedOver.isEmpty() ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                        : passedOver.remove(0);
                return started[0] != null;
            }
        });
        return start(started[0]);
    }

    /**
     * Waits for the app to start an activity of that type, and starts it; others it starts
     * meanwhile (the shell's recommended-users popup) are passed over and kept for the next call.
     */
    public static <T extends Activity> T next(Activity from, final Class<T> type) throws Exception {
        final Intent[] found = new Intent[1];
        runUntil(type.getSimpleName() + " started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; found[0] == null && i < passedOver.size(); i++) {
                    if (isOf(passedOver.get(i), type)) {
                        found[0] = passedOver.remove(i);
                    }
                }
                for (Intent intent; found[0] == null
                        && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    if (isOf(intent, type)) {
                        found[0] = intent;
                    } else {
                        passedOver.add(intent);
                    }
                }
                return found[0] != null;
            }
        });
        return type.cast(start(found[0]));
    }

    private static boolean isOf(Intent intent, Class<?> type) {
        return intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
    }

    /**
     * Waits for the activity to finish, and hands its result to the activity that started it, as
     * Android does.
     */
    public static void returnResult(Activity caller, final Activity finished) throws Exception {
        runUntil(finished.getClass().getSimpleName() + " finishing", new Callable<Boolean>() {
            public Boolean call() {
                return finished.isFinishing();
            }
        });
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The user's part of verifying the email: opens the link of the newest mail the backend sent there. */
    public static void verifyEmail(String email) throws Exception {
        URL outbox = new URL("http://www.service.example/kactor/dev/outbox/?email=" + URLEncoder.encode(email, "UTF-8"));
        InputStreamReader reader = new InputStreamReader(outbox.openStream(), "UTF-8");
        JsonArray mails;
        try {
            mails = new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray("mails");
        } finally {
            reader.close();
        }
        String link = mails.get(mails.size() - 1).getAsJsonObject().get("link").getAsString();
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        if (connection.getResponseCode() != 200) {
            throw new AssertionError(link + " answered " + connection.getResponseCode());
        }
        connection.getInputStream().close();
    }

    /** The texts that the shown views hold, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into target/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The fragment the main shell shows. */
    public static Fragment current(RootFragmentActivity_ root) {
        return root.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /** Waits until the main container shows a fragment of that type, and returns it. */
    public static <T extends Fragment> T shown(final RootFragmentActivity_ root, final Class<T> type) throws Exception {
        runUntil("a " + type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(current(root));
            }
        });
        return type.cast(current(root));
    }

    /** Waits for the fragment of that type and for a row of its list that shows the text. */
    public static View row(RootFragmentActivity_ root, Class<? extends Fragment> type, final String text) throws Exception {
        final Fragment fragment = shown(root, type);
        final View[] found = new View[1];
        try {
            runUntil("a row showing " + text, new Callable<Boolean>() {
                public Boolean call() {
                    found[0] = find(fragment.getView(), text);
                    return found[0] != null;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " among " + texts(fragment.getView()));
        }
        return found[0];
    }

    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getParent() instanceof AdapterView && texts(view).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = find(((ViewGroup) view).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }
}
