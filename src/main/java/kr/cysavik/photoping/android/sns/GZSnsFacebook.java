/*
 * Wraps the Facebook SDK Session behind GZSns. doAuthenticate opens a session for read with the
 * configured permissions, and facebookSessionStatusCallback confirms it with a /me request before
 * saving it through CentralRepository.facebookCachingStrategy and notifying the stored listener.
 * Most other methods work from that cache: getSession restores a session from it, isEnabled and
 * makeSession test it, and deleteSession clears it. doAuthenticate keeps its activity and listener
 * in fields for the asynchronous callback, so a later call replaces the listener that an earlier
 * login reports to. sendPost, sendPhoto and me throw UnsupportedOperationException.
 */
package kr.cysavik.photoping.android.sns;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.util.GZLog;

final class GZSnsFacebook extends GZSns {
    /**
     * This is set only by the status callback after /me returns a user, and getAccessToken prefers
     * it over the cached session.
     */
    Session      currentSession;
    /**
     * This holds the listener from the most recent doAuthenticate call with a non-null activity;
     * the status callback reports to it.
     */
    GZSnsListener listener;
    private Activity     activity;
    private String[]     facebookPerms;

    public GZSnsFacebook(String[] facebookPerms) {
        this.facebookPerms = facebookPerms;
    }

    @Override
    public boolean initInstance() {
        return false;
    }

    @Override
    public void sendPost(String message, GZSnsListener listener) {
		throw new UnsupportedOperationException("구현 해야합니다.");
    }

    @Override
	@Deprecated
    public void sendUrlShare(String name, String link, String caption, String description, String message, final GZSnsListener listener) {
	    GZLog.d("facebook logined");
		// The session is restored from the cache, so it is null when no login has been saved.
		Session session = getSession();
		if( session == null ) {
			if( listener != null )
				listener.onError(new Exception("facebook is not enable"), "facebook is not enable");
			return;
		}
		Bundle params = new Bundle();
		params.putString("message", message);
		// A null name, link or description is sent as an empty string, while message is passed
		// through unchanged.
		params.putString("name", name == null? "" : name);
		params.putString("link", link == null? "" : link);
		params.putString("caption", "Zibit");
		params.putString("description", description == null? "" : description);
		Request.Callback callback = new Request.Callback() {
			public void onCompleted(Response response) {
				if( response.getGraphObject() != null ) {
					JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
					try {
						// getString throws JSONException when the reply has no "id", so onComplete
						// is called only for a reply that carries a post id; any other reply is
						// silently dropped here.
						graphResponse.getString("id");
						listener.onComplete("Success");
					} catch( JSONException e ) {
					}
				}
				// This check is separate from the success path above, so a reply is reported as an
				// error whenever the SDK attaches an error to it.
				FacebookRequestError error = response.getError();
				if( error != null )
					listener.onError(new Exception("facebook is not enable"), "facebook is not enable");
			}
		};
		Request request = new Request(session, "me/feed", params, HttpMethod.POST, callback);
		// The request runs in the background, and the callback above receives its result when it
		// finishes.
		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
    }

    @Override
    public void sendPhoto(String photoPath, String message, GZSnsListener listener) {
		throw new UnsupportedOperationException("구현 해야합니다.");
    }

    @Override
    public void me(GZSnsListener listener) {
		throw new UnsupportedOperationException("구현 해야합니다.");
    }

    public void doAuthenticate(Activity activity, GZSnsListener listener) {
        // A null activity returns here before the fields are assigned, so the previous activity
        // and listener stay in place.
        if( activity == null ) {
            if( listener != null ) {
                listener.onError(new Exception("wrong activity"), "wrong activity");
                return;
            } else return;
        } else {
        	this.activity = activity;
            this.listener = listener;
        }
        Session active = Session.getActiveSession();
        if( (active != null) && active.isOpened() ) { //this is for started activity(successed authenticate before)
            Session.openActiveSession(activity, true, facebookSessionStatusCallback);
        } else {
            // The new session becomes the active one before it is opened, because the status
            // callback later reads Session.getActiveSession() into currentSession.
            Session       rSession = new Session.Builder(activity).build();
            Session.setActiveSession(rSession);
            Session.OpenRequest rRequest = new Session.OpenRequest(activity);
            // The login uses the installed Facebook app when one is present and falls back to a
            // web dialog otherwise.
            rRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
            // The permission array is guaranteed non-empty by GZSnsBuilder.build.
            rRequest.setPermissions(Arrays.asList(this.facebookPerms));
            rRequest.setCallback(facebookSessionStatusCallback);
            rSession.openForRead(rRequest);
        }
    }

    @Override
    public void doLogout(Activity activity, GZSnsListener listener) {
        if( activity == null ) {
            if( listener != null ) {
                listener.onError(new Exception("wrong activity"), "wrong activity");
                return;
            } else return;
        }
        // Logout reports success without touching the session or the cache; clearing the cache is
        // done only by deleteSession.
        if( listener != null ) listener.onComplete("success");
    }

    public Session.StatusCallback facebookSessionStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(final Session session, SessionState status, Exception exception) {
            // Only when /me returns a user is the session saved to the cache and currentSession
            // set. The listener receives the text of an empty Bundle, not user data. A failed /me
            // or a closed session reports an error to the listener.
            if( session.isOpened() ) {
                // make request to the /me API
                Request.newMeRequest(session, new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        if( user != null ) {
                        	Bundle bundle = new Bundle();
                        	// saveSession writes the session state into the bundle, and the
                        	// caching strategy stores it; getSession later restores from that
                        	// stored bundle.
                        	Session.saveSession(session, bundle);
                        	currentSession = Session.getActiveSession();
                        	CentralRepository.facebookCachingStrategy.save(bundle);
                            if( GZSnsFacebook.this.listener != null )
                            	GZSnsFacebook.this.listener.onComplete(new Bundle().toString());
                        } else if( GZSnsFacebook.this.listener != null )
                            GZSnsFacebook.this.listener.onError(new Exception("facebook is not enable"), "facebook is not enable");
                    }
                }).executeAsync();
            } else if( session.isClosed() && GZSnsFacebook.this.listener != null ) {
                // The SDK exception is forwarded when there is one. A session that is neither open
                // nor closed, for example one still opening, reports nothing.
                GZSnsFacebook.this.listener.onError(exception != null ? exception : new Exception("facebook login failed"), "facebook login failed");
            }
        }
    };

    @Override
    public String getAccessToken() {
        // Uses the session set by the status callback, or else the cached session. Returns null
        // when neither exists.
        Session session = (currentSession != null)? currentSession : getSession();
        return (session == null)? null : session.getAccessToken();
    }

    @Override
    public String getAccessTokenSecret() {
        throw new UnsupportedOperationException("사용되지 않는 메소드입니다.");
    }

    @Override
    public boolean isEnabled() {
        // Enabled means only that a session can be restored from the cache; currentSession is not
        // checked here.
        return (getSession() == null)? false : true;
    }
    
    public Session makeSession(Activity activity) {
        // Login is asynchronous and this call passes a null listener, which replaces the stored
        // one, so the value returned just after starting a login is normally still null.
        if(getSession() == null) 
            doAuthenticate(activity, null);
        return getSession();
    }

    @Override
    public Session makeSession(Activity activity, GZSnsListener listener) {
        // When a session is already cached, the listener hears success right away on the calling
        // thread. Otherwise it hears the result later through the status callback.
        if(getSession() == null) 
            doAuthenticate(activity, listener);
        else if(listener != null)
            listener.onComplete("success");
        return getSession();
    }

    @Override
    public Session getSession() {
        // The session is restored from the cache's bundle on every call, so
        // CentralRepository.context and facebookCachingStrategy must both be set first.
        return Session.restoreSession(CentralRepository.context, CentralRepository.facebookCachingStrategy, null, CentralRepository.facebookCachingStrategy.load());
    }

    @Override
    public void deleteSession() {
        // The null check lets deleteSession run before the caching strategy exists.
        if(CentralRepository.facebookCachingStrategy != null)
            CentralRepository.facebookCachingStrategy.clear();
    }
}
