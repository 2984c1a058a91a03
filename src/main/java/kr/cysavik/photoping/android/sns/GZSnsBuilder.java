/*
 * Collects provider settings through setters, then build() checks them and creates a GZSnsFacebook
 * or a GZSnsTwitter that shares one SharedPreferences store. makeKeyStorage must run before
 * build(), and setSnsProvider must pick a provider; a missing setting makes build() throw
 * IllegalStateException.
 */
package kr.cysavik.photoping.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class GZSnsBuilder {

    public static final int PROVIDER_TWITTER  = 0;
    public static final int PROVIDER_FACEBOOK = 1;
    public static final int PROVIDER_NONE     = -1;
    
    private String facebookAppId;
    private String[] facebookPerms;
    private String consumerKey;
    private String consumerSecret;
    /**
     * This stays PROVIDER_NONE until setSnsProvider accepts a value, and with PROVIDER_NONE
     * build() reaches its default branch and throws.
     */
    private int    provider      = PROVIDER_NONE;
    private SharedPreferences prefs;
    
    public GZSnsBuilder() {}
    public void setFacebookAppId(String appid) { this.facebookAppId = appid; }
    public void setFacebookPerms(String[] perms) { this.facebookPerms = perms; }
    public void setTwitterConsumerKey(String consumerKey) { this.consumerKey = consumerKey; }
    public void setTwitterConsumerSecret(String consumerSecret) { this.consumerSecret = consumerSecret; }
    /**
     * Values other than the two provider constants are silently ignored and the previous choice is
     * kept; for example, setSnsProvider(5) after PROVIDER_TWITTER leaves Twitter selected.
     */
    public void setSnsProvider(int provider) {
        switch( provider ) {
        case PROVIDER_FACEBOOK: 
        case PROVIDER_TWITTER: 
            this.provider = provider;
            break;
        }
    }
    
    public void makeKeyStorage(Activity activity) {
        // "NXSNS" is the same preferences file that GZSnsTwitAuthWebViewActivity writes the
        // Twitter tokens into.
        prefs = activity.getSharedPreferences("NXSNS", Context.MODE_PRIVATE);
    }

    public GZSns build() {
        if(prefs == null)
            throw new IllegalStateException("need make keystorage. used function makeKeyStoraege(NXActivity activity)");
        
        GZSns sns = null;        
        switch(provider){
        case PROVIDER_FACEBOOK :
            if(facebookAppId == null)
                throw new IllegalStateException("need set appId");
            if(facebookPerms == null)
                throw new IllegalStateException("need set perms");
            // An empty permission array is treated the same as an unset one.
            if(facebookPerms.length < 1)
                throw new IllegalStateException("need set perms");
            sns = new GZSnsFacebook(facebookPerms);
            break;
        case PROVIDER_TWITTER :
            if(consumerKey == null || consumerSecret == null)
                throw new IllegalStateException("need set consumerKey and consumerSecret");
            try {
                sns = new GZSnsTwitter(consumerKey, consumerSecret);
            } catch (Exception e) {
                throw e;
            }
            break;
        default :
            throw new IllegalStateException("need set provider");
        }
        // sns is non-null here because every branch that does not assign it throws first.
        sns.setSharedPreferences(prefs);
        return sns;
    }
}
