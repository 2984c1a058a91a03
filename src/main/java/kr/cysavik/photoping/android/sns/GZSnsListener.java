/*
 * Callback pair through which GZSns implementations report a success string or an exception with a
 * message.
 */
package kr.cysavik.photoping.android.sns;

public interface GZSnsListener {
    public void onComplete(String response);
    public void onError(Exception e, String message);
}
