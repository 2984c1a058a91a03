package kr.cysavik.photoping.android.handler;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Error;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.util.GZLog;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

/**
 * The error handler the screens set on their REST clients: a failed call then returns null and the
 * user sees the server's message ({"error":{"code":N,"message":"..."}}) in a toast, or the common
 * error message when there is none (no network, no error body). A 401 means the stored session is
 * unknown to the server, so the device forgets the account and the session. Maintenance and alert
 * messages in an error body are kept for the screens that show them.
 */
@EBean
public class CommonRestErrorHandler implements RestErrorHandler {

    private static final Map<Context, WeakReference<CommonRestErrorHandler>> HANDLERS = new WeakHashMap<Context, WeakReference<CommonRestErrorHandler>>();

    @RootContext
    Context context;

    @Bean
    CentralRepository centralRepository;

    /**
     * One handler per context (an activity, or the application).
     */
    public static synchronized CommonRestErrorHandler getInstance(Context context) {
        WeakReference<CommonRestErrorHandler> reference = HANDLERS.get(context);
        CommonRestErrorHandler handler = reference == null ? null : reference.get();
        if (handler == null) {
            handler = CommonRestErrorHandler_.getInstance_(context);
            HANDLERS.put(context, new WeakReference<CommonRestErrorHandler>(handler));
        }
        return handler;
    }

    /**
     * The "error" of an error reply's body, or null when the body holds none.
     */
    public static Error getError(HttpStatusCodeException e) {
        Response response = getResponse(e);
        return response == null ? null : response.getError();
    }

    private static Response getResponse(HttpStatusCodeException e) {
        try {
            return new Gson().fromJson(e.getResponseBodyAsString(), Response.class);
        } catch (JsonParseException ex) {
            return null;
        }
    }

    @Override
    public void onRestClientExceptionThrown(RestClientException e) {
        GZLog.e("rest client exception : %s", e.toString());

        String message = null;

        if (e instanceof HttpStatusCodeException) {
            HttpStatusCodeException statusCodeException = (HttpStatusCodeException) e;

            Response response = getResponse(statusCodeException);
            if (response != null) {
                if (response.getMaintenance() != null) {
                    CentralRepository.maintenance = response.getMaintenance();
                }
                if (response.getAlert() != null) {
                    CentralRepository.alert = response.getAlert();
                }
                if (response.getError() != null) {
                    message = response.getError().getMessage();
                }
            }

            if (statusCodeException.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                centralRepository.clearAccount();
                centralRepository.clearSessionId();
            }
        }

        showError(message);
    }

    @UiThread
    void showError(String message) {
        if (message == null) {
            Toast.makeText(context, R.string.common_error_message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
