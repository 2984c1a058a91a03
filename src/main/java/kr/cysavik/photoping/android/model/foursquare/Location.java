/*
 * A Foursquare venue's coordinates, held as latitude and longitude doubles.
 */
package kr.cysavik.photoping.android.model.foursquare;

import lombok.Data;

@Data
public class Location {
    private double lat;
    private double lng;
}
