package kr.cysavik.photoping.android.io;

import android.content.Context;

/**
 * A new SimpleOkHttp on every call; it holds no state.
 */
public final class SimpleOkHttp_
    extends SimpleOkHttp
{

    private Context context_;

    private SimpleOkHttp_(Context context) {
        context_ = context;
        init_();
    }

    public static SimpleOkHttp_ getInstance_(Context context) {
        return new SimpleOkHttp_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
