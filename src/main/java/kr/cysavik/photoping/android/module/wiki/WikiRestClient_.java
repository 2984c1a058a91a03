/*
 * Sends the three WikiRestClient requests to a fixed root URL through one RestTemplate that the
 * constructor builds. Each method sends its request with exchange, expects a Response body, and
 * unwraps it from the ResponseEntity. A RestClientException is rethrown when no RestErrorHandler
 * is set. Otherwise the handler receives it and the method returns null, so setRestErrorHandler
 * must run before a request for errors to be routed instead of thrown.
 */
package kr.cysavik.photoping.android.module.wiki;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.client.NextRequestKeyInterceptor;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class WikiRestClient_
    implements WikiRestClient
{

    /**
     * Every request method uses this template, and its converters and interceptors are set only
     * once, in the constructor.
     */
    private RestTemplate restTemplate;
    private RestErrorHandler restErrorHandler;
    private String rootUrl;

    public WikiRestClient_() {
        rootUrl = "https://www.api-server.example/kactor";
        restTemplate = new RestTemplate();
        // Both converters are appended after the template's default ones, and RestTemplate checks
        // converters in list order, so a default converter that accepts a type wins over these.
        restTemplate.getMessageConverters().add(new ExtendedFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // An empty mutable list is installed first so the two interceptors below are added to a
        // list this template owns. They run in the order they are added:
        // NextRequestKeyInterceptor, then AuthenticateInterceptor.
        restTemplate.setInterceptors(new ArrayList());
        restTemplate.getInterceptors().add(new NextRequestKeyInterceptor());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    public Response getMemberLinks(long memberId) {
        // The map key must match the {memberId} placeholder; for example, memberId 42 expands the
        // path to "/infos/links/?memberid=42".
        Map vars = new HashMap();
        vars.put("memberId", memberId);
        Object response = null;
        try {
            response = restTemplate.exchange(rootUrl.concat("/infos/links/?memberid={memberId}"), HttpMethod.GET, null, kr.cysavik.photoping.android.model.Response.class, vars);
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            // When the handler returns normally, response is still null, so the method returns
            // null instead of throwing.
            restErrorHandler.onRestClientExceptionThrown(e);
        }
        // The result is null after a handled error; otherwise it is the deserialized body, which
        // can itself be null when the response has no body.
        return ((Response) (response == null? null : ((ResponseEntity) (response)).getBody()));
    }

    public Response getGroupLinks(long groupId) {
        Map vars = new HashMap();
        vars.put("groupId", groupId);
        Object response = null;
        try {
            response = restTemplate.exchange(rootUrl.concat("/infos/links/?groupid={groupId}"), HttpMethod.GET, null, kr.cysavik.photoping.android.model.Response.class, vars);
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
        }
        return ((Response) (response == null? null : ((ResponseEntity) (response)).getBody()));
    }

    public Response postWiki(MultiValueMap<String, Object> params) {
        // params is the whole request body and no headers are set, so the converter chosen for a
        // MultiValueMap decides how the body is encoded.
        HttpEntity<MultiValueMap<String, Object>> entity = new HttpEntity<MultiValueMap<String, Object>>(params);
        Object response = null;
        try {
            response = restTemplate.exchange(rootUrl.concat("/infos/wikis/"), HttpMethod.POST, entity, kr.cysavik.photoping.android.model.Response.class);
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
        }
        return ((Response) (response == null? null : ((ResponseEntity) (response)).getBody()));
    }
}
