/*
 * A singleton subclass of the base dispatch utility that moves each call onto the right thread.
 * Dispatch methods run the base logic on the main thread, and request methods run it on a
 * background executor. getInstance_ builds the one instance from the application context. Before
 * returning it, getInstance_ fills the four REST client fields inherited from the base class.
 */
package kr.cysavik.photoping.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.chatnote.ChatAndMessageRestClient_;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient_;
import kr.cysavik.photoping.android.module.profile.ProfileRestClient_;
import kr.cysavik.photoping.android.module.social.SocialRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotopingDispatchUtil_
    extends PhotopingDispatchUtil
{

    private Context context_;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * the dispatch methods.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private static PhotopingDispatchUtil_ instance_;

    private PhotopingDispatchUtil_(Context context) {
        context_ = context;
    }

    public static PhotopingDispatchUtil_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view notifier is cleared while the instance is built and initialised,
            // then restored, so that setup does not report to whatever notifier was current.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is kept, so the long-lived instance holds no reference
            // to the caller's activity or other short-lived context.
            instance_ = new PhotopingDispatchUtil_(context.getApplicationContext());
            // The REST clients are assigned before the instance is returned, so callers never see
            // them unset.
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        chatAndMessageRestClient = new ChatAndMessageRestClient_();
        idolMediaRestClient = new IdolMediaRestClient_();
        profileRestClient = new ProfileRestClient_();
        socialRestClient = new SocialRestClient_();
    }

    public void dispatchIdolSocialFragment(final Response response) {
        handler_.post(new Runnable() {


            public void run() {
                // A qualified super call runs the base implementation. Calling this override again
                // would only post another runnable.
                PhotopingDispatchUtil_.super.dispatchIdolSocialFragment(response);
            }

        }
        );
    }

    public void dispatchIdolMediaFragment(final Response response) {
        handler_.post(new Runnable() {


            public void run() {
                PhotopingDispatchUtil_.super.dispatchIdolMediaFragment(response);
            }

        }
        );
    }

    public void requestGetItem(final long itemId) {
        // The base request runs off the calling thread, so getInstance_ callers on the UI thread
        // are not blocked by the network call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PhotopingDispatchUtil_.super.requestGetItem(itemId);
                } catch (Throwable e) {
                    // Failures are passed to the process-wide default handler instead of being
                    // lost inside the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void requestGetSocial(final long itemId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PhotopingDispatchUtil_.super.requestGetSocial(itemId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
