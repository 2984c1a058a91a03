// The backend replacement (a stand-in for the app's server): one page of a list reply.
package kr.cysavik.photoping.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paging per the wire contract: at most count rows after the cursor sent as "next" (the first
 * page when none), and a "next" cursor when more rows remain. The cursor names the last row sent
 * and its position, so rows added at the top do not repeat rows on later pages.
 */
final class Page<T> {

    interface Id<T> {
        long of(T row);
    }

    final List<T> rows;
    final String next;

    private Page(List<T> rows, String next) {
        this.rows = rows;
        this.next = next;
    }

    static <T> Page<T> of(List<T> all, Id<T> id, Request request, int defaultCount) {
        return of(all, id, request.str("next"), request.count(defaultCount));
    }

    static <T> Page<T> of(List<T> all, Id<T> id, String cursor, int count) {
        int start = 0;
        if (cursor != null) {
            String[] parts = cursor.split("_");
            try {
                long lastId = Long.parseLong(parts[0]);
                start = parts.length > 1 ? Math.min(Integer.parseInt(parts[1]), all.size()) : all.size();
                for (int i = 0; i < all.size(); i++) {
                    if (id.of(all.get(i)) == lastId) {
                        start = i + 1;
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                throw ApiException.badRequest("The paging key is not valid.");
            }
        }
        int end = Math.min(all.size(), start + count);
        List<T> rows = new ArrayList<T>(all.subList(start, end));
        String next = end < all.size() ? id.of(all.get(end - 1)) + "_" + end : null;
        return new Page<T>(rows, next);
    }

    /** Puts the cursor into a reply when more rows remain. */
    Map<String, Object> into(Map<String, Object> reply) {
        if (next != null) {
            reply.put("next", next);
        }
        return reply;
    }
}
