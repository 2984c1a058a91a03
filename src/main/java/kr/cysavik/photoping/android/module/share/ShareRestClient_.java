/*
 * Sends the share log to the backend. postLog wraps the map in an HttpEntity and posts it through
 * a RestTemplate to rootUrl plus the /infos/log/ path, then returns the response body as a
 * Response. The template carries form and Gson converters and one AuthenticateInterceptor on each
 * request. When a RestErrorHandler has been set, a RestClientException goes to it and postLog
 * returns null; otherwise the exception is rethrown.
 */
package kr.cysavik.photoping.android.module.share;

import java.util.ArrayList;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class ShareRestClient_
    implements ShareRestClient
{

    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public ShareRestClient_() {
        rootUrl = "https://www.app-backend.example/kactor";
        restTemplate = new RestTemplate();
        // Both converters are appended after the RestTemplate's default converters.
        restTemplate.getMessageConverters().add(new ExtendedFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // A new list is set, so AuthenticateInterceptor is the only interceptor on this template.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        // Once a handler is set, postLog returns null on RestClientException instead of throwing.
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public Response postLog(MultiValueMap<String, Object> multiValueMap) {
        HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity<MultiValueMap<String, Object>>(multiValueMap);
        // Prepare response type
        final Class<Response> returnClass = Response.class;
        try {
            final ResponseEntity<Response> response = restTemplate.exchange((rootUrl+"/infos/log/"), HttpMethod.POST, httpEntity, returnClass);
            // This may be null if the server sends an empty body.
            return response.getBody();
        } catch (RestClientException e) {
            // Only RestClientException is caught, and callers that set a handler must check for a
            // null result.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

}
