/*
 * Declares the item and comment endpoints as annotated methods: each path template is appended to
 * the root URL and its {name} placeholders are filled from the parameters of the same name. Every
 * request passes through the next-request-key and authentication interceptors, and bodies are
 * written and read by the form and Gson converters. Through RestClientErrorHandling a caller can
 * install a handler that receives request failures instead of having them thrown.
 */
package kr.cysavik.photoping.android.module.media;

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

@Rest(rootUrl = "https://www.service.example/kactor",
        converters = {ExtendedFormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class},
        interceptors = {NextRequestKeyInterceptor.class, AuthenticateInterceptor.class})
public interface IdolMediaRestClient extends RestClientErrorHandling {

    @Get("/items/{itemId}/")
    Response getItem(long itemId);

    // Returns void, so no response body is decoded for a report.
    @Post("/items/{itemId}/report/")
    void postItemReport(long itemId);

    // GET, POST and DELETE on this same path read, set and clear the like; only the HTTP method
    // differs.
    @Get("/items/{itemId}/like/")
    Response getLike(long itemId);

    @Post("/items/{itemId}/like/")
    Response postLike(long itemId);

    @Delete("/items/{itemId}/like/")
    Response deleteLike(long itemId);

    // count goes into the query through the template, so count 20 gives ?count=20.
    @Get("/items/{itemId}/comments/?count={count}")
    Response getComments(long itemId, int count);

    // text, photo (file) and receiverid
    @Post("/items/{itemId}/comments/")
    Response postComment(long itemId, MultiValueMap<String, Object> params);

    @Delete("/comments/{commentId}/")
    Response deleteComment(long commentId);

    @Post("/comments/{commentId}/like/")
    Response postCommentLike(long commentId);

    @Delete("/comments/{commentId}/like/")
    Response deleteCommentLike(long commentId);

    // targetIds "1,2,3"; the likes come in the same order
    @Get("/comments/likes/?targetids={targetIds}")
    Response checkCommentLikes(String targetIds);

    // Needs both ids: here the comment is addressed under its item, unlike the comment paths
    // above.
    @Post("/items/{itemId}/comments/{commentId}/report/")
    void postItemCommentReport(long itemId, long commentId);

    @Get("/items/{itemId}/likers/?count={count}")
    Response getLikers(long itemId, int count);

    @Get("/comments/{commentId}/likers/?count={count}")
    Response getCommentLikers(long commentId, int count);
}
