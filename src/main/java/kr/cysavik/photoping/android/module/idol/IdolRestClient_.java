/*
 * Implements IdolRestClient with one RestTemplate built in the constructor. Each method passes a
 * path, an HTTP method and either URI variables (GET) or a form body (POST), and returns the
 * decoded Response body. A RestClientException goes to the RestErrorHandler when one has been set,
 * and the method then returns null. Without a handler the exception reaches the caller. Calls
 * block on the network, so they must not be made on the UI thread.
 */
package kr.cysavik.photoping.android.module.idol;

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
 * Items of an idol group or member, the group itself, favorites and tags. The list calls are
 * paged by NextRequestKeyInterceptor: the same call again returns the next page.
 */
public final class IdolRestClient_
    implements IdolRestClient
{

    private String rootUrl;
    private RestTemplate restTemplate;
    /**
     * Null until setRestErrorHandler is called. Whether errors are thrown, or reported and turned
     * into a null result, depends on it.
     */
    private RestErrorHandler restErrorHandler;

    public IdolRestClient_() {
        rootUrl = "https://www.service.example/kactor";
        restTemplate = new RestTemplate();
        // The two converters are appended after whatever converters RestTemplate starts with,
        // rather than replacing them.
        restTemplate.getMessageConverters().add(new ExtendedFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // A new interceptor list is set before adding, so exactly these two run,
        // NextRequestKeyInterceptor before AuthenticateInterceptor.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new NextRequestKeyInterceptor());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public Response getGroupItems(long groupId, int count) {
        // The map keys must match the {groupId} and {count} placeholders exactly, or the URI
        // expansion fails.
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        // Stays null when the handler absorbs an error, so callers that set a handler must check
        // for null.
        Response result = null;
        uriVariables.put("groupId", groupId);
        uriVariables.put("count", count);
        try {
            // For groupId 7 and count 20, the path expands to /items/?groupid=7&count=20 after the
            // root URL. The body is decoded into Response by a converter that can read it.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/items/?groupid={groupId}&count={count}"), HttpMethod.GET, null, Response.class, uriVariables);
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
    public Response getGroupItems(long groupId, int count, long contentId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("groupId", groupId);
        uriVariables.put("count", count);
        // The third variable fills the contentid placeholder. For example, groupId 7, count 20 and
        // contentId 300 give /items/?groupid=7&count=20&contentid=300.
        uriVariables.put("contentId", contentId);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/items/?groupid={groupId}&count={count}&contentid={contentId}"), HttpMethod.GET, null, Response.class, uriVariables);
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
    public Response getMemberItems(long memberId, int count, long contentId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        // Uses the memberid placeholder instead of groupid; otherwise the request is built like
        // the group version.
        uriVariables.put("memberId", memberId);
        uriVariables.put("count", count);
        uriVariables.put("contentId", contentId);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/items/?memberid={memberId}&count={count}&contentid={contentId}"), HttpMethod.GET, null, Response.class, uriVariables);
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
    public Response getIdolGroup(long groupId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("groupId", groupId);
        try {
            // groupId fills the path segment, so groupId 7 requests /idolgroups/7/.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/idolgroups/{groupId}/"), HttpMethod.GET, null, Response.class, uriVariables);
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
    public Response postIdolGroupFavorites(MultiValueMap<String, Object> params) {
        Response result = null;
        // The params map becomes the request body. No headers are set here, so the content type is
        // left to the converter that writes the MultiValueMap.
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            // POST calls pass no URI variables, since these paths have no placeholders.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/me/favorites/groups/"), HttpMethod.POST, requestEntity, Response.class);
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
    public Response postIdolMembersFavorites(MultiValueMap<String, Object> params) {
        Response result = null;
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            // Same as the group favourites call, sent to the members path.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/me/favorites/members/"), HttpMethod.POST, requestEntity, Response.class);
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
    public Response getTags(long groupId) {
        Map<String, Object> uriVariables = new HashMap<String, Object>();
        Response result = null;
        uriVariables.put("groupId", groupId);
        try {
            // Tags are requested with the group id in the query string. Errors are handled the
            // same way as in the other calls.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/tags/?groupid={groupId}"), HttpMethod.GET, null, Response.class, uriVariables);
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
