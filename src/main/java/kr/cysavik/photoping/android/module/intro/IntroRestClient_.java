/*
 * Implements IntroRestClient over a Spring RestTemplate that sends one GET carrying five data
 * version strings as query parameters and returns the server's reply parsed into a Response. The
 * constructor sets the root URL, appends form and Gson message converters, and installs an
 * AuthenticateInterceptor on the template. setRestErrorHandler decides how updateCheck fails: with
 * a handler installed, a RestClientException goes to it and the method returns null; without one,
 * the exception reaches the caller.
 */
package kr.cysavik.photoping.android.module.intro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class IntroRestClient_
    implements IntroRestClient
{

    private RestTemplate restTemplate;
    private String rootUrl;
    /**
     * Null until setRestErrorHandler is called, and while it stays null updateCheck rethrows every
     * RestClientException.
     */
    private RestErrorHandler restErrorHandler;

    public IntroRestClient_() {
        rootUrl = "http://www.service.example/kactor";
        restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new ExtendedFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // A fresh ArrayList is installed first so the add on the next line works on a mutable list
        // that this client created.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public Response updateCheck(String idolMemberVer, String idolGroupRankVer, String idolGroupVer, String itemHotVer, String searchInfoVer) {
        Map<String, String> uriVariables = new HashMap<String, String>();
        uriVariables.put("idolGroupVer", idolGroupVer);
        uriVariables.put("itemHotVer", itemHotVer);
        uriVariables.put("idolMemberVer", idolMemberVer);
        uriVariables.put("idolGroupRankVer", idolGroupRankVer);
        uriVariables.put("searchInfoVer", searchInfoVer);
        HttpEntity<Response> responseEntity = null;
        Response result = null;
        try {
            // Each {name} placeholder is filled from uriVariables by key, so the put order above
            // does not matter; for example the idolGroupVer argument becomes the idolgroupver
            // parameter.
            responseEntity = restTemplate.exchange((rootUrl + "/infos/?idolmemberver={idolMemberVer}&idolgrouprankver={idolGroupRankVer}&idolgroupver={idolGroupVer}&itemhotver={itemHotVer}&searchinfover={searchInfoVer}"), HttpMethod.GET, null, Response.class, uriVariables);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            // A handler absorbs the failure and result stays null; without a handler the original
            // exception is rethrown unchanged.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

}
