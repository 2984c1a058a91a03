/*
 * Starts the backend once and checks its HTTP rules as the app meets them, over a real connection
 * to 127.0.0.1. Every request goes through call, which sends an optional sessionid cookie and body
 * and keeps the status, any new sessionid and the body bytes. get and form wrap call, and join
 * signs up a user and returns its session. Nicknames built from RUN and a counter keep sign-ups
 * from clashing with users already in the backend.
 */
package kr.cysavik.photoping.backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the backend replacement that the app relies on, through HTTP to 127.0.0.1.
 */
public class BackendRulesTest {

    /**
     * The port comes from the system property backend.httpPort; Integer.getInteger gives 80 when
     * it is absent or not a number.
     */
    private static final String ROOT = "http://127.0.0.1:" + Integer.getInteger("backend.httpPort", 80);
    private static final String BASE = ROOT + "/kactor";
    /**
     * A short base-36 tag for this run, at most six digits because the value stays below
     * 2,000,000,000; for example, 1,000,000 gives "lfls".
     */
    private static final String RUN = Long.toString(System.nanoTime() % 2000000000L, 36);
    /**
     * Counts the names handed out in this run; nickname() increments it, so no two names are
     * equal.
     */
    private static int users;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    private static final class Answer {
        int status;
        String cookie;
        byte[] bytes;

        JsonObject json() {
            return new JsonParser().parse(new String(bytes, Reply.UTF_8)).getAsJsonObject();
        }

        String error() {
            return json().getAsJsonObject("error").get("message").getAsString();
        }
    }

    private static Answer call(String method, String url, String session, String contentType, byte[] body) throws IOException {
        // Absolute URLs, such as file links taken from replies, are used as they are; paths are
        // put under BASE.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.startsWith("http") ? url : BASE + url).openConnection();
        connection.setRequestMethod(method);
        // Redirects are not followed, so a 3xx reply shows as itself.
        connection.setInstanceFollowRedirects(false);
        if (session != null) {
            connection.setRequestProperty("Cookie", "sessionid=" + session);
        }
        if (body != null) {
            // HttpURLConnection hands out an output stream only once output is enabled.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        Answer answer = new Answer();
        answer.status = connection.getResponseCode();
        String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null && setCookie.startsWith("sessionid=")) {
            // Keeps only the value: "sessionid=abc; Path=/" gives "abc". Any other cookie leaves
            // the field null.
            answer.cookie = setCookie.substring("sessionid=".length()).split(";")[0];
        }
        // For a status of 400 or more, getInputStream throws, so the body is read from the error
        // stream instead. That stream can be null when the reply has no body, and the loop below
        // allows for this.
        InputStream in = answer.status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at the end of the stream, which ends the loop.
        while (in != null && (read = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, read);
        }
        answer.bytes = bytes.toByteArray();
        return answer;
    }

    private static Answer get(String path, String session) throws IOException {
        return call("GET", path, session, null, null);
    }

    /** A form post; pairs of key and value. */
    private static Answer form(String method, String path, String session, String... pairs) throws IOException {
        StringBuilder body = new StringBuilder();
        // Pairs alternate key and value, and only the values are URL-encoded, so ("text", "comment
        // 1") becomes text=comment+1.
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return call(method, path, session, "application/x-www-form-urlencoded", body.toString().getBytes(Reply.UTF_8));
    }

    private static String join(String nickname, String password) throws IOException {
        // The email is derived from the nickname, so each user also gets a distinct email.
        Answer answer = form("POST", "/auth/join/", null, "email", nickname + "@test.example", "password", password,
                "nickname", nickname, "devicetype", "android");
        assertEquals(200, answer.status);
        assertNotNull(answer.cookie);
        return answer.cookie;
    }

    private static String nickname() {
        return "t" + RUN + "x" + (++users);
    }

    @Test
    public void signUpRefusesTakenNicknameAndShortPasswordAndLoginChecksThePassword() throws IOException {
        String nickname = nickname();
        join(nickname, "secret1");

        // A different email with the same nickname in upper case is still refused with 409, so
        // nickname clashes ignore case, and the message names the nickname.
        Answer taken = form("POST", "/auth/join/", null, "email", "other" + nickname + "@test.example",
                "password", "secret1", "nickname", nickname.toUpperCase());
        assertEquals(409, taken.status);
        assertTrue(taken.error().contains("nickname"));
        assertEquals(409, get("/auth/checknickname/?nickname=" + nickname, null).status);
        assertEquals(409, get("/auth/checkemail/?email=" + nickname + "@test.example", null).status);
        assertEquals(400, get("/auth/checkemail/?email=not-an-email", null).status);
        assertEquals(200, get("/auth/checknickname/?nickname=free" + nickname, null).status);

        // AccountApi.checkPassword trims the password first, so " 12345 " counts as five
        // characters.
        Answer shortPassword = form("POST", "/auth/join/", null, "email", "short" + nickname + "@test.example",
                "password", " 12345 ", "nickname", "s" + nickname);
        assertEquals(400, shortPassword.status);

        // A wrong password gives 400, not 401, and sets no cookie.
        Answer wrong = form("POST", "/auth/login/", null, "email", nickname + "@test.example", "password", "secret2");
        assertEquals(400, wrong.status);
        assertNull(wrong.cookie);
        Answer right = form("POST", "/auth/login/", null, "email", nickname + "@test.example", "password", "secret1");
        assertEquals(200, right.status);
        assertEquals(nickname, right.json().getAsJsonObject("account").get("nickname").getAsString());
        assertNotNull(right.cookie);
    }

    @Test
    public void aUserNeedsAKnownSessionCookieUntilLogout() throws IOException {
        String session = join(nickname(), "secret1");

        // A missing sessionid and an unknown one both give 401.
        assertEquals(401, get("/me/", null).status);
        assertEquals(401, get("/me/", "unknown").status);
        Answer me = get("/me/", session);
        assertEquals(200, me.status);
        // hasPassword is true for an account made with an email and a password.
        assertTrue(me.json().getAsJsonObject("account").get("hasPassword").getAsBoolean());

        assertEquals(200, get("/auth/logout/?devicetoken=&deviceversion=1&devicetype=android&ln=en", session).status);
        // After logout the same cookie gives 401, so the session also ends on the server.
        assertEquals(401, get("/me/", session).status);
    }

    @Test
    public void aSocialLoginWithAnUnknownTokenOffersTheJoin() throws IOException {
        // The token includes RUN, so an earlier run is unlikely to have linked it to an account.
        Answer answer = form("POST", "/auth/login/facebook/", null, "accesstoken", "token-" + RUN);
        // An unlinked social account gives a 400 that still carries socialAccountInfo, the details
        // a join screen can start from.
        assertEquals(400, answer.status);
        JsonObject info = answer.json().getAsJsonObject("socialAccountInfo");
        assertTrue(info.get("email").getAsString().endsWith("@facebook.example"));
        assertEquals(200, get(info.get("photoUrl").getAsString().replace("http://www.service.example", ROOT), null).status);
    }

    @Test
    public void pagesHoldAtMostCountRowsAndANextKeyWhileMoreRemain() throws IOException {
        String session = join(nickname(), "secret1");
        // A 30 by 20 PNG; the reply must report these sizes.
        byte[] png = Images.png("#336699", 30, 20);
        String boundary = "b0undary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Builds the multipart body by hand: the parts name and groupid are text and photo is
        // image/png. Each part opens with --b0undary and has a blank line between its headers and
        // its content, and the closing --b0undary-- follows the image bytes.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"name\"\r\nContent-Type: text/plain;charset=UTF-8\r\n\r\n"
                + "Paged photo\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"groupid\"\r\n\r\n1\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(Reply.UTF_8));
        body.write(png);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(Reply.UTF_8));
        Answer posted = call("POST", "/items/", session, "multipart/form-data; boundary=" + boundary, body.toByteArray());
        assertEquals(200, posted.status);
        JsonObject item = posted.json().getAsJsonObject("item");
        JsonObject photo = item.getAsJsonObject("photo");
        assertEquals(30, photo.get("width").getAsInt());
        assertEquals(20, photo.get("height").getAsInt());
        String url = photo.getAsJsonObject("url").get("original").getAsString();
        // The stored original matches the upload byte for byte.
        assertArrayEquals(png, get(url.replace("http://www.service.example", ROOT), null).bytes);

        long itemId = item.get("id").getAsLong();
        for (int i = 1; i <= 3; i++) {
            assertEquals(200, form("POST", "/items/" + itemId + "/comments/", session, "text", "comment " + i).status);
        }
        // count=2 out of three comments: the newest comes first, so "comment 3" leads, and a next
        // cursor is given because one row remains.
        JsonObject first = get("/items/" + itemId + "/comments/?count=2", null).json();
        assertEquals(2, first.getAsJsonArray("comments").size());
        assertEquals("comment 3", first.getAsJsonArray("comments").get(0).getAsJsonObject().get("text").getAsString());
        String next = first.get("next").getAsString();
        // The cursor is URL-encoded because it may hold characters that are not allowed as they
        // are in a query.
        JsonObject second = get("/items/" + itemId + "/comments/?count=2&next=" + URLEncoder.encode(next, "UTF-8"), null).json();
        assertEquals(1, second.getAsJsonArray("comments").size());
        assertEquals("comment 1", second.getAsJsonArray("comments").get(0).getAsJsonObject().get("text").getAsString());
        // The last page has no next field.
        assertFalse(second.has("next"));
    }

    @Test
    public void onlyTheWriterEditsOrDeletesAnItem() throws IOException {
        String writer = join(nickname(), "secret1");
        String other = join(nickname(), "secret1");
        // A plain form post, not multipart, with a YouTube link and one member id.
        Answer posted = form("POST", "/items/", writer, "name", "Mine", "groupid", "2",
                "youtubeurl", "https://youtu.be/abcdefghijk", "members", "201");
        assertEquals(200, posted.status);
        // The member list comes back wrapped in commas: "201" becomes ",201,".
        assertEquals(",201,", posted.json().getAsJsonObject("item").get("members").getAsString());
        long itemId = posted.json().getAsJsonObject("item").get("id").getAsLong();

        // No session gives 401, and another user's session gives 403 for both DELETE and PUT. Only
        // the writer's delete succeeds, and the item then reads as 404.
        assertEquals(401, call("DELETE", "/items/" + itemId + "/", null, null, null).status);
        assertEquals(403, call("DELETE", "/items/" + itemId + "/", other, null, null).status);
        assertEquals(403, form("PUT", "/items/" + itemId + "/", other, "name", "Theirs").status);
        assertEquals(200, call("DELETE", "/items/" + itemId + "/", writer, null, null).status);
        assertEquals(404, get("/items/" + itemId + "/", null).status);
    }
}
