// The backend replacement (a stand-in for the app's server): one parsed HTTP request.
package kr.cysavik.photoping.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A request: method, host, path, the query and body parameters (form-urlencoded or multipart, keys
 * lower-cased, the body winning over the query), uploaded files, and the headers the routes read.
 */
final class Request {

    static final int MAX_BODY = 32 * 1024 * 1024;

    /** An uploaded file part. */
    static final class Upload {
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final String method;
    final String host;
    final String path;
    final boolean https;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
    private final HttpExchange exchange;

    Request(HttpExchange exchange, boolean https) throws IOException {
        this.exchange = exchange;
        this.https = https;
        this.method = exchange.getRequestMethod().toUpperCase(Locale.US);
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        this.host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
        this.path = exchange.getRequestURI().getPath();
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), Reply.UTF_8, false);

        byte[] body = readAll(exchange.getRequestBody());
        String contentType = header("Content-Type");
        if (body.length > 0 && contentType != null) {
            String lower = contentType.toLowerCase(Locale.US);
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, charsetOf(contentType)), charsetOf(contentType), true);
            } else if (lower.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType);
            }
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String cookie(String name) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String line : cookies) {
            for (String pair : line.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                    return pair.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    /** The language the app asked for: ko, ja, zh or en. */
    String language() {
        String value = header("Accept-Language");
        if (value == null) {
            return "en";
        }
        String lang = value.trim().toLowerCase(Locale.US);
        if (lang.startsWith("ko")) {
            return "ko";
        } else if (lang.startsWith("ja")) {
            return "ja";
        } else if (lang.startsWith("zh")) {
            return "zh";
        }
        return "en";
    }

    /** A parameter, null when absent, empty or the literal "null" a null URL variable becomes. */
    String str(String key) {
        String value = params.get(key);
        if (value == null || value.length() == 0 || "null".equals(value)) {
            return null;
        }
        return value;
    }

    String text(String key) {
        String value = str(key);
        return value == null ? null : value.trim();
    }

    long longParam(String key, long defaultValue) {
        String value = str(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw ApiException.badRequest("The value of " + key + " is not a number.");
        }
    }

    int count(int defaultCount) {
        long count = longParam("count", defaultCount);
        if (count <= 0) {
            return defaultCount;
        }
        return (int) Math.min(count, 200);
    }

    /** An id list: "1,2,3", ",1,2," or "[1,2]"; empty when absent. */
    List<Long> ids(String key) {
        return parseIds(str(key), key);
    }

    static List<Long> parseIds(String value, String key) {
        List<Long> ids = new ArrayList<Long>();
        if (value == null) {
            return ids;
        }
        for (String part : value.replace("[", "").replace("]", "").split(",")) {
            String trimmed = part.trim();
            if (trimmed.length() == 0) {
                continue;
            }
            try {
                ids.add(Long.parseLong(trimmed));
            } catch (NumberFormatException e) {
                throw ApiException.badRequest("The list " + key + " holds something that is not an id.");
            }
        }
        return ids;
    }

    /**
     * A form body encodes a space as '+'; the clients' URI templates leave '+' as it is in a query
     * (a space there is %20), so there '+' is kept.
     */
    private void parseUrlEncoded(String query, Charset charset, boolean plusIsSpace) throws UnsupportedEncodingException {
        if (query == null || query.length() == 0) {
            return;
        }
        if (!plusIsSpace) {
            query = query.replace("+", "%2B");
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset.name());
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset.name());
            params.put(key.toLowerCase(Locale.US), value);
        }
    }

    private void parseMultipart(byte[] body, String contentType) {
        String boundary = attribute(contentType, "boundary");
        if (boundary == null) {
            throw ApiException.badRequest("The multipart body has no boundary.");
        }
        byte[] delimiter = ("--" + boundary).getBytes(Reply.UTF_8);
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int partStart = position + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart = skipLineBreak(body, partStart);
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int partEnd = next;
            if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
                partEnd -= 2;
            } else if (partEnd >= 1 && body[partEnd - 1] == '\n') {
                partEnd -= 1;
            }
            readPart(body, partStart, partEnd);
            position = next;
        }
    }

    private void readPart(byte[] body, int start, int end) {
        int headerEnd = indexOf(body, new byte[]{'\r', '\n', '\r', '\n'}, start);
        int contentStart;
        if (headerEnd < 0 || headerEnd > end) {
            headerEnd = indexOf(body, new byte[]{'\n', '\n'}, start);
            if (headerEnd < 0 || headerEnd > end) {
                return;
            }
            contentStart = headerEnd + 2;
        } else {
            contentStart = headerEnd + 4;
        }
        String name = null;
        String fileName = null;
        String partType = null;
        for (String line : new String(body, start, headerEnd - start, Reply.UTF_8).split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String headerName = line.substring(0, colon).trim().toLowerCase(Locale.US);
            String value = line.substring(colon + 1).trim();
            if (headerName.equals("content-disposition")) {
                name = attribute(value, "name");
                fileName = attribute(value, "filename");
            } else if (headerName.equals("content-type")) {
                partType = value;
            }
        }
        if (name == null) {
            return;
        }
        byte[] content = new byte[Math.max(0, end - contentStart)];
        System.arraycopy(body, contentStart, content, 0, content.length);
        String key = name.toLowerCase(Locale.US);
        if (fileName != null) {
            files.put(key, new Upload(fileName, partType, content));
        } else {
            Charset charset = partType == null ? Reply.UTF_8 : charsetOf(partType);
            params.put(key, new String(content, charset));
        }
    }

    private static int skipLineBreak(byte[] body, int position) {
        if (position < body.length && body[position] == '\r') {
            position++;
        }
        if (position < body.length && body[position] == '\n') {
            position++;
        }
        return position;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** name="value" or name=value inside a header value. */
    private static String attribute(String headerValue, String name) {
        for (String piece : headerValue.split(";")) {
            String trimmed = piece.trim();
            int eq = trimmed.indexOf('=');
            if (eq > 0 && trimmed.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = trimmed.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static Charset charsetOf(String contentType) {
        String charset = attribute(contentType, "charset");
        try {
            return charset == null ? Reply.UTF_8 : Charset.forName(charset);
        } catch (RuntimeException e) {
            return Reply.UTF_8;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
            if (out.size() > MAX_BODY) {
                throw new ApiException(413, "The request is too large.");
            }
        }
        return out.toByteArray();
    }
}
