/*
 * Top-level Foursquare reply: meta holds the status code, response holds the venue groups.
 */
package kr.cysavik.photoping.android.model.foursquare;

import lombok.Data;

/**
 * Reply of Foursquare's venues/explore: {"meta":{"code":200},"response":{"groups":[...]}}.
 */
@Data
public class FoursquareResponse {
    private Meta meta;
    private VenuesResponse response;
}
