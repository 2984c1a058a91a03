/*
 * Implements ShopRestClient on a RestTemplate whose converters and interceptors are set up in the
 * constructor. Each method maps its arguments to named URL variables, appends the path template to
 * rootUrl, runs exchange and returns the response body. If a RestClientException occurs and a
 * handler was given through setRestErrorHandler, the handler receives it and the method returns
 * null; otherwise the exception propagates.
 */
package kr.cysavik.photoping.android.module.shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.client.NextRequestKeyInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class ShopRestClient_
    implements ShopRestClient
{

    private RestTemplate restTemplate;
    private RestErrorHandler restErrorHandler;
    /**
     * Concatenated with each path template; RestTemplate expands the placeholders afterwards.
     */
    private String rootUrl = "https://www.shop-service.example/kactor";

    public ShopRestClient_() {
        restTemplate = new RestTemplate();
        // Appended after RestTemplate's default converters, which are tried earlier in list order.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // Replaces the interceptor list; NextRequestKeyInterceptor is added first and so runs
        // before AuthenticateInterceptor on every request.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new NextRequestKeyInterceptor());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public Response getProductsAndShopBanners(String type, String isPremium, int count) {
        // Keys must match the placeholder names exactly; for example type "new", isPremium "true"
        // and count 20 expand to ?type=new&ispremium=true&count=20, with values URL-encoded.
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("count", count);
        urlVariables.put("isPremium", isPremium);
        urlVariables.put("type", type);
        try {
            // A null request entity means the GET carries no body or extra headers.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/products/?type={type}&ispremium={isPremium}&count={count}"), HttpMethod.GET, null, Response.class, urlVariables);
            Response result = responseEntity.getBody();
            return result;
        } catch (RestClientException e) {
            // When a handler is set the exception is consumed and control falls through to return
            // null, so callers must expect null.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return null;
    }

    @Override
    public Response buyProduct(long productId, MultiValueMap<String, Object> data) {
        // The MultiValueMap is written by the form converter as the request body.
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<MultiValueMap<String, Object>>(data);
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("productId", productId);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/products/{productId}/buy/"), HttpMethod.POST, request, Response.class, urlVariables);
            Response result = responseEntity.getBody();
            return result;
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        // Reached only when restErrorHandler handled a failure.
        return null;
    }

}
