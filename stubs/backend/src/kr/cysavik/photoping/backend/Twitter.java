// The backend replacement (a stand-in for the app's server): the Twitter endpoints twitter4j 3.0.5 calls.
package kr.cysavik.photoping.backend;

import static kr.cysavik.photoping.backend.Shapes.obj;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Twitter as twitter4j 3.0.5 uses it for the app (host api.twitter.com, over http or https): the
 * OAuth 1.0a request token, the authorization page (its approval redirects to the callback with
 * oauth_token and oauth_verifier), the access token, statuses/update.json and
 * statuses/update_with_media.json, plus verify_credentials and users/show. Any consumer key and
 * signature are accepted; tokens are checked against what this server issued. Access tokens start
 * with the Twitter user id and a dash, as Twitter's do (twitter4j reads the id from them).
 */
final class Twitter {

    private static final class RequestToken {
        String secret;
        String callback;
        long userId;
        String verifier;
    }

    private static final class AccessToken {
        String secret;
        long userId;
    }

    private static final class TwitterUser {
        long id;
        String screenName;
        Date created;
        int statuses;
        State.Pic photo;
    }

    private final State s;
    private final Map<String, RequestToken> requestTokens = new HashMap<String, RequestToken>();
    private final Map<String, AccessToken> accessTokens = new HashMap<String, AccessToken>();
    private final Map<Long, TwitterUser> twitterUsers = new LinkedHashMap<Long, TwitterUser>();

    Twitter(State state) {
        this.s = state;
    }

    void register(Router r) {
        r.add("POST", "/oauth/request_token", (q, id) -> requestToken(q));
        r.add("GET", "/oauth/authorize", (q, id) -> authorizePage(q));
        r.add("GET", "/oauth/authenticate", (q, id) -> authorizePage(q));
        r.add("GET", "/oauth/authorize/approve", (q, id) -> approve(q));
        r.add("POST", "/oauth/authorize/approve", (q, id) -> approve(q));
        r.add("GET", "/oauth/authorize/deny", (q, id) -> deny(q));
        r.add("POST", "/oauth/access_token", (q, id) -> accessToken(q));
        r.add("POST", "/1.1/statuses/update.json", (q, id) -> update(q, false));
        r.add("POST", "/1.1/statuses/update_with_media.json", (q, id) -> update(q, true));
        r.add("GET", "/1.1/account/verify_credentials.json", (q, id) -> Reply.json(userJson(caller(q))));
        r.add("GET", "/1.1/users/show.json", (q, id) -> showUser(q));
        r.add("GET", "/twitauth", (q, id) -> Reply.html("Twitter", q.str("denied") != null
                ? "<p>The authorization was cancelled.</p>" : "<p>Authorized. You can go back to the app.</p>"));
    }

    /** The Twitter id and screen name an access token issued here stands for, or null. */
    String[] accessTokenUser(String token) {
        AccessToken access = accessTokens.get(token);
        TwitterUser user = access == null ? null : twitterUsers.get(access.userId);
        return user == null ? null : new String[]{String.valueOf(user.id), user.screenName};
    }

    /** OAuth parameters from the Authorization header, then the query or body. */
    private static Map<String, String> oauth(Request q) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : q.params.entrySet()) {
            if (entry.getKey().startsWith("oauth_")) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        String header = q.header("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            for (String pair : header.substring(6).split(",")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = pair.substring(0, eq).trim();
                String value = pair.substring(eq + 1).trim();
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                    value = value.substring(1, value.length() - 1);
                }
                params.put(key, URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static Reply form(String... keysAndValues) throws UnsupportedEncodingException {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (out.length() > 0) {
                out.append('&');
            }
            out.append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        return Reply.text(200, "application/x-www-form-urlencoded", out.toString());
    }

    private static Reply twitterError(int status, int code, String message) {
        List<Object> errors = new ArrayList<Object>();
        errors.add(obj("code", code, "message", message));
        return Reply.json(status, obj("errors", errors));
    }

    private Reply requestToken(Request q) throws UnsupportedEncodingException {
        Map<String, String> oauth = oauth(q);
        if (oauth.get("oauth_consumer_key") == null) {
            return twitterError(401, 32, "Could not authenticate you.");
        }
        RequestToken token = new RequestToken();
        token.secret = s.randomHex(16);
        token.callback = oauth.get("oauth_callback") == null ? "oob" : oauth.get("oauth_callback");
        String key = "rt" + s.randomHex(16);
        requestTokens.put(key, token);
        return form("oauth_token", key, "oauth_token_secret", token.secret, "oauth_callback_confirmed", "true");
    }

    private Reply authorizePage(Request q) {
        String key = q.str("oauth_token");
        if (key == null || !requestTokens.containsKey(key)) {
            return Reply.html("Twitter", "<p>This authorization link is not valid.</p>");
        }
        String suggested = "fan" + key.substring(key.length() - 6);
        // Authorizing asks only for a screen name and never for a password, unlike Twitter's page,
        // which signs the user in to an account that already exists before approving the app.
        return Reply.html("Authorize the app", "<h1>Authorize the app to use your account?</h1>"
                + "<form action=\"/oauth/authorize/approve\" method=\"get\">"
                + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + Html.escape(key) + "\">"
                + "<p>Screen name: <input name=\"screen_name\" value=\"" + suggested + "\"></p>"
                + "<p><input type=\"submit\" value=\"Authorize app\"></p></form>"
                + "<p><a href=\"/oauth/authorize/approve?oauth_token=" + Html.escape(key) + "&amp;screen_name=" + suggested
                + "\">Authorize app as " + suggested + "</a></p>"
                + "<p><a href=\"/oauth/authorize/deny?oauth_token=" + Html.escape(key) + "\">Cancel</a></p>");
    }

    private TwitterUser userNamed(String screenName) {
        // The user id is derived from the lowercased screen name, so the same name gives the same
        // id on every run, and a name not seen before creates a new user on first approval;
        // Twitter assigns its own ids and does not create accounts from the authorization page.
        long id = 1000000000L + (UUID.nameUUIDFromBytes(("twitter:" + screenName.toLowerCase(Locale.ROOT))
                .getBytes(Reply.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE) % 9000000000L;
        TwitterUser user = twitterUsers.get(id);
        if (user == null) {
            user = new TwitterUser();
            user.id = id;
            user.screenName = screenName;
            user.created = new Date();
            user.photo = s.picture("twitter-" + id + ".png", Images.colorOf(screenName), 128, 128);
            twitterUsers.put(id, user);
        }
        return user;
    }

    private Reply approve(Request q) throws UnsupportedEncodingException {
        String key = q.str("oauth_token");
        RequestToken token = key == null ? null : requestTokens.get(key);
        if (token == null) {
            return Reply.html("Twitter", "<p>This authorization link is not valid.</p>");
        }
        String screenName = q.text("screen_name");
        if (screenName == null || !screenName.matches("[A-Za-z0-9_]{1,15}")) {
            return Reply.html("Twitter", "<p>A screen name has 1 to 15 letters, digits or underscores.</p>");
        }
        token.userId = userNamed(screenName).id;
        token.verifier = s.randomHex(10);
        if (token.callback.equals("oob")) {
            return Reply.html("Twitter", "<p>Your PIN is <b>" + token.verifier + "</b>.</p>");
        }
        return Reply.redirect(token.callback + (token.callback.contains("?") ? "&" : "?") + "oauth_token="
                + URLEncoder.encode(key, "UTF-8") + "&oauth_verifier=" + token.verifier);
    }

    private Reply deny(Request q) throws UnsupportedEncodingException {
        String key = q.str("oauth_token");
        RequestToken token = key == null ? null : requestTokens.remove(key);
        if (token == null || token.callback.equals("oob")) {
            return Reply.html("Twitter", "<p>The authorization was cancelled.</p>");
        }
        return Reply.redirect(token.callback + (token.callback.contains("?") ? "&" : "?") + "denied="
                + URLEncoder.encode(key, "UTF-8"));
    }

    private Reply accessToken(Request q) throws UnsupportedEncodingException {
        Map<String, String> oauth = oauth(q);
        String key = oauth.get("oauth_token");
        RequestToken token = key == null ? null : requestTokens.get(key);
        if (token == null || token.verifier == null || !token.verifier.equals(oauth.get("oauth_verifier"))) {
            return Reply.text(401, "text/plain; charset=UTF-8", "Invalid request token or verifier.");
        }
        requestTokens.remove(key);
        AccessToken access = new AccessToken();
        access.userId = token.userId;
        access.secret = s.randomHex(20);
        String accessKey = token.userId + "-" + s.randomHex(16);
        accessTokens.put(accessKey, access);
        return form("oauth_token", accessKey, "oauth_token_secret", access.secret,
                "user_id", String.valueOf(token.userId), "screen_name", twitterUsers.get(token.userId).screenName);
    }

    /** The user of the access token in the request; null when the token was not issued here. */
    private TwitterUser caller(Request q) throws UnsupportedEncodingException {
        String key = oauth(q).get("oauth_token");
        AccessToken access = key == null ? null : accessTokens.get(key);
        return access == null ? null : twitterUsers.get(access.userId);
    }

    private static String twitterDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private Map<String, Object> userJson(TwitterUser user) {
        if (user == null) {
            throw new TwitterRefusal(twitterError(401, 89, "Invalid or expired token."));
        }
        // Follower, friend, listed and favourite counts are always 0, location and description are
        // empty, and the name is the screen name, where Twitter reports the account's own values.
        return obj("id", user.id, "id_str", String.valueOf(user.id), "name", user.screenName,
                "screen_name", user.screenName, "location", "", "description", "", "protected", false,
                "followers_count", 0, "friends_count", 0, "listed_count", 0, "favourites_count", 0,
                "statuses_count", user.statuses, "created_at", twitterDate(user.created), "lang", "en",
                "geo_enabled", false, "verified", false,
                "profile_image_url", user.photo.url, "profile_image_url_https", user.photo.url);
    }

    private Reply showUser(Request q) throws UnsupportedEncodingException {
        if (caller(q) == null) {
            return twitterError(401, 89, "Invalid or expired token.");
        }
        String screenName = q.str("screen_name");
        long userId = q.longParam("user_id", 0);
        for (TwitterUser user : twitterUsers.values()) {
            if (user.id == userId || user.screenName.equalsIgnoreCase(screenName == null ? "" : screenName)) {
                return Reply.json(userJson(user));
            }
        }
        return twitterError(404, 50, "User not found.");
    }

    private Reply update(Request q, boolean withMedia) throws UnsupportedEncodingException {
        TwitterUser user = caller(q);
        if (user == null) {
            return twitterError(401, 89, "Invalid or expired token.");
        }
        String text = q.str("status") == null ? "" : q.str("status");
        Request.Upload media = q.files.get("media[]") != null ? q.files.get("media[]") : q.files.get("media");
        if (withMedia && media == null) {
            return twitterError(403, 324, "The media is missing.");
        }
        if (!withMedia && text.trim().length() == 0) {
            return twitterError(403, 170, "Missing required parameter: status.");
        }
        if (text.length() > 140) {
            return twitterError(403, 186, "Status is over 140 characters.");
        }
        long statusId = s.nextId("tweet") + 400000000000000000L;
        Map<String, Object> entities = obj("hashtags", new ArrayList<Object>(), "urls", new ArrayList<Object>(),
                "user_mentions", new ArrayList<Object>(), "symbols", new ArrayList<Object>());
        if (withMedia) {
            State.Pic pic = s.upload(media, "tweet");
            // The picture's own URL is appended to the status text unchanged, whereas Twitter
            // appends a shortened link to the media.
            String shown = text.length() == 0 ? pic.url : text + " " + pic.url;
            Map<String, Object> size = obj("w", pic.width, "h", pic.height, "resize", "fit");
            List<Object> list = new ArrayList<Object>();
            list.add(obj("id", statusId, "id_str", String.valueOf(statusId), "indices", new int[]{shown.length() - pic.url.length(), shown.length()},
                    "media_url", pic.url, "media_url_https", pic.url, "url", pic.url, "display_url", pic.name,
                    "expanded_url", pic.url, "type", "photo",
                    "sizes", obj("large", size, "medium", size, "small", size, "thumb", size)));
            entities.put("media", list);
            text = shown;
        }
        user.statuses++;
        return Reply.json(obj("created_at", twitterDate(new Date()), "id", statusId, "id_str", String.valueOf(statusId),
                "text", text, "source", "Photoping", "truncated", false, "favorited", false, "retweeted", false,
                "retweet_count", 0, "favorite_count", 0, "lang", "en", "user", userJson(user), "entities", entities));
    }

    /** A Twitter-shaped refusal thrown from inside a route. */
    static final class TwitterRefusal extends RuntimeException {
        final Reply reply;

        TwitterRefusal(Reply reply) {
            super("twitter refusal");
            this.reply = reply;
        }
    }
}
