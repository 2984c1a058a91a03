package kr.cysavik.photoping.android.model.foursquare;

import lombok.Data;

/**
 * One recommendation of a group, holding its venue.
 */
@Data
public class Item {
    private Venue venue;
}
