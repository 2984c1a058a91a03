package kr.cysavik.photoping.android.model.foursquare;

import java.util.List;

import lombok.Data;

/**
 * A venue. With venuePhotos=1 Foursquare sends photos.groups[].items[] with a url prefix and
 * suffix; the picture url is prefix + size + suffix.
 */
@Data
public class Venue {
    private String id;
    private String name;
    private Location location;
    private Photos photos;

    /**
     * The 100x100 url of the venue's first photo, or null when it has none.
     */
    public String getPhotoUrl() {
        if (photos == null || photos.getGroups() == null) {
            return null;
        }

        for (PhotoGroup group : photos.getGroups()) {
            if (group.getItems() != null && !group.getItems().isEmpty()) {
                VenuePhoto photo = group.getItems().get(0);
                return photo.getPrefix() + "100x100" + photo.getSuffix();
            }
        }

        return null;
    }

    @Data
    public static class Photos {
        private List<PhotoGroup> groups;
    }

    @Data
    public static class PhotoGroup {
        private List<VenuePhoto> items;
    }

    @Data
    public static class VenuePhoto {
        private String prefix;
        private String suffix;
    }
}
