// The backend replacement (a stand-in for the app's server): one HTTP reply.
package kr.cysavik.photoping.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Status, headers and body of a reply. JSON replies are one object whose keys are the app's model
 * field names; null values are left out.
 */
final class Reply {

    static final Charset UTF_8 = Charset.forName("UTF-8");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    int status = 200;
    String contentType;
    byte[] body = new byte[0];
    final List<String[]> headers = new ArrayList<String[]>();

    static Reply json(Map<String, ?> object) {
        return json(200, object);
    }

    static Reply json(int status, Map<String, ?> object) {
        Reply reply = new Reply();
        reply.status = status;
        reply.contentType = "application/json; charset=UTF-8";
        reply.body = GSON.toJson(object).getBytes(UTF_8);
        return reply;
    }

    static Reply error(ApiException e) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("code", e.code);
        error.put("message", e.getMessage());
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("error", error);
        body.putAll(e.extra);
        return json(e.status, body);
    }

    static Reply text(int status, String contentType, String text) {
        Reply reply = new Reply();
        reply.status = status;
        reply.contentType = contentType;
        reply.body = text.getBytes(UTF_8);
        return reply;
    }

    static Reply html(String title, String bodyHtml) {
        return text(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + Html.escape(title)
                + "</title></head><body>" + bodyHtml + "</body></html>");
    }

    static Reply bytes(String contentType, byte[] bytes) {
        Reply reply = new Reply();
        reply.contentType = contentType;
        reply.body = bytes;
        return reply;
    }

    static Reply redirect(String location) {
        Reply reply = text(302, "text/html; charset=UTF-8", "<a href=\"" + Html.escape(location) + "\">continue</a>");
        return reply.header("Location", location);
    }

    Reply header(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }

    Reply sessionCookie(String token) {
        return header("Set-Cookie", "sessionid=" + token + "; Path=/");
    }
}
