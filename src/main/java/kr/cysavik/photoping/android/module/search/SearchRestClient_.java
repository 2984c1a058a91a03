/*
 * Wraps the search REST API: each method fills a map of named URL variables, lets a RestTemplate
 * expand them into a GET query under the root URL, and returns the JSON body converted into a
 * Response. The constructor sets up the template once, with form and Gson converters and a fresh
 * interceptor list holding the next-request-key and authentication interceptors, in that order. On
 * a RestClientException, a handler passed to setRestErrorHandler receives it and the method
 * returns null; with no handler set, the exception propagates to the caller.
 */
package kr.cysavik.photoping.android.module.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.client.NextRequestKeyInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class SearchRestClient_
    implements SearchRestClient
{
    private RestTemplate restTemplate;
    private RestErrorHandler restErrorHandler;
    private String rootUrl;

    public SearchRestClient_() {
        rootUrl = "http://api.service.example/kactor";
        restTemplate = new RestTemplate();
        // Both converters are appended after the template's default converters rather than
        // replacing them.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // A new empty list is installed first, so only the two interceptors added below run, in
        // the order they are added.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new NextRequestKeyInterceptor());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    /**
     * Values are matched to the template placeholders by name, not position; for example,
     * itemCount 4, userCount 30 and keyword "a" expand to
     * /infos/search/?itemcount=4&usercount=30&keyword=a.
     */
    public Response getSearch(int itemCount, int userCount, String keyword) {
        Response result = null;
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("userCount", userCount);
        urlVariables.put("keyword", keyword);
        urlVariables.put("itemCount", itemCount);
        try {
            result = restTemplate.exchange(rootUrl.concat("/infos/search/?itemcount={itemCount}&usercount={userCount}&keyword={keyword}"), HttpMethod.GET, null, Response.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return result;
    }

    /**
     * Same request-and-error pattern as getSearch, querying /items/search/ by tagid and count.
     */
    public Response getSearchByTagId(long tagId, int count) {
        Response result = null;
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("count", count);
        urlVariables.put("tagId", tagId);
        try {
            result = restTemplate.exchange(rootUrl.concat("/items/search/?tagid={tagId}&count={count}"), HttpMethod.GET, null, Response.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return result;
    }

    /**
     * Same request-and-error pattern, querying /items/search/ with searchinfoid, keyword and
     * count.
     */
    public Response getSearchItems(long searchInfoId, String keyword, int count) {
        Response result = null;
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("count", count);
        urlVariables.put("searchInfoId", searchInfoId);
        urlVariables.put("keyword", keyword);
        try {
            result = restTemplate.exchange(rootUrl.concat("/items/search/?searchinfoid={searchInfoId}&keyword={keyword}&count={count}"), HttpMethod.GET, null, Response.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return result;
    }

}
