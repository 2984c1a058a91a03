/*
 * A URL span styled as the parent span would style it, but drawn without an underline.
 */
package kr.cysavik.photoping.android.util;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after super so it overrides the underline that the parent sets.
        ds.setUnderlineText(false);
    }
}
