/*
 * Implements the notices client over a Spring RestTemplate. The constructor appends the form and
 * Gson converters and installs the two interceptors, and getNotices issues the GET and returns the
 * deserialized body. A failure goes to the registered error handler if one is set; otherwise it
 * propagates to the caller.
 */
package kr.cysavik.photoping.android.module.notice;

import java.util.ArrayList;
import java.util.HashMap;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.client.NextRequestKeyInterceptor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class NoticeRestClient_
    implements NoticeRestClient
{

    private String rootUrl = "http://www.app-server.example/kactor";
    private RestTemplate restTemplate = new RestTemplate();
    private RestErrorHandler restErrorHandler;

    public NoticeRestClient_() {
        restTemplate.getMessageConverters().add(new ExtendedFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // A fresh list is installed so that the adds below go to a list this client owns; the
        // request-key interceptor is added first, so it runs before the authentication one.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new NextRequestKeyInterceptor());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public Response getNotices(int count) {
        Response result = null;
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        // Fills {count} in the URL template; for example, a count of 50 gives
        // /infos/notices/?count=50.
        urlVariables.put("count", count);
        try {
            // A GET carries no body, so the request entity is null.
            HttpEntity<?> requestEntity = null;
            ResponseEntity<Response> responseEntity = restTemplate.exchange((rootUrl +"/infos/notices/?count={count}"), HttpMethod.GET, requestEntity, Response.class, urlVariables);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            // With a handler, the exception is reported and null is returned; without one, it is
            // rethrown to the caller.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw(e);
            }
        }
        return result;
    }

}
