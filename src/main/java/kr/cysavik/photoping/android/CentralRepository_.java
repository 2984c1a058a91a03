/*
 * Lazily builds one process-wide CentralRepository_ from the application context and fills its
 * application field before handing it out. Every later call returns that same instance, whatever
 * context is passed.
 */
package kr.cysavik.photoping.android;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CentralRepository_
    extends CentralRepository
{

    private Context context_;
    private static CentralRepository_ instance_;

    private CentralRepository_(Context context) {
        context_ = context;
    }

    public static CentralRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the bean is built and initialized, then
            // restored, so construction registers nothing with whatever notifier a caller had
            // active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CentralRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        application = PhotopingApplication_.getInstance();
    }

}
