/*
 * Implements PostRestClient on a RestTemplate built in the constructor with the two extra
 * converters and two interceptors. Each method expands its path against the fixed root URL, sends
 * it with exchange and returns the Response body. A RestClientException goes to the installed
 * RestErrorHandler if there is one, and the method then returns null; with no handler the
 * exception is rethrown. Only RestClientException is caught, so other exceptions reach the caller
 * unchanged.
 */
package kr.cysavik.photoping.android.module.post;

import java.util.ArrayList;
import java.util.HashMap;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.client.NextRequestKeyInterceptor;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class PostRestClient_
    implements PostRestClient
{

    /**
     * Shared by all calls; its converters and interceptors are fixed in the constructor.
     */
    private RestTemplate restTemplate;
    private String rootUrl;
    /**
     * Null until setRestErrorHandler is called; while null, request errors are thrown to the
     * caller.
     */
    private RestErrorHandler restErrorHandler;

    public PostRestClient_() {
        rootUrl = "https://api.service.example/app";
        restTemplate = new RestTemplate();
        // Added after the converters a new RestTemplate registers by default, so those defaults
        // are tried first for matching types.
        restTemplate.getMessageConverters().add(new ExtendedFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // A fresh list replaces any existing interceptors, and the two added next run in that
        // order on every request.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new NextRequestKeyInterceptor());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public Response checkYoutubeUrl(String url) {
        // Stays null when the error handler consumes an exception, so callers must handle a null
        // Response.
        Response result = null;
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("url", url);
        try {
            // The map supplies the {url} placeholder, so the value is inserted into the query
            // string when RestTemplate expands the template.
            result = restTemplate.exchange(rootUrl.concat("/items/checkyoutubeurl/?url={url}"), HttpMethod.GET, null, Response.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    @Override
    public Response getNameplates() {
        Response result = null;
        try {
            // A null request entity means the GET carries no body or extra headers beyond what the
            // interceptors add.
            result = restTemplate.exchange(rootUrl.concat("/infos/nameplateinfos/"), HttpMethod.GET, null, Response.class).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    @Override
    public Response postItem(MultiValueMap<String, Object> datas) {
        Response result = null;
        // The MultiValueMap is sent as the POST body and written by whichever registered converter
        // accepts it.
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(datas);
        try {
            result = restTemplate.exchange(rootUrl.concat("/items/"), HttpMethod.POST, requestEntity, Response.class).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    @Override
    public Response putItem(long itemId, MultiValueMap<String, Object> datas) {
        Response result = null;
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(datas);
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        // Expanded into the path, so for example itemId 42 targets rootUrl plus "/items/42/".
        urlVariables.put("itemId", itemId);
        try {
            result = restTemplate.exchange(rootUrl.concat("/items/{itemId}/"), HttpMethod.PUT, requestEntity, Response.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    @Override
    public Response deleteItem(long itemId) {
        Response result = null;
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("itemId", itemId);
        try {
            // Same path expansion as putItem but with no body; the Response body is still read.
            result = restTemplate.exchange(rootUrl.concat("/items/{itemId}/"), HttpMethod.DELETE, null, Response.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

}
