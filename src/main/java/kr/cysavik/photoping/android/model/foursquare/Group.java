package kr.cysavik.photoping.android.model.foursquare;

import java.util.List;

import lombok.Data;

/**
 * A group of recommended venues.
 */
@Data
public class Group {
    private List<Item> items;
}
