/*
 * Implements FeedRestClient over a Spring RestTemplate. The constructor sets up converters and
 * interceptors once, and both GET methods use them. Each method expands the count template, issues
 * the request and returns the deserialized body. A RestClientException is rethrown unless an error
 * handler has been set; with a handler set, the method returns null instead.
 */
package kr.cysavik.photoping.android.module.feed;

import java.util.ArrayList;
import java.util.HashMap;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.client.NextRequestKeyInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class FeedRestClient_
    implements FeedRestClient
{

    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public FeedRestClient_() {
        rootUrl = "https://www.feedservice.example/api";
        restTemplate = new RestTemplate();
        // Appended after RestTemplate's default converters, so the defaults are consulted first.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // A fresh list replaces any existing interceptors; they run in insertion order,
        // NextRequestKeyInterceptor before AuthenticateInterceptor.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new NextRequestKeyInterceptor());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        // With a handler set, failures no longer throw, so callers must handle a null Response.
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public Response getFollowFeeds(int count) {
        Response result_ = null;
        HashMap<String, Object> urlVariables_ = new HashMap<String,Object>();
        urlVariables_.put("count", count);
        try {
            // GET with no request entity; count=20 expands the URL to the root followed by
            // /feeds/?type=follow&count=20. The body may be null if the server sends none.
            ResponseEntity<Response> responseEntity_ = restTemplate.exchange((((rootUrl)+("/feeds/?type=follow&count={count}"))), HttpMethod.GET, null, Response.class, urlVariables_);
            result_ = responseEntity_.getBody();
        } catch (RestClientException e) {
            // Without a handler the exception goes to the caller, such as the fragment's
            // background task.
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
        }
        return result_;
    }

    @Override
    public Response getMyFeeds(int count) {
        Response result_ = null;
        HashMap<String, Object> urlVariables_ = new HashMap<String,Object>();
        urlVariables_.put("count", count);
        try {
            // Same flow as getFollowFeeds, but without the type parameter.
            ResponseEntity<Response> responseEntity_ = restTemplate.exchange((((rootUrl)+("/feeds/?count={count}"))), HttpMethod.GET, null, Response.class, urlVariables_);
            result_ = responseEntity_.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
        }
        return result_;
    }

}
