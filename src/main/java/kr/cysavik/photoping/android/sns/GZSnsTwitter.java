/*
 * Provides the Twitter side of the app's social-network layer on top of twitter4j's asynchronous
 * client. An access token pair saved in the shared preferences is loaded into the live
 * AsyncTwitter by initInstance, which turns on the enabled flag that posting, photo upload and
 * profile lookup all check first. Authentication and logout clear the stored pair and swap in a
 * fresh client holding only the consumer key and secret. Text posts report back through an adapter
 * attached to the client, while photo uploads run on their own thread with a configuration built
 * from the current tokens.
 */
package kr.cysavik.photoping.android.sns;

import android.app.Activity;
import android.content.SharedPreferences;

import com.facebook.Session;

import java.io.File;

import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.GZUtil;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.Status;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUploadFactory;

final class GZSnsTwitter extends GZSns {
	public static final String USERPREFS_TWITTER_REQUEST_TOKEN_KEY = "twitter_accessToken";
	public static final String USERPREFS_TWITTER_REQUEST_SECRET_TOKEN_KEY = "twitter_secretToken";
	
	public static final String USERPREFS_TWITTER_TOKEN_KEY = "twitter_accessToken";
	public static final String USERPREFS_TWITTER_SECRET_TOKEN_KEY = "twitter_secretToken";
	
	/**
	 * Set only by initInstance after a token pair is loaded, and reset by doLogout; the sending
	 * methods refuse to run while it is false.
	 */
	private boolean enabled = false;
	
	String consumerKey;
	String consumerSecret;
	
	AsyncTwitter twitter;
	
	private GZSnsListener postListener;
	/**
	 * The client instance that already has the post adapter attached, so the adapter is added once
	 * per instance even across many sendPost calls.
	 */
	private AsyncTwitter postListenerOwner;
	
	public GZSnsTwitter(String consumerKey, String consumerSecret) {
		twitter = new AsyncTwitterFactory().getInstance();
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		try {
			twitter.setOAuthConsumer(consumerKey, consumerSecret);
		} catch(IllegalStateException e) {
			twitter.shutdown();
			twitter = new AsyncTwitterFactory().getInstance();
			try {
				twitter.setOAuthConsumer(consumerKey, consumerSecret);
			} catch (Exception e1) {
				throw e1;
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	public AsyncTwitter getTwitterInstance() {
		return twitter;
	}
	
	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public boolean initInstance() {
		// Stays true when already enabled, so a repeated call does nothing and reports success.
		boolean result = true;
		
		if(isEnabled() == false) {
			String accessToken = prefs.getString(USERPREFS_TWITTER_TOKEN_KEY, null);
			String secretToken = prefs.getString(USERPREFS_TWITTER_SECRET_TOKEN_KEY, null);
			GZLog.d("access_token :"+accessToken);
			GZLog.d("secret_token :" + secretToken);
			// If either key is missing from the preferences, the method returns false and the flag
			// stays off.
			if(accessToken != null && secretToken != null) {
				try {
					twitter.setOAuthAccessToken(new AccessToken(accessToken, secretToken));
					this.enabled = true;
				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public void doAuthenticate(Activity activity, GZSnsListener listener) {
		if(activity == null) {
			//activity is null
			if(listener != null)
				listener.onError(new Exception("wrong activity"), "wrong activity");
			return;
		}
		
		if(isEnabled()) {
			//이미 인증됨. 
			if(listener != null)
				listener.onError(new Exception("already auth"), "authed");
			return;
		}
		
		// The stored pair is cleared and the client replaced before the dialog opens, so the new
		// login starts from a client holding only the consumer pair.
		clearTwitterToken();
		
		//기존 Instance 정리
		twitter.shutdown();
		twitter = new AsyncTwitterFactory().getInstance();
		twitter.setOAuthConsumer(consumerKey, consumerSecret);
		
		GZSnsTwitterAuthDialog authDialog = new GZSnsTwitterAuthDialog(activity,this,listener);
		authDialog.show();
	}
	
	@Override
	public void doLogout(Activity activity,GZSnsListener listener) {
		// The flag is cleared first, so the sending methods refuse to run from here on.
		this.enabled = false;
		
		clearTwitterToken();
		listener.onComplete("logout success");
		
		//기존 Instance 정리
		twitter.shutdown();
		twitter = new AsyncTwitterFactory().getInstance();
		twitter.setOAuthConsumer(consumerKey, consumerSecret);
	}
	
	private void clearTwitterToken() {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		// On Android, putting a null string removes the key, so later getString calls fall back to
		// their null default.
		prefsEditor.putString(USERPREFS_TWITTER_TOKEN_KEY, null);
		prefsEditor.putString(USERPREFS_TWITTER_SECRET_TOKEN_KEY, null);
		prefsEditor.commit();
	}

	@Override
	public void sendPost(String message, final GZSnsListener listener) {
		// Loads stored tokens on demand, so a post works without a prior initInstance call from
		// the caller.
		initInstance();
		
		if(isEnabled()) {
			postListener = listener;
			if(postListenerOwner != twitter) {
			postListenerOwner = twitter;
			// The adapter reads postListener only when the callback fires, so the result goes to
			// whichever listener was stored last. After doAuthenticate or doLogout replace the
			// client, the owner check fails and a new adapter is attached to the new instance.
			twitter.addListener(new TwitterAdapter() {
				@Override
				public void updatedStatus(Status status) {
					GZSnsListener listener = postListener;
					if(status == null) {
						if(listener != null)
							listener.onError(new Exception("return status is null"), "return status is null");
						return;
					}
					if(listener != null)
						listener.onComplete(status.getText());
				}
			});
			}
			
			// Returns at once; the outcome arrives later through updatedStatus on the adapter.
			twitter.updateStatus(message);
		} else {
			if(listener != null)
				listener.onError(new Exception("twitter not enabled"), "twitter not enabled");
		}
	}

	@Override
	public void sendPhoto(final String message, String imgpath,
			final GZSnsListener listener) {
		if(imgpath == null) {
			//null check
			if(listener != null)
				listener.onError(new Exception("imgpath null"), "imgpath null");
			return;
		}
		
		if(isEnabled()) {
			final File file = new File(imgpath);
			// Rejected before any thread starts when the helper reports that the file holds no
			// bytes.
			if(GZUtil.isContainBytesFromFile(file) == false) {
				if(listener != null)
					listener.onError(new Exception("wrong imgpath"), "wrong imgpath");
				return;
			}
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// The upload factory takes its own configuration, so the consumer pair and
						// the client's current access token are copied into a new one; a null
						// message is sent as an empty string.
						ConfigurationBuilder builder = new ConfigurationBuilder();
						builder.setOAuthConsumerKey(consumerKey);
						builder.setOAuthConsumerSecret(consumerSecret);
						builder.setOAuthAccessToken(twitter.getOAuthAccessToken().getToken());
						builder.setOAuthAccessTokenSecret(twitter.getOAuthAccessToken().getTokenSecret());
						builder.setMediaProvider("TWITTER");
						Configuration conf = builder.build();
						String resultUrl = new ImageUploadFactory(conf).getInstance().upload(file,message == null? "" : message);
						if(resultUrl != null) {
							if(listener != null)
								listener.onComplete(resultUrl);
						} else {
							if(listener != null)
								listener.onError(new Exception("return status is null"), "return status is null");
							return;
						}
					} catch (TwitterException e) {
						e.printStackTrace();
						if(listener != null)
							listener.onError(e, "updateStatus failed");
					}
				}
			}).start();
			
			
		} else {
			if(listener != null) {
				listener.onError(new Exception("twitter not enabled"), "twitter not enabled");
			}
		}
	}

	@Override
	public void me(final GZSnsListener listener) {
		initInstance();
		
		if(isEnabled()) {
			try {
				// showUser is asynchronous, so on success the listener passed here is not called;
				// only a failure of getId or showUser reaches it.
				twitter.showUser(twitter.getId());
				return;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				if(listener != null)
					listener.onError(e, "showUser failed");
			} catch (TwitterException e) {
				e.printStackTrace();
				if(listener != null)
					listener.onError(e, "showUser failed");
			}
		} else {
			if(listener != null) {
				listener.onError(new Exception("twitter not enabled"), "twitter not enabled");
			}
		}
	}

	@Override
	public String getAccessToken() {
		// Null when no token has been stored or after it was cleared.
		return prefs.getString(USERPREFS_TWITTER_TOKEN_KEY, null);
	}

	@Override
	public String getAccessTokenSecret() {
		return prefs.getString(USERPREFS_TWITTER_SECRET_TOKEN_KEY, null);
	}

	@Override
	public void sendUrlShare(String name, String caption, String description,
			String link, String picture, GZSnsListener listener) {
		// The URL share and the session methods below are not supported here and always throw.
		throw new UnsupportedOperationException("구현하지 않은 기능입니다.");
	}

	@Override
	public Session makeSession(Activity activity) {
		throw new UnsupportedOperationException("사용되지 않는 메소드입니다.");
	}

	@Override
	public Session makeSession(Activity activity, GZSnsListener listener) {
		throw new UnsupportedOperationException("사용되지 않는 메소드입니다.");
	}

	@Override
	public Session getSession() {
		throw new UnsupportedOperationException("사용되지 않는 메소드입니다.");
	}

	@Override
	public void deleteSession() {
		throw new UnsupportedOperationException("사용되지 않는 메소드입니다.");
	}
}
