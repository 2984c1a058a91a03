/*
 * Builds each Graph answer from the session's access token on the calling thread, with no server
 * call: run gets the Response from answer and hands it to the callback, and newMeRequest casts the
 * Response's object to GraphUser, which is null when the answer is an error.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's Request: a Graph API call, answered here from the session's own
 * access token instead of Facebook's servers. Two calls are answered:
 * - GET "me" (newMeRequest): the user, all derived from the token: id = 15 digits from
 *   UUID.nameUUIDFromBytes(token), name = "Facebook User " + the id's last 4 digits,
 *   email = "fb" + id + "@facebook.example".
 * - POST "me/feed": {"id": "<user id>_<time in ms>"}, or error 100 when every parameter is empty.
 * Without an open session the answer is error 190; other paths get error 2500.
 */
public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted((GraphUser) response.getGraphObject(), response);
                }
            }
        });
    }

    /** Runs at once (see RequestAsyncTask). */
    public RequestAsyncTask executeAsync() {
        return new RequestAsyncTask(this).execute();
    }

    void run() {
        Response response = answer();
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    Response answer() {
        if (session == null || !session.isOpened() || session.getAccessToken() == null) {
            return new Response(null, new FacebookRequestError("session is not open"));
        }
        try {
            // The user id always has 15 digits: the masked bits lie from 0 to 2^63-1, the
            // remainder is below 9e14, so the sum lies from 1e14 to just under 1e15.
            long n = UUID.nameUUIDFromBytes(session.getAccessToken().getBytes("UTF-8")).getMostSignificantBits() & Long.MAX_VALUE;
            String userId = String.valueOf(100000000000000L + n % 900000000000000L);
            if ("me".equals(graphPath) && httpMethod == HttpMethod.GET) {
                JSONObject user = new JSONObject();
                user.put("id", userId);
                user.put("name", "Facebook User " + userId.substring(userId.length() - 4));
                user.put("email", "fb" + userId + "@facebook.example");
                return new Response(new Result(user), null);
            }
            if ("me/feed".equals(graphPath) && httpMethod == HttpMethod.POST) {
                boolean empty = true;
                for (String key : parameters.keySet()) {
                    Object value = parameters.get(key);
                    empty &= value == null || value.toString().length() == 0;
                }
                if (empty) {
                    return new Response(null, new FacebookRequestError("nothing to post"));
                }
                JSONObject post = new JSONObject();
                post.put("id", userId + "_" + System.currentTimeMillis());
                return new Response(new Result(post), null);
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new FacebookException(e.getMessage());
        }
        return new Response(null, new FacebookRequestError("unknown path " + httpMethod + " " + graphPath));
    }

    private static class Result implements GraphUser {
        private final JSONObject json;

        Result(JSONObject json) {
            this.json = json;
        }

        @Override
        public JSONObject getInnerJSONObject() {
            return json;
        }

        @Override
        public Object getProperty(String propertyName) {
            return json.opt(propertyName);
        }

        @Override
        public String getId() {
            return json.optString("id", null);
        }

        @Override
        public String getName() {
            return json.optString("name", null);
        }
    }
}
