/*
 * HTTP client for the profile endpoints. Each method fills a map of URI variables, expands it into
 * a path under a fixed root URL and sends it through one shared RestTemplate. It returns the body
 * decoded as Response, or nothing for follow and unFollow. Every request passes through the
 * converters and interceptors set up in the constructor. All methods share one failure policy: a
 * RestClientException goes to the error handler if setRestErrorHandler supplied one, and the
 * method then returns null; with no handler set the exception propagates to the caller.
 */
package kr.cysavik.photoping.android.module.profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.client.NextRequestKeyInterceptor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class ProfileRestClient_
    implements ProfileRestClient
{

    /**
     * Base of every request path; each method appends its own template to it with concat.
     */
    private String rootUrl;
    private RestTemplate restTemplate;
    /**
     * Stays null until setRestErrorHandler is called, and its presence decides whether failures
     * are rethrown or reported.
     */
    private RestErrorHandler restErrorHandler;

    public ProfileRestClient_() {
        rootUrl = "http://www.service.example/kactor";
        restTemplate = new RestTemplate();
        // These converters are appended after the template's default converters. RestTemplate
        // consults converters in list order, so a default converter that can read a type takes
        // precedence.
        restTemplate.getMessageConverters().add(new ExtendedFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // A new empty list replaces any existing interceptors, so only the two added below run, in
        // the order they are added.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new NextRequestKeyInterceptor());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public Response getUser(long userId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        // Stays null when the handler consumes an exception, so the caller sees null rather than a
        // thrown error.
        Response result = null;
        uriVariables.put("userId", userId);
        try {
            // RestTemplate replaces each {name} placeholder with the map value of the same key;
            // for userId 42 the request goes to the root followed by /users/42/.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/users/{userId}/"), HttpMethod.GET, null, Response.class, uriVariables);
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
    public Response getUploadedItemsByGroupId(long userId, long groupId, int count) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("groupId", groupId);
        uriVariables.put("count", count);
        uriVariables.put("userId", userId);
        try {
            // Same items query as getUploadedItems plus a groupid filter; with userId 7, groupId 3
            // and count 20 the query becomes writerid=7&groupid=3&count=20.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/items/?writerid={userId}&groupid={groupId}&count={count}"), HttpMethod.GET, null, Response.class, uriVariables);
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
    public Response getFollowees(long userId, int count) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("count", count);
        uriVariables.put("userId", userId);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/users/{userId}/followees/?count={count}"), HttpMethod.GET, null, Response.class, uriVariables);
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
    public Response getFollowers(long userId, int count) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("count", count);
        uriVariables.put("userId", userId);
        try {
            // For userId 42 and count 20 the path becomes /users/42/followers/?count=20.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/users/{userId}/followers/?count={count}"), HttpMethod.GET, null, Response.class, uriVariables);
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
    public Response getLikeItems(long userId, long groupId, int count) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("groupId", groupId);
        uriVariables.put("count", count);
        uriVariables.put("userId", userId);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/users/{userId}/likeitems/?groupid={groupId}&count={count}"), HttpMethod.GET, null, Response.class, uriVariables);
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
    public Response checkFollows(String userIds) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("userIds", userIds);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/users/follows/?userids={userIds}"), HttpMethod.GET, null, Response.class, uriVariables);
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
    public Response getUploadedItems(long userId, int count) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("count", count);
        uriVariables.put("userId", userId);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/items/?writerid={userId}&count={count}"), HttpMethod.GET, null, Response.class, uriVariables);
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
    public void follow(long userId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        uriVariables.put("userId", userId);
        try {
            // A null response type makes RestTemplate discard any response body, so only a thrown
            // or reported exception signals failure.
            restTemplate.exchange(rootUrl.concat("/users/{userId}/follow/"), HttpMethod.POST, null, null, uriVariables);
        } catch (RestClientException e) {
            // In the void calls a handled failure returns normally, so the caller cannot tell it
            // from success.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
    }

    @Override
    public Response bulkFollows(String userIds) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("userIds", userIds);
        try {
            // POST with no request body; the ids travel only in the query string.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/users/follows/?userids={userIds}"), HttpMethod.POST, null, Response.class, uriVariables);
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
    public void unFollow(long userId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        uriVariables.put("userId", userId);
        try {
            // Same path as follow, sent with DELETE instead of POST; again no body is read.
            restTemplate.exchange(rootUrl.concat("/users/{userId}/follow/"), HttpMethod.DELETE, null, null, uriVariables);
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
    }

}
