package kr.cysavik.photoping.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.account.HttpsAccountRestClient_;
import kr.cysavik.photoping.android.util.QueryStringBuilder;
import kr.cysavik.photoping.backend.Backend;

import org.springframework.util.LinkedMultiValueMap;

/**
 * The host's part of running the app under Robolectric: starts the backend replacement, launches
 * activities as Android would, and lets the main thread and the app's background tasks run.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Signs in on this device before the app starts, the way LoginActivity does: the app's own
     * client sends the email and password, and the reply's account is stored.
     */
    public static Account signIn(String email, String password) {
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

    /** Taps the view with that id in the activity, as a user would. */
    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceName(id));
        }
        view.performClick();
    }

    /** Starts the backend replacement and the manifest's launcher activity. */
    public static Activity launch() throws Exception {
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
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Starts the app from its launcher and returns the main shell once the intro has opened it. */
    public static RootFragmentActivity_ launchToMain() throws Exception {
        return (RootFragmentActivity_) next(launch());
    }

    /** Waits for the next activity that the app starts, and starts it. */
    public static Activity next(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        runUntil("an activity started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return start(started[0]);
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
}
