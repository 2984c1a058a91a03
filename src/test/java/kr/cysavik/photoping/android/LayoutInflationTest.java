package kr.cysavik.photoping.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Inflates every layout in R.layout in an activity with the manifest's theme, so a broken layout
 * (a missing resource, an unknown view class, a bad attribute) fails here. A fragment tag becomes
 * an empty frame with the tag's id: the fragments themselves run in the screens' own tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class LayoutInflationTest {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    @Test
    public void everyLayoutInflates() throws Exception {
        // An activity, because some views (the web view) take their context for one.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        Activity context = controller.get();
        context.setTheme(android.R.style.Theme_Light_NoTitleBar);
        controller.create();
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context c, AttributeSet attrs) {
                return onCreateView(name, c, attrs);
            }

            @Override
            public View onCreateView(String name, Context c, AttributeSet attrs) {
                if (!"fragment".equals(name)) {
                    return null;
                }
                FrameLayout frame = new FrameLayout(c);
                frame.setId(attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID));
                return frame;
            }
        });

        List<String> failures = new ArrayList<String>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            count++;
            try {
                inflater.inflate(field.getInt(null), new FrameLayout(context), true);
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + cause);
            }
        }
        assertTrue(count > 0);
        assertTrue("layouts that do not inflate:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
