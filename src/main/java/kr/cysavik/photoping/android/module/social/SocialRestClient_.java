/*
 * Implements SocialRestClient on a Spring RestTemplate that each instance builds for itself. Each
 * method puts its arguments into a map keyed by placeholder name, calls exchange on rootUrl plus
 * the path, and returns the decoded Response body. A RestClientException goes to restErrorHandler
 * when one is set, and the method then returns null; with no handler set, the exception is
 * rethrown to the caller.
 */
package kr.cysavik.photoping.android.module.social;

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
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.client.NextRequestKeyInterceptor;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Socials (posts gathered from the idols' social accounts): lists, likes, comments, likers.
 * Deleting and liking a comment use the /comments/ calls of IdolMediaRestClient.
 */
public final class SocialRestClient_
    implements SocialRestClient
{

    /**
     * Joined to each path by plain concat, so every path here starts with a slash.
     */
    private String rootUrl;
    private RestTemplate restTemplate;
    /**
     * Null until setRestErrorHandler is called; it decides between returning null and rethrowing.
     */
    private RestErrorHandler restErrorHandler;

    public SocialRestClient_() {
        rootUrl = "https://www.service.example/kactor";
        restTemplate = new RestTemplate();
        // Added after RestTemplate's default converters, so for a given type they are tried only
        // after those defaults.
        restTemplate.getMessageConverters().add(new ExtendedFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // A fresh list is installed, so exactly these two interceptors run, in order: next-key
        // first, then authentication.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new NextRequestKeyInterceptor());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        // Takes effect for every later call on this instance, since each method reads the field
        // when it fails.
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public Response getSocial(long socialId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        // Stays null when the call fails and the handler takes the exception.
        Response result = null;
        uriVariables.put("socialId", socialId);
        try {
            // No request entity is sent, and the placeholder is filled from uriVariables; for
            // example, socialId 42 gives /socials/42/.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/socials/{socialId}/"), HttpMethod.GET, null, Response.class, uriVariables);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                // Rethrown unchanged when no handler is set, so a caller without one sees the
                // exception.
                throw (e);
            }
        }
        return result;
    }

    @Override
    public Response like(long socialId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("socialId", socialId);
        try {
            // POST with no body; the server acts on the path alone.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/socials/{socialId}/like/"), HttpMethod.POST, null, Response.class, uriVariables);
            result = responseEntity.getBody();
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
    public Response unlike(long socialId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("socialId", socialId);
        try {
            // Same path as like and getLike; only the DELETE method differs.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/socials/{socialId}/like/"), HttpMethod.DELETE, null, Response.class, uriVariables);
            result = responseEntity.getBody();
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
    public Response getLike(long socialId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("socialId", socialId);
        try {
            // GET on the like path reads the state rather than changing it.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/socials/{socialId}/like/"), HttpMethod.GET, null, Response.class, uriVariables);
            result = responseEntity.getBody();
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
    public Response getSocialsByGroupId(long groupId, int count) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("groupId", groupId);
        uriVariables.put("count", count);
        try {
            // Query placeholders expand like path ones; for example, groupId 7 and count 20 give
            // /socials/?groupid=7&count=20.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/socials/?groupid={groupId}&count={count}"), HttpMethod.GET, null, Response.class, uriVariables);
            result = responseEntity.getBody();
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
    public Response getSocialsByMemberId(long memberId, int count) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("memberId", memberId);
        uriVariables.put("count", count);
        try {
            // Same shape as the group query, with memberid in place of groupid.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/socials/?memberid={memberId}&count={count}"), HttpMethod.GET, null, Response.class, uriVariables);
            result = responseEntity.getBody();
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
    public Response getComments(long socialId, int count) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("socialId", socialId);
        uriVariables.put("count", count);
        try {
            // For example, socialId 5 and count 50 give /socials/5/comments/?count=50.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/socials/{socialId}/comments/?count={count}"), HttpMethod.GET, null, Response.class, uriVariables);
            result = responseEntity.getBody();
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
    public Response postComment(long socialId, MultiValueMap<String, Object> params) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        // The params map becomes the request body; Spring's form converters write a map that holds
        // a file resource as multipart.
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(params);
        uriVariables.put("socialId", socialId);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/socials/{socialId}/comments/"), HttpMethod.POST, requestEntity, Response.class, uriVariables);
            result = responseEntity.getBody();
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
    public void postSocialCommentReport(long socialId, long commentId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        uriVariables.put("socialId", socialId);
        uriVariables.put("commentId", commentId);
        try {
            // The response type is null, so no reply body is decoded and nothing is returned; a
            // failure shows only through the handler or a throw.
            restTemplate.exchange(rootUrl.concat("/socials/{socialId}/comments/{commentId}/report/"), HttpMethod.POST, null, null, uriVariables);
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
    }

    @Override
    public Response getLikers(long socialId, int count) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("socialId", socialId);
        uriVariables.put("count", count);
        try {
            // Same pattern as getComments, on the likers path.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/socials/{socialId}/likers/?count={count}"), HttpMethod.GET, null, Response.class, uriVariables);
            result = responseEntity.getBody();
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
