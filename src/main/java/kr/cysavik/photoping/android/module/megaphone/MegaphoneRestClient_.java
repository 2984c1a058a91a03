/*
 * Implements MegaphoneRestClient with a Spring RestTemplate. The constructor sets the root URL,
 * adds the form and Gson converters and installs the two interceptors. Each call joins the root
 * URL and path, runs exchange and returns the response body. On RestClientException it passes the
 * error to the handler and returns null if one is set, and otherwise rethrows.
 */
package kr.cysavik.photoping.android.module.megaphone;

import java.util.ArrayList;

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

public final class MegaphoneRestClient_ implements MegaphoneRestClient {

    /**
     * Null until setRestErrorHandler is called; its presence decides whether failures throw or
     * come back as null.
     */
    private RestErrorHandler restErrorHandler;
    private RestTemplate restTemplate;
    private String rootUrl;

    public MegaphoneRestClient_() {
        rootUrl = "http://www.service.example/app";
        restTemplate = new RestTemplate();
        // add appends after RestTemplate's default converters, which come first in the list when a
        // converter is chosen.
        restTemplate.getMessageConverters().add(new ExtendedFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // A fresh list drops any existing interceptors; adding order is the order they run on each
        // request.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new NextRequestKeyInterceptor());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public Response getMegaphones() {
        try {
            // A null entity sends the GET with no body and no extra headers.
            HttpEntity<Object> requestEntity = null;
            HttpEntity<Response> responseEntity_;
            Response _result;
            String url = rootUrl.concat("/infos/megaphone/");
            responseEntity_ = restTemplate.exchange(url, HttpMethod.GET, requestEntity, Response.class);
            // The body can be null when the response carries none.
            _result = responseEntity_.getBody();
            return _result;
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                // Callers get null here, so they must check the result before using it.
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public Response postMegaphone(MultiValueMap<String, Object> megaphone) {
        try {
            // Wraps the map as the body with no explicit headers.
            HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(megaphone);
            HttpEntity<Response> responseEntity_;
            Response _result;
            String url = rootUrl.concat("/infos/megaphone/");
            responseEntity_ = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Response.class);
            _result = responseEntity_.getBody();
            return _result;
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

}
