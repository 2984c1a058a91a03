/*
 * Implements the REST interface on one RestTemplate that is built in the constructor and shared by
 * all calls on the instance. Each method puts its arguments into a map keyed by placeholder name,
 * appends the path template to rootUrl, calls exchange with its HTTP method and returns the
 * decoded Response body, or nothing for the two report calls. A RestClientException goes to
 * restErrorHandler when one is set, after which the method ends normally, returning null where it
 * returns a value; otherwise the exception is rethrown.
 */
package kr.cysavik.photoping.android.module.media;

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
 * An item, its like, its comments (with their likes) and the users who liked either; reports.
 */
public final class IdolMediaRestClient_
    implements IdolMediaRestClient
{

    /**
     * Every path template is appended with concat, so each template starts with a slash and this
     * base carries none at its end.
     */
    private String rootUrl;
    private RestTemplate restTemplate;
    /**
     * Null until setRestErrorHandler is called; while it is null, a RestClientException from any
     * call propagates to the caller.
     */
    private RestErrorHandler restErrorHandler;

    public IdolMediaRestClient_() {
        rootUrl = "https://www.service.example/kactor";
        // Starts with RestTemplate's default converters. The two added below go after them, and
        // when several converters can handle a type, the earlier one in the list is used.
        restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new ExtendedFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // A fresh ArrayList replaces the interceptor list so the adds below work. Interceptors run
        // in list order on every request: next-request-key first, then authentication.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new NextRequestKeyInterceptor());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        // Applies to every later failure on this instance, because each method reads the field
        // only when an exception is caught.
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public Response getItem(long itemId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        // Stays null when the error handler absorbs a failure, so with a handler installed the
        // caller must expect null.
        Response result = null;
        uriVariables.put("itemId", itemId);
        try {
            // exchange fills {itemId} from the map: itemId 42 gives rootUrl + "/items/42/". A null
            // request entity sends no body and no extra headers.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/items/{itemId}/"), HttpMethod.GET, null, Response.class, uriVariables);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                // The handler returns normally, so execution falls through to return null.
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                // Without a handler, the exception is rethrown unchanged.
                throw (e);
            }
        }
        return result;
    }

    @Override
    public void postItemReport(long itemId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        uriVariables.put("itemId", itemId);
        try {
            // A null response type means no body is read. An error status still raises
            // RestClientException through RestTemplate's default error handling.
            restTemplate.exchange(rootUrl.concat("/items/{itemId}/report/"), HttpMethod.POST, null, null, uriVariables);
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
    }

    @Override
    public Response getLike(long itemId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("itemId", itemId);
        try {
            // Same path as postLike and deleteLike; only the HTTP method differs.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/items/{itemId}/like/"), HttpMethod.GET, null, Response.class, uriVariables);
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
    public Response postLike(long itemId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("itemId", itemId);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/items/{itemId}/like/"), HttpMethod.POST, null, Response.class, uriVariables);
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
    public Response deleteLike(long itemId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("itemId", itemId);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/items/{itemId}/like/"), HttpMethod.DELETE, null, Response.class, uriVariables);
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
    public Response getComments(long itemId, int count) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("itemId", itemId);
        uriVariables.put("count", count);
        try {
            // The query placeholder is filled from the map too: itemId 7 and count 20 give
            // "/items/7/comments/?count=20".
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/items/{itemId}/comments/?count={count}"), HttpMethod.GET, null, Response.class, uriVariables);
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
    public Response postComment(long itemId, MultiValueMap<String, Object> params) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        // The parts are wrapped with no headers, so the content type is set by whichever converter
        // accepts a MultiValueMap.
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(params);
        uriVariables.put("itemId", itemId);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/items/{itemId}/comments/"), HttpMethod.POST, requestEntity, Response.class, uriVariables);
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
    public Response deleteComment(long commentId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("commentId", commentId);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/comments/{commentId}/"), HttpMethod.DELETE, null, Response.class, uriVariables);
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
    public Response postCommentLike(long commentId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("commentId", commentId);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/comments/{commentId}/like/"), HttpMethod.POST, null, Response.class, uriVariables);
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
    public Response deleteCommentLike(long commentId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("commentId", commentId);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/comments/{commentId}/like/"), HttpMethod.DELETE, null, Response.class, uriVariables);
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
    public Response checkCommentLikes(String targetIds) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("targetIds", targetIds);
        try {
            // targetIds is inserted as one string, so "1,2,3" yields "?targetids=1,2,3"; building
            // that list is left to the caller.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/comments/likes/?targetids={targetIds}"), HttpMethod.GET, null, Response.class, uriVariables);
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
    public void postItemCommentReport(long itemId, long commentId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        uriVariables.put("itemId", itemId);
        uriVariables.put("commentId", commentId);
        try {
            // Both ids fill the path; as in postItemReport, no body is read.
            restTemplate.exchange(rootUrl.concat("/items/{itemId}/comments/{commentId}/report/"), HttpMethod.POST, null, null, uriVariables);
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
    }

    @Override
    public Response getLikers(long itemId, int count) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("itemId", itemId);
        uriVariables.put("count", count);
        try {
            // count is sent as a query value: item 5 with count 10 gives
            // "/items/5/likers/?count=10".
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/items/{itemId}/likers/?count={count}"), HttpMethod.GET, null, Response.class, uriVariables);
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
    public Response getCommentLikers(long commentId, int count) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("commentId", commentId);
        uriVariables.put("count", count);
        try {
            // Same shape as getLikers, with the comment id in the path instead of the item id.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/comments/{commentId}/likers/?count={count}"), HttpMethod.GET, null, Response.class, uriVariables);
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
