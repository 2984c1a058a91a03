/*
 * Receives push messages and registration events from the GCM base service. An incoming message's
 * extras are copied key by key into a NotificationInfo. That info is handed to a
 * GenerateNotification task, which builds and posts the system notification off the main thread
 * and reads the service's context field, set just before the task starts. On registration the new
 * id is stored in the central repository and sent to the account REST client from a background
 * method, together with the display language and version code. A static helper downloads and
 * scales notification images.
 */
package kr.cysavik.photoping.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import kr.cysavik.photoping.android.model.DeviceInfo;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.account.AccountRestClient;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.QueryStringBuilder;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

@EService
public class GCMIntentService extends GCMBaseIntentService {

    public static int requestCode = 0;

    @RestService
    AccountRestClient accountRestClient;

    @Bean
    CentralRepository centralRepository;

    private GenerateNotification generateNotification;

    Context context;

    private static final String tag = "GCMIntentService";

    /**
     * Installs an error handler on the account client after injection; exceptions it receives are
     * only logged or printed, never rethrown. For an HTTP status error the body is parsed as a
     * Response and logged when it carries an error, and a parse failure is printed. An exception
     * whose cause is an IOException is printed, and other exceptions fall through without output.
     */
    @AfterInject
    void afterInject() {
        accountRestClient.setRestErrorHandler(new RestErrorHandler() {
            @Override
            public void onRestClientExceptionThrown(RestClientException e) {
                if (e instanceof HttpStatusCodeException) {
                    try {
                        Response response = new Gson().fromJson(((HttpStatusCodeException) e).getResponseBodyAsString(), new TypeToken<Response>(){}.getType());
                        if (response.getError() != null) {
                            GZLog.d("error: %s", ((HttpStatusCodeException) e).getResponseBodyAsString());
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                else if (e.getCause() instanceof IOException) {
                    e.printStackTrace();
                } else if (e instanceof HttpClientErrorException) {
                    ((HttpClientErrorException) e).getLocalizedMessage();
                    Response response = new Gson().fromJson(((HttpStatusCodeException) e).getResponseBodyAsString(), new TypeToken<Response>(){}.getType());
                    GZLog.d(response.toString());
                }
            }
        });
    }

    /**
     * The no-argument constructor, which the platform uses to create the service, passes a fixed
     * sender id string to the base service.
     */
    public GCMIntentService() {
        this("YOUR_GCM_SENDER_ID");
    }

    public GCMIntentService(String senderId) {
        super(senderId);
    }

    /**
     * Keys are matched exactly, and unknown keys are only logged. "id" must hold an integer
     * string, since Integer.valueOf throws on anything else. Without it id stays 0, so every such
     * message posts under notification id 0 and replaces the one before. Title and message start
     * as empty strings, and every other field stays null unless its key is present.
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        GZLog.d("message receive");
        Bundle extras = intent.getExtras();
        NotificationInfo notificationInfo = new NotificationInfo(this);
        for(String key : extras.keySet()) {
            // Each extra is turned into a string with toString, so a numeric extra such as 3
            // becomes "3".
            String value = extras.get(key).toString();
            if (key.equals("id")) {
                notificationInfo.id = Integer.valueOf(value);
            } else if (key.equals("title")) {
                notificationInfo.title = value;
            } else if (key.equals("message")) {
                notificationInfo.message = value;
            } else if (key.equals("ticker")) {
                notificationInfo.ticker = value;
            } else if (key.equals("number")) {
                notificationInfo.number = value;
            } else if (key.equals("photourl")) {
                notificationInfo.photoUrl = value;
            } else if (key.equals("uri")) {
                notificationInfo.uri = value;
            } else if (key.equals("mid")) {
                notificationInfo.myFeedId = value;
            } else if (key.equals("fid")) {
                notificationInfo.followFeedId = value;
            } else if (key.equals("msgid")) {
                notificationInfo.messageId = value;
            } else if (key.equals("sound")) {
                notificationInfo.sound = value;
            } else if (key.equals("vibration")) {
                notificationInfo.vibration = value;
            }
            GZLog.d("onMessage. " + key + " : " + value);
        }
        generateNotification(context, notificationInfo);
    }

    /**
     * The context is stored on the service before the task is created because GenerateNotification
     * reads service.context in its background step. A new task object is made for each message,
     * since an AsyncTask instance can run only once.
     */
    private void generateNotification(Context context, NotificationInfo notificationInfo) {
        this.context = context;
        generateNotification = new GenerateNotification(this);
        // From Honeycomb on, plain execute runs tasks one at a time. The thread pool executor lets
        // several notifications, each possibly downloading an image, proceed in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            parallelExecute(notificationInfo);
        } else {
            generateNotification.execute(notificationInfo);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void parallelExecute(NotificationInfo notificationInfo) {
        generateNotification.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notificationInfo);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.d(tag, "onError. errorId : " + errorId);
    }

    /**
     * The id is written both through the repository bean and to the static field. It is then
     * reported to the server along with the repository's display language and version code.
     */
    @Override
    protected void onRegistered(Context context, String gcmRegistrationId) {

        Log.d(tag, "onRegistered. regId : " + gcmRegistrationId);
        centralRepository.setGcmRegistrationId(gcmRegistrationId);
        CentralRepository.gcmRegistrationId = gcmRegistrationId;

        requestUpdateDeviceInfo(gcmRegistrationId, centralRepository.getDisplayLanguage(), centralRepository.getVersionCode());
    }

    /**
     * Runs off the main thread because the generated subclass overrides it to dispatch to an
     * executor. Builds a DeviceInfo with type "android" and the version code as a string, so 12
     * becomes "12", and posts it as form values. The id is stored again only when a non-null
     * response comes back.
     */
    @Background
    void requestUpdateDeviceInfo(String gcmRegistrationId, String displayLanguage, int versionCode) {

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceToken(gcmRegistrationId);
        deviceInfo.setDeviceVersion(versionCode + "");
        deviceInfo.setLn(displayLanguage);
        deviceInfo.setDeviceType("android");

        Response response = accountRestClient.postUpdateDeviceInfo(QueryStringBuilder.buildMultiValueMap(deviceInfo));
        GZLog.d("request update call");
        if (response != null) {
            GZLog.d("request update success");
            centralRepository.setGcmRegistrationId(gcmRegistrationId);
        }
    }
    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.d(tag, "onUnregistered. regId : " + regId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.d(tag, "onRecoverableError. errorId : " + errorId);
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Opens the URL, decodes the stream and scales the image to a square whose side is the
     * platform's large notification icon height, ignoring aspect ratio. Any exception is printed
     * and swallowed, so the caller gets null when the download or decode fails and must check for
     * it. It does network I/O, so it must not run on the main thread.
     */
    public static Bitmap getBitmapFromURL(Context context, String urlStr) {
        URLConnection openConnection = null;
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        Bitmap bitmap = null;
        try {
            openConnection = new URL(urlStr).openConnection();
            openConnection.connect();
            inputStream = openConnection.getInputStream();
            bufferedInputStream = new BufferedInputStream(inputStream, 8192);
            bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            // getDimension returns pixels for the current screen density, truncated to int here.
            int bounds = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
            bitmap = Bitmap.createScaledBitmap(bitmap, bounds, bounds, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The buffered wrapper and the raw stream are closed in turn, each in its own try, so
            // a failure closing one still lets the other close.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

}
