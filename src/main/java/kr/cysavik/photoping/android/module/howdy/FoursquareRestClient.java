/*
 * Declares the single Foursquare call: a GET to the venue explore endpoint with the given
 * "latitude,longitude" string, with the JSON reply read by Gson into FoursquareResponse.
 */
package kr.cysavik.photoping.android.module.howdy;

import kr.cysavik.photoping.android.model.foursquare.FoursquareResponse;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

@Rest(rootUrl = "https://api.foursquare.com/v2", converters = {GsonHttpMessageConverter.class})
public interface FoursquareRestClient {
    @Get("/venues/explore?ll={location}&oauth_token=YOUR_FOURSQUARE_OAUTH_TOKEN&v=20140321&venuePhotos=1")
    public FoursquareResponse getNearbyPlaces(String location);
}
