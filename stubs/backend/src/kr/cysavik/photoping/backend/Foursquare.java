// The backend replacement (a stand-in for the app's server): Foursquare's venues/explore.
package kr.cysavik.photoping.backend;

import static kr.cysavik.photoping.backend.Shapes.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * GET /v2/venues/explore on api.foursquare.com: the seed's venues within radius metres (default
 * 100 km) of ll, nearest first, in Foursquare's reply shape with a venue photo (prefix + size +
 * suffix). Any oauth_token is accepted; a missing or malformed ll is a param_error.
 */
final class Foursquare {

    private final State s;

    Foursquare(State state) {
        this.s = state;
    }

    void register(Router r) {
        r.add("GET", "/v2/venues/explore", (q, id) -> explore(q));
    }

    private static Reply error(int code, String type, String detail) {
        return Reply.json(code, obj("meta", obj("code", code, "errorType", type, "errorDetail", detail),
                "response", obj()));
    }

    private Reply explore(Request q) {
        // Any non-null oauth_token or client_id passes here, and its value is never checked,
        // unlike Foursquare's API, which checks the token or client credentials and refuses ones
        // it does not accept.
        if (q.str("oauth_token") == null && q.str("client_id") == null) {
            return error(401, "invalid_auth", "OAuth token or client id is missing.");
        }
        String ll = q.str("ll");
        final double lat;
        final double lng;
        try {
            String[] parts = ll.split(",");
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            return error(400, "param_error", "Must provide a valid ll (lat,lng).");
        }
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return error(400, "param_error", "ll is out of range.");
        }
        double radius = Math.min(q.longParam("radius", 100000), 100000);
        int limit = (int) Math.max(1, Math.min(q.longParam("limit", 30), 50));
        List<State.Venue> near = new ArrayList<State.Venue>();
        for (State.Venue venue : s.seed.venues) {
            if (distance(lat, lng, venue) <= radius) {
                near.add(venue);
            }
        }
        Collections.sort(near, new Comparator<State.Venue>() {
            @Override
            public int compare(State.Venue a, State.Venue b) {
                return Double.compare(distance(lat, lng, a), distance(lat, lng, b));
            }
        });
        List<Object> items = new ArrayList<Object>();
        for (State.Venue venue : near.subList(0, Math.min(limit, near.size()))) {
            String prefix = venue.photo.url.substring(0, venue.photo.url.length() - "100x100.png".length());
            List<Object> photos = new ArrayList<Object>();
            photos.add(obj("prefix", prefix, "suffix", ".png", "width", 100, "height", 100));
            List<Object> photoGroups = new ArrayList<Object>();
            photoGroups.add(obj("type", "venue", "items", photos));
            Map<String, Object> location = obj("lat", venue.lat, "lng", venue.lng,
                    "distance", Math.round(distance(lat, lng, venue)));
            items.add(obj("venue", obj("id", venue.id, "name", venue.name, "location", location,
                    "photos", obj("count", 1, "groups", photoGroups))));
        }
        List<Object> groups = new ArrayList<Object>();
        groups.add(obj("type", "Recommended Places", "name", "recommended", "items", items));
        return Reply.json(obj("meta", obj("code", 200), "response", obj("totalResults", near.size(), "groups", groups)));
    }

    /** Metres between ll and a venue (haversine). */
    private static double distance(double lat, double lng, State.Venue venue) {
        double dLat = Math.toRadians(venue.lat - lat);
        double dLng = Math.toRadians(venue.lng - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(venue.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
