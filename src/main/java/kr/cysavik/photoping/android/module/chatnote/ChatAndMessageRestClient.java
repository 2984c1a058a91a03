/*
 * Declares the chat and talk HTTP endpoints as an annotated interface, where each method maps to
 * one GET, POST or DELETE path under a single root URL. Placeholders in braces are filled from
 * parameters of the same name. A MultiValueMap parameter is sent as the request body. Methods that
 * return Response get the reply body converted by the listed converters, while void methods read
 * no body. Every request passes through the two listed interceptors, in the order given.
 */
package kr.cysavik.photoping.android.module.chatnote;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.annotations.rest.Delete;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.client.NextRequestKeyInterceptor;
import org.springframework.util.MultiValueMap;

@Rest(rootUrl = "http://www.monoping.com/kactor",
        converters = {ExtendedFormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class},
        interceptors = {NextRequestKeyInterceptor.class, AuthenticateInterceptor.class})
public interface ChatAndMessageRestClient extends RestClientErrorHandling{

    @Get("/users/{targetUserId}/chats/")
    public Response getChats(long targetUserId);

    @Get("/me/chatlist/")
    public Response getChatList();

    @Get("/talks/?contentid={contentId}")
    public Response getTalks(long contentId);

    // targetIds fills the query as a single string, so joining several ids is the caller's job;
    // ChatFragment passes the output of PhotopingUtil.generateLongArrayParam.
    @Get("/talks/likes/?targetids={targetIds}")
    public Response checkTalkLikes(String targetIds);

    @Post("/talks/")
    public void postTalk(MultiValueMap<String, Object> paramParams);

    @Post("/talks/{talkId}/like/")
    public Response postTalkLike(long talkId);

    @Post("/users/{targetUserId}/blockchat/")
    public Response postBlockChat(long targetUserId);

    @Post("/users/{targetUserId}/chats/")
    public Response postChat(long targetUserId, MultiValueMap<String, Object> paramParams);

    @Post("/users/{targetUserId}/report/")
    public void postUserReport(long targetUserId);

    @Post("/talks/{talkId}/report/")
    public void postTalkReport(long talkId);

    @Delete("/talks/{talkId}/like/")
    public Response deleteTalkLike(long talkId);

    @Delete("/users/{targetUserId}/blockchat/")
    public Response deleteBlockChat(long targetUserId);

    @Delete("/talks/{talkId}/")
    public Response deleteTalk(long talkId);

    @Delete("/users/{targetUserId}/chats/")
    public Response deleteChats(long targetUserId);


}
