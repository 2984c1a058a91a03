package kr.cysavik.photoping.android.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kr.cysavik.photoping.android.CentralRepository_;

/**
 * A new CommonRestErrorHandler bound to the given context on every call; showError runs on the main
 * thread.
 */
public final class CommonRestErrorHandler_
    extends CommonRestErrorHandler
{

    private Context context_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private CommonRestErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    public static CommonRestErrorHandler_ getInstance_(Context context) {
        return new CommonRestErrorHandler_(context);
    }

    private void init_() {
        context = context_;
        centralRepository = CentralRepository_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showError(final String message) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CommonRestErrorHandler_.super.showError(message);
            }

        });
    }

}
