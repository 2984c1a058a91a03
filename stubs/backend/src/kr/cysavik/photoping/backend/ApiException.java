// The backend replacement (a stand-in for the app's server): a refused request.
package kr.cysavik.photoping.backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thrown by a route to refuse a request. It becomes a reply with the given status and the body
 * {"error":{"code":C,"message":M}} plus any extra top-level keys (socialAccountInfo).
 */
final class ApiException extends RuntimeException {

    final int status;
    final int code;
    final Map<String, Object> extra = new LinkedHashMap<String, Object>();

    ApiException(int status, String message) {
        this(status, status, message);
    }

    ApiException(int status, int code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    ApiException with(String key, Object value) {
        extra.put(key, value);
        return this;
    }

    static ApiException badRequest(String message) {
        return new ApiException(400, message);
    }

    static ApiException unauthorized() {
        return new ApiException(401, "Please log in again.");
    }

    static ApiException forbidden(String message) {
        return new ApiException(403, message);
    }

    static ApiException notFound(String what) {
        return new ApiException(404, what + " was not found.");
    }
}
