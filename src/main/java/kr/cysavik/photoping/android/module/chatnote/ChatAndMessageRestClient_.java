/*
 * Implements the chat and talk client over one RestTemplate built in the constructor, so every
 * method shares the same converters and interceptors. Each method takes the same path: it puts its
 * path variables in a map keyed by the placeholder names, wraps empty headers in an HttpEntity
 * (the two form posts also wrap the caller's map), calls exchange on the root URL plus the path,
 * and returns the converted body. Failures arrive as RestClientException, and the optional
 * restErrorHandler decides whether each one is rethrown or absorbed. When a failure is absorbed,
 * methods returning Response return null. A caller that relies on null results must set the
 * handler before its first request.
 */
package kr.cysavik.photoping.android.module.chatnote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.client.NextRequestKeyInterceptor;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class ChatAndMessageRestClient_
    implements ChatAndMessageRestClient
{

    /**
     * Created once in the constructor and used by every request; nothing replaces it afterwards.
     */
    private RestTemplate restTemplate;
    /**
     * Each path template is appended to this string, and every template begins with a slash, so a
     * trailing slash here would produce a doubled slash.
     */
    private String rootUrl = "http://www.monoping.com/kactor";
    /**
     * Null until setRestErrorHandler is called; while it is null, every RestClientException is
     * rethrown to the caller.
     */
    private RestErrorHandler restErrorHandler;

    public ChatAndMessageRestClient_() {
        restTemplate = new RestTemplate();
        // The two converters are appended after the template's default converters, so for a type
        // both can handle, the defaults are tried first.
        restTemplate.getMessageConverters().add(new ExtendedFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // The interceptor list is replaced with a fresh list before adding, so only these two run:
        // NextRequestKeyInterceptor first, then AuthenticateInterceptor.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new NextRequestKeyInterceptor());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    /**
     * Example: targetUserId 42 expands the template to the path /users/42/chats/, and the JSON
     * reply of the GET is converted to Response.
     */
    public Response getChats(long targetUserId) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("targetUserId", targetUserId);
        // Stays null when the call fails and the handler absorbs the exception; callers check for
        // this null.
        Response result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            // The entity carries only headers, so the GET is sent without a body.
            HttpEntity<?> ChatAndMessageRestClient_getChatsRequest_ = new HttpEntity<Object>(requestHeaders);
            ResponseEntity<Response> ChatAndMessageRestClient_getChatsResponse_ = restTemplate.exchange(rootUrl +"/users/{targetUserId}/chats/", HttpMethod.GET, ChatAndMessageRestClient_getChatsRequest_, Response.class, urlVariables);
            result = ChatAndMessageRestClient_getChatsResponse_.getBody();
        } catch (RestClientException e) {
            // With a handler, the exception stops here and the method goes on to return null;
            // without one, it propagates unchanged.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    public Response getChatList() {
        // The map stays empty because this path has no placeholders, but exchange still takes a
        // variables argument.
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        Response result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            HttpEntity<?> ChatAndMessageRestClient_getChatListRequest_ = new HttpEntity<Object>(requestHeaders);
            ResponseEntity<Response> ChatAndMessageRestClient_getChatListResponse_ = restTemplate.exchange(rootUrl +"/me/chatlist/", HttpMethod.GET, ChatAndMessageRestClient_getChatListRequest_, Response.class, urlVariables);
            result = ChatAndMessageRestClient_getChatListResponse_.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    public Response getTalks(long contentId) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        // The key is contentId to match the {contentId} placeholder, even though the query
        // parameter itself is named contentid. For example, contentId 100001201 yields the query
        // contentid=100001201.
        urlVariables.put("contentId", contentId);
        Response result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            HttpEntity<?> ChatAndMessageRestClient_getTalksRequest_ = new HttpEntity<Object>(requestHeaders);
            ResponseEntity<Response> ChatAndMessageRestClient_getTalksResponse_ = restTemplate.exchange(rootUrl +"/talks/?contentid={contentId}", HttpMethod.GET, ChatAndMessageRestClient_getTalksRequest_, Response.class, urlVariables);
            result = ChatAndMessageRestClient_getTalksResponse_.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    public Response checkTalkLikes(String targetIds) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        // The whole string fills {targetIds} as one value.
        urlVariables.put("targetIds", targetIds);
        Response result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            HttpEntity<?> ChatAndMessageRestClient_checkTalkLikesRequest_ = new HttpEntity<Object>(requestHeaders);
            ResponseEntity<Response> ChatAndMessageRestClient_checkTalkLikesResponse_ = restTemplate.exchange(rootUrl +"/talks/likes/?targetids={targetIds}", HttpMethod.GET, ChatAndMessageRestClient_checkTalkLikesRequest_, Response.class, urlVariables);
            result = ChatAndMessageRestClient_checkTalkLikesResponse_.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    public void postTalk(MultiValueMap<String, Object> paramParams) {
        // The caller's map becomes the request body as is, and the registered converters decide
        // how it is encoded.
        MultiValueMap<String,Object> ChatAndMessageRestClient_postTalkRequest_ = paramParams;
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            HttpEntity<?> ChatAndMessageRestClient_postTalkRequest_2 = new HttpEntity<Object>(ChatAndMessageRestClient_postTalkRequest_, requestHeaders);
            // The response type is null, so no reply body is converted and the returned entity is
            // discarded. The caller learns of a failure only through an exception or the handler.
            restTemplate.exchange(rootUrl +"/talks/", HttpMethod.POST, ChatAndMessageRestClient_postTalkRequest_2, null, urlVariables);
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
    }

    /**
     * Posts without a body; the converted reply carries the Like that ChatFragment reads to update
     * the talk.
     */
    public Response postTalkLike(long talkId) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("talkId", talkId);
        Response result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            HttpEntity<?> ChatAndMessageRestClient_postTalkLikeRequest_ = new HttpEntity<Object>(requestHeaders);
            ResponseEntity<Response> ChatAndMessageRestClient_postTalkLikeResponse_ = restTemplate.exchange(rootUrl +"/talks/{talkId}/like/", HttpMethod.POST, ChatAndMessageRestClient_postTalkLikeRequest_, Response.class, urlVariables);
            result = ChatAndMessageRestClient_postTalkLikeResponse_.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    /**
     * Uses the same path as deleteBlockChat; only POST versus DELETE separates blocking from
     * unblocking.
     */
    public Response postBlockChat(long targetUserId) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("targetUserId", targetUserId);
        Response result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            HttpEntity<?> ChatAndMessageRestClient_postBlockChatRequest_ = new HttpEntity<Object>(requestHeaders);
            ResponseEntity<Response> ChatAndMessageRestClient_postBlockChatResponse_ = restTemplate.exchange(rootUrl +"/users/{targetUserId}/blockchat/", HttpMethod.POST, ChatAndMessageRestClient_postBlockChatRequest_, Response.class, urlVariables);
            result = ChatAndMessageRestClient_postBlockChatResponse_.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    public Response postChat(long targetUserId, MultiValueMap<String, Object> paramParams) {
        MultiValueMap<String,Object> ChatAndMessageRestClient_postChatRequest_ = paramParams;
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        // targetUserId fills the path, while paramParams travels separately as the form body.
        urlVariables.put("targetUserId", targetUserId);
        Response result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            HttpEntity<?> ChatAndMessageRestClient_postChatRequest_2 = new HttpEntity<Object>(ChatAndMessageRestClient_postChatRequest_, requestHeaders);
            ResponseEntity<Response> ChatAndMessageRestClient_postChatResponse_ = restTemplate.exchange(rootUrl +"/users/{targetUserId}/chats/", HttpMethod.POST, ChatAndMessageRestClient_postChatRequest_2, Response.class, urlVariables);
            result = ChatAndMessageRestClient_postChatResponse_.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    /**
     * As in postTalk, no reply body is read, so a success returns silently.
     */
    public void postUserReport(long targetUserId) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("targetUserId", targetUserId);
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            HttpEntity<?> ChatAndMessageRestClient_postUserReportRequest_ = new HttpEntity<Object>(requestHeaders);
            restTemplate.exchange(rootUrl +"/users/{targetUserId}/report/", HttpMethod.POST, ChatAndMessageRestClient_postUserReportRequest_, null, urlVariables);
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
    }

    /**
     * Example: talkId 7 posts an empty body to /talks/7/report/, and nothing from the reply is
     * returned.
     */
    public void postTalkReport(long talkId) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("talkId", talkId);
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            HttpEntity<?> ChatAndMessageRestClient_postTalkReportRequest_ = new HttpEntity<Object>(requestHeaders);
            restTemplate.exchange(rootUrl +"/talks/{talkId}/report/", HttpMethod.POST, ChatAndMessageRestClient_postTalkReportRequest_, null, urlVariables);
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
    }

    /**
     * Shares its path template with postTalkLike; only DELETE versus POST differs, and the reply
     * again carries the resulting Like.
     */
    public Response deleteTalkLike(long talkId) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("talkId", talkId);
        Response result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            HttpEntity<?> ChatAndMessageRestClient_deleteTalkLikeRequest_ = new HttpEntity<Object>(requestHeaders);
            ResponseEntity<Response> ChatAndMessageRestClient_deleteTalkLikeResponse_ = restTemplate.exchange(rootUrl +"/talks/{talkId}/like/", HttpMethod.DELETE, ChatAndMessageRestClient_deleteTalkLikeRequest_, Response.class, urlVariables);
            result = ChatAndMessageRestClient_deleteTalkLikeResponse_.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    public Response deleteBlockChat(long targetUserId) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("targetUserId", targetUserId);
        Response result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            HttpEntity<?> ChatAndMessageRestClient_deleteBlockChatRequest_ = new HttpEntity<Object>(requestHeaders);
            ResponseEntity<Response> ChatAndMessageRestClient_deleteBlockChatResponse_ = restTemplate.exchange(rootUrl +"/users/{targetUserId}/blockchat/", HttpMethod.DELETE, ChatAndMessageRestClient_deleteBlockChatRequest_, Response.class, urlVariables);
            result = ChatAndMessageRestClient_deleteBlockChatResponse_.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    /**
     * Example: talkId 7 sends DELETE to /talks/7/, and the converted reply is returned, or null if
     * the handler absorbed a failure.
     */
    public Response deleteTalk(long talkId) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("talkId", talkId);
        Response result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            HttpEntity<?> ChatAndMessageRestClient_deleteTalkRequest_ = new HttpEntity<Object>(requestHeaders);
            ResponseEntity<Response> ChatAndMessageRestClient_deleteTalkResponse_ = restTemplate.exchange(rootUrl +"/talks/{talkId}/", HttpMethod.DELETE, ChatAndMessageRestClient_deleteTalkRequest_, Response.class, urlVariables);
            result = ChatAndMessageRestClient_deleteTalkResponse_.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    /**
     * Uses the same path as getChats and postChat; the method is DELETE.
     */
    public Response deleteChats(long targetUserId) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("targetUserId", targetUserId);
        Response result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            HttpEntity<?> ChatAndMessageRestClient_deleteChatsRequest_ = new HttpEntity<Object>(requestHeaders);
            ResponseEntity<Response> ChatAndMessageRestClient_deleteChatsResponse_ = restTemplate.exchange(rootUrl +"/users/{targetUserId}/chats/", HttpMethod.DELETE, ChatAndMessageRestClient_deleteChatsRequest_, Response.class, urlVariables);
            result = ChatAndMessageRestClient_deleteChatsResponse_.getBody();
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
