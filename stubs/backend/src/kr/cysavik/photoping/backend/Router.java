// The backend replacement (a stand-in for the app's server): matches method and path to a route.
package kr.cysavik.photoping.backend;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes by method and path pattern. A pattern segment "{}" matches a number, handed to the route
 * in order; trailing slashes do not count.
 */
final class Router {

    interface Route {
        Reply handle(Request request, long[] ids) throws Exception;
    }

    private static final class Entry {
        final String method;
        final String[] segments;
        final Route route;

        Entry(String method, String[] segments, Route route) {
            this.method = method;
            this.segments = segments;
            this.route = route;
        }
    }

    private final List<Entry> entries = new ArrayList<Entry>();

    Router add(String method, String pattern, Route route) {
        entries.add(new Entry(method, split(pattern), route));
        return this;
    }

    /** The reply of the matching route; 405 when only the method differs, null when no path matches. */
    Reply dispatch(Request request, String path) throws Exception {
        String[] segments = split(path);
        boolean pathMatched = false;
        for (Entry entry : entries) {
            long[] ids = match(entry.segments, segments);
            if (ids == null) {
                continue;
            }
            pathMatched = true;
            if (entry.method.equals(request.method)) {
                return entry.route.handle(request, ids);
            }
        }
        if (pathMatched) {
            throw new ApiException(405, request.method + " is not allowed here.");
        }
        return null;
    }

    private static long[] match(String[] pattern, String[] segments) {
        if (pattern.length != segments.length) {
            return null;
        }
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("{}")) {
                try {
                    ids.add(Long.parseLong(segments[i]));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (!pattern[i].equals(segments[i])) {
                return null;
            }
        }
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    private static String[] split(String path) {
        List<String> parts = new ArrayList<String>();
        for (String part : path.split("/")) {
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }
}
