/*
 * Implements PhotoRestClient on a Spring RestTemplate. The constructor adds the form and Gson
 * converters and installs the authentication interceptor. uploadPhoto posts the resource to the
 * root URL plus the upload path and returns the response body, or passes failures to an error
 * handler when one is set.
 */
package kr.cysavik.photoping.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Resource;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class PhotoRestClient_
    implements PhotoRestClient
{

    private RestErrorHandler restErrorHandler;
    private RestTemplate restTemplate = new RestTemplate();
    private String rootUrl = "https://api.photoservice.example/app";

    public PhotoRestClient_() {

        this.restTemplate.getMessageConverters().add(new FormHttpMessageConverter());

        this.restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());

        // The interceptor list is replaced with a fresh one before the authentication interceptor
        // is added, so it is the only interceptor on this template.
        this.restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        this.restTemplate.getInterceptors().add(new AuthenticateInterceptor());

    }

    @Override
    public List<Resource> uploadPhoto(Resource resource) {
        List<Resource> result = null;
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/x-www-form-urlencoded")));

        // The resource becomes the request body, written by whichever registered converter accepts
        // it; the headers carry only the Accept value.
        HttpEntity<?> httpEntity = new HttpEntity<Object>(resource, httpHeaders);
        try {
            // The full URL is built by plain concatenation, so the root must not end with a slash
            // because the path already starts with one.
            result = restTemplate.exchange(rootUrl.concat("/photo/uploadadmin/"), HttpMethod.POST, httpEntity, List.class).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return result;
    }

}
