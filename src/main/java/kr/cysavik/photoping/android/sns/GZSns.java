package kr.cysavik.photoping.android.sns;

import android.app.Activity;
import android.content.SharedPreferences;

import com.facebook.Session;

/**
 * SNS 각각의 최상위 class
 *
 */
public abstract class GZSns {

    /**
     * GZSnsBuilder.build sets this before returning any instance, so a built provider never sees
     * it null.
     */
    protected SharedPreferences prefs;

    public void setSharedPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    public abstract boolean initInstance();
    public abstract boolean isEnabled();
    public abstract void doAuthenticate(Activity activity, GZSnsListener listener);
    public abstract void sendPost(String message, GZSnsListener listener);
    public abstract void sendPhoto(String photoPath, String message, GZSnsListener listener);
    public abstract void me(GZSnsListener listener);
    public abstract void doLogout(Activity activity, GZSnsListener listener);
    /**
     * Subclasses may return null while login is still pending. Callers should check the result or
     * wait for the listener.
     */
    public abstract Session makeSession(Activity activity, GZSnsListener listener);
    public abstract Session makeSession(Activity activity);
    public abstract Session getSession();
    public abstract void deleteSession();
    public abstract String getAccessToken();
    /**
     * Only meaningful for providers whose tokens come with a secret. The Facebook provider throws
     * here.
     */
    public abstract String getAccessTokenSecret();

    /**
     * 
     * @param name 포스팅되는 글의 이름
     * @param link 공유할 주소
     * @param caption 포스팅 캡션
     * @param description 포스팅 설명
     * @param message 포스팅글에 추가하고 싶은 메세지
     * @param listener 리스너
     */
    public abstract void sendUrlShare(String name, String link, String caption
            , String description, String message, GZSnsListener listener);
}
