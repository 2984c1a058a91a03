/*
 * Implements VoteRestClient on a single RestTemplate. Each method joins rootUrl and a path, fills
 * the placeholders from a map, calls exchange with the matching HTTP method, and returns the body
 * as Response. When a RestClientException occurs, it goes to restErrorHandler if one is set, and
 * the method then returns null. Otherwise the exception is rethrown to the caller.
 */
package kr.cysavik.photoping.android.module.vote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class VoteRestClient_
    implements VoteRestClient
{

    /**
     * Null until setRestErrorHandler is called; while it is null, every request error propagates
     * to the caller.
     */
    private RestErrorHandler restErrorHandler;
    private String rootUrl = "http://www.vote-service.example/api";
    /**
     * One template per client instance, configured once in the constructor and shared by all
     * methods.
     */
    private RestTemplate restTemplate = new RestTemplate();

    public VoteRestClient_() {
        // Both converters are appended after the ones RestTemplate registers by default, so the
        // defaults are consulted first.
        restTemplate.getMessageConverters().add(new ExtendedFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // setInterceptors installs this list, and requests pass through the interceptors in list
        // order: NextRequestKeyInterceptor, then AuthenticateInterceptor.
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
        interceptors.add(new NextRequestKeyInterceptor());
        interceptors.add(new AuthenticateInterceptor ());
        restTemplate.setInterceptors(interceptors);
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public Response getLike(long voteId) {
        // Stays null when the error handler takes the exception.
        Response result = null;
        // A null entity sends no body and no extra headers.
        HttpEntity<?> request = null;
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        // The key must match the {voteId} placeholder; for example, voteId 42 expands the path to
        // "/idolgroups/42/like/".
        urlVariables.put("voteId", voteId);
        try {
            ResponseEntity<Response> response = restTemplate.exchange(rootUrl.concat("/idolgroups/{voteId}/like/"), HttpMethod.GET, request, Response.class, urlVariables);
            result = response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                // The exception is rethrown unchanged, so callers see the original Spring
                // exception type.
                throw(e);
            }
        }
        return result;
    }

    @Override
    public Response getVotes(int count) {
        Response result = null;
        HttpEntity<?> request = null;
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("count", count);
        try {
            // The placeholder is expanded from urlVariables, just as the path placeholders are in
            // the other methods.
            ResponseEntity<Response> response = restTemplate.exchange(rootUrl.concat("/idolgroups/votes/?count={count}"), HttpMethod.GET, request, Response.class, urlVariables);
            result = response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw(e);
            }
        }
        return result;
    }

    @Override
    public Response postLike(long voteId) {
        Response result = null;
        HttpEntity<?> request = null;
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("voteId", voteId);
        try {
            ResponseEntity<Response> response = restTemplate.exchange(rootUrl.concat("/idolgroups/{voteId}/like/"), HttpMethod.POST, request, Response.class, urlVariables);
            result = response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw(e);
            }
        }
        return result;
    }

    @Override
    public Response postVote(MultiValueMap<String, Object> params) {
        Response result = null;
        // No URL variables are needed here, so the exchange overload without a map is used.
        HttpEntity<?> request = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            ResponseEntity<Response> response = restTemplate.exchange(rootUrl.concat("/idolgroups/"), HttpMethod.POST, request, Response.class);
            result = response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw(e);
            }
        }
        return result;
    }

    @Override
    public Response putVote(long groupId, MultiValueMap<String, Object> params) {
        Response result = null;
        // params are sent as the body, and groupId fills the path placeholder.
        HttpEntity<?> request = new HttpEntity<MultiValueMap<String, Object>>(params);
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("groupId", groupId);
        try {
            ResponseEntity<Response> response = restTemplate.exchange(rootUrl.concat("/idolgroups/{groupId}/"), HttpMethod.PUT, request, Response.class, urlVariables);
            result = response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw(e);
            }
        }
        return result;
    }

    @Override
    public Response deleteLike(long voteId) {
        Response result = null;
        HttpEntity<?> request = null;
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("voteId", voteId);
        try {
            // Same pattern as getLike, with DELETE; the response body is still returned.
            ResponseEntity<Response> response = restTemplate.exchange(rootUrl.concat("/idolgroups/{voteId}/like/"), HttpMethod.DELETE, request, Response.class, urlVariables);
            result = response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw(e);
            }
        }
        return result;
    }

    @Override
    public void deleteVote(long groupId) {
        HttpEntity<?> request = null;
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("groupId", groupId);
        try {
            // A null response type means no body is extracted, so nothing is returned on success.
            restTemplate.exchange(rootUrl.concat("/idolgroups/{groupId}/"), HttpMethod.DELETE, request, null, urlVariables);
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                // The handler only receives the exception; because the method is void, callers
                // cannot tell a handled failure from a success.
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw(e);
            }
        }
    }

}
