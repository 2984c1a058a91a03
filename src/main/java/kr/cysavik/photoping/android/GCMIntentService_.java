/*
 * Subclass the service actually runs as. When the service is created, it wires the account REST
 * client and the repository singleton into the inherited fields, then calls afterInject. It
 * reroutes requestUpdateDeviceInfo onto a background executor. A nested builder makes explicit
 * intents aimed at this class for starting or stopping the service from a context or a fragment.
 */
package kr.cysavik.photoping.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import kr.cysavik.photoping.android.module.account.AccountRestClient_;

import org.androidannotations.api.BackgroundExecutor;

public final class GCMIntentService_
    extends GCMIntentService
{

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    private void init_() {
        accountRestClient = new AccountRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
        afterInject();
    }

    /**
     * Injection runs before the base onCreate, so the fields and the REST error handler exist
     * before any callback of the base service can use them.
     */
    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    @Override
    public void requestUpdateDeviceInfo(final String gcmRegistrationId, final String displayLanguage, final int versionCode) {
        // The inherited method runs as an executor task with no delay. Any Throwable is handed to
        // the default uncaught-exception handler rather than lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    GCMIntentService_.super.requestUpdateDeviceInfo(gcmRegistrationId, displayLanguage, versionCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Holds one explicit intent for this service. The fragment constructors take the context from
     * getActivity, so the fragment must be attached when the builder is made.
     */
    public static class IntentBuilder_ {

        private Context context_;

        private android.support.v4.app.Fragment fragmentSupport_;

        private android.app.Fragment fragment_;

        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, GCMIntentService_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, GCMIntentService_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, GCMIntentService_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * start and stop act through the stored context, which is the fragment's activity when a
         * fragment constructor was used.
         */
        public ComponentName start() {
            return context_.startService(intent_);
        }

        public boolean stop() {
            return context_.stopService(intent_);
        }

    }

}
