/*
 * Implements PhotopingRestClient with one RestTemplate. Each call joins rootUrl and its path, runs
 * exchange and returns the body. A RestClientException goes to restErrorHandler when one is set,
 * and the method then returns null; with no handler, the exception is rethrown.
 */
package kr.cysavik.photoping.android;

import java.util.Collections;

import kr.cysavik.photoping.android.model.Resource;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class PhotopingRestClient_
    implements PhotopingRestClient
{

    private String rootUrl;
    /**
     * Null by default, so failures are thrown to the caller.
     */
    private RestErrorHandler restErrorHandler;
    private RestTemplate restTemplate;

    public PhotopingRestClient_() {
        rootUrl = "http://www.service.example/app";
        restTemplate = new RestTemplate();
        // Both converters are appended after RestTemplate's defaults, so they are used only for
        // types the earlier converters cannot handle.
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public Response hello() {
        Response result = null;
        try {
            // A null entity sends no extra headers or body. rootUrl must not end in a slash, or
            // the joined URL will contain two.
            result = restTemplate.exchange(rootUrl.concat("/test/hello"), HttpMethod.GET, null, Response.class).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                // The exception is swallowed here, so result stays null.
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw(e);
            }
        }
        return result;
    }

    @Override
    public String updateCheck() {
        String result = null;
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("*/*")));
        HttpEntity<?> httpEntity = new HttpEntity(httpHeaders);
        try {
            result = restTemplate.exchange(rootUrl.concat("/update/check/"), HttpMethod.GET, httpEntity, String.class).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw(e);
            }
        }
        return result;
    }

    @Override
    public String file(Resource resource) {
        String result = null;
        HttpHeaders httpHeaders = new HttpHeaders();
        // Only the Accept header is set; the request's content type is chosen by whichever
        // converter writes the Resource.
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/x-www-form-urlencoded")));
        HttpEntity<Resource> httpEntity = new HttpEntity(resource, httpHeaders);
        try {
            result = restTemplate.exchange(rootUrl.concat("/photo/uploadadmin/"), HttpMethod.POST, httpEntity, String.class).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw(e);
            }
        }
        return result;
    }

}
