/*
 * Lazily builds and caches one Facebook client and one Twitter client in static fields, each
 * configured through the builder. A failed build is swallowed, leaving the field null. The getter
 * then returns null, and the next call tries to build again.
 */
package kr.cysavik.photoping.android.util;

import android.app.Activity;

import kr.cysavik.photoping.android.sns.GZSns;
import kr.cysavik.photoping.android.sns.GZSnsBuilder;

public class PhotopingSnsUtil {
    public static GZSns facebook;
    public static GZSns twitter;

    public static GZSns getFacebook(Activity caller) {
        if (facebook == null) {
            GZSnsBuilder snsBuilder = new GZSnsBuilder();
            // Key storage comes from whichever activity calls first. Once a client is cached,
            // later callers' activities are not used.
            snsBuilder.makeKeyStorage(caller);
            snsBuilder.setSnsProvider(1);
            snsBuilder.setFacebookAppId("YOUR_FACEBOOK_APP_ID");
            String[] perms = {"email"};
            snsBuilder.setFacebookPerms(perms);
            try {
                // If build throws, facebook stays null, so this call returns null and the next
                // call repeats the whole setup.
                facebook = snsBuilder.build();                
            } catch (Exception e) {
            }
        }

        return facebook;
    }

    public static GZSns getTwitter(Activity caller) {
        if (twitter == null) {
            GZSnsBuilder snsBuilder = new GZSnsBuilder();
            snsBuilder.makeKeyStorage(caller);
            snsBuilder.setSnsProvider(0);
            snsBuilder.setTwitterConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
            snsBuilder.setTwitterConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
            try {
                twitter = snsBuilder.build();                
            } catch (Exception e) {
            }
        }

        return twitter;        
    }
}
