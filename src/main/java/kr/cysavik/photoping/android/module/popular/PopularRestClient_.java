/*
 * Provides the popular-items REST client: the constructor builds one RestTemplate with form and
 * Gson converters and an authentication interceptor, and each call does a GET against rootUrl plus
 * a fixed path, returning the response body as a Response. Both calls share the same failure rule.
 * If a RestErrorHandler has been set, the exception goes to it and the call returns null.
 * Otherwise the RestClientException propagates to the caller, so setRestErrorHandler must run
 * before any call that relies on null returns.
 */
package kr.cysavik.photoping.android.module.popular;

import java.util.ArrayList;
import java.util.HashMap;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class PopularRestClient_
    implements PopularRestClient
{

    /**
     * Stays null until setRestErrorHandler is called; while null, every RestClientException is
     * rethrown from the calling method.
     */
    private RestErrorHandler restErrorHandler;
    private String rootUrl;
    private RestTemplate restTemplate;

    public PopularRestClient_() {
        rootUrl = "http://www.service.example/kactor";
        restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new ExtendedFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // The interceptor list is replaced with a fresh list before the add, so
        // AuthenticateInterceptor is the only interceptor on requests from this template.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public Response getPopulars() {
        // A null entity sends the GET with no body and no extra headers beyond what the
        // interceptor adds.
        org.springframework.http.HttpEntity<Object> httpEntity = null;
        Response result_;
        org.springframework.http.ResponseEntity<Response> responseEntity_;
        try {
            responseEntity_ = restTemplate.exchange(rootUrl.concat("/items/populars/"), HttpMethod.GET, httpEntity, Response.class);
            result_ = responseEntity_.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
        return result_;
    }

    @Override
    public Response checkLikes(String itemIds) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        org.springframework.http.HttpEntity<Object> httpEntity = null;
        Response result_;
        org.springframework.http.ResponseEntity<Response> responseEntity_;
        // The ids string is expanded into the {itemIds} placeholder by RestTemplate rather than
        // concatenated into the URL, so it is sent as given, e.g. "3,7" becomes itemids=3,7.
        urlVariables.put("itemIds", itemIds);
        try {
            responseEntity_ = restTemplate.exchange(rootUrl.concat("/items/likes/?itemids={itemIds}"), HttpMethod.GET, httpEntity, Response.class, urlVariables);
            result_ = responseEntity_.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
        return result_;
    }

}
