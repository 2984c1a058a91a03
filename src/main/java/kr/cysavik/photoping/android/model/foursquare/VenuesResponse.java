/*
 * Body of a Foursquare reply: the list of venue groups.
 */
package kr.cysavik.photoping.android.model.foursquare;

import java.util.List;

import lombok.Data;

@Data
public class VenuesResponse {
    private List<Group> groups;
}
