/*
 * Carries out the explore request with Spring's RestTemplate. The location string fills the URL's
 * location variable, and Gson turns the JSON body into FoursquareResponse. Client errors either go
 * to an optional handler or are rethrown.
 */
package kr.cysavik.photoping.android.module.howdy;

import java.util.HashMap;
import java.util.List;

import kr.cysavik.photoping.android.model.foursquare.FoursquareResponse;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class FoursquareRestClient_ implements FoursquareRestClient {
    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public FoursquareRestClient_() {
        this.rootUrl = "https://api.foursquare.com/v2";
        this.restTemplate = new RestTemplate();
        List httpMessageConverters = restTemplate.getMessageConverters();
        // Gson is appended after the template's default converters, which are tried first when a
        // matching type is read.
        httpMessageConverters.add(new GsonHttpMessageConverter());
    }

    @Override
    public FoursquareResponse getNearbyPlaces(String param1) {
        HashMap urlVariables = new HashMap();
        // The key must match the {location} placeholder in the URL template, or expansion of that
        // placeholder fails.
        urlVariables.put("location", param1);
        // A null entity sends the GET with no body and no extra headers.
        HttpEntity requestEntity = null;
        try {
            ResponseEntity responseEntity = restTemplate.exchange((rootUrl + "/venues/explore?ll={location}&oauth_token=YOUR_FOURSQUARE_OAUTH_TOKEN&v=20140321&venuePhotos=1"), HttpMethod.GET, requestEntity, FoursquareResponse.class, urlVariables);
            FoursquareResponse result = ((FoursquareResponse) responseEntity.getBody());
            return result;
        } catch (RestClientException e) {
            // With a handler set, the error is reported and null is returned; this class never
            // assigns the field, so here the exception propagates to the caller.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

}
