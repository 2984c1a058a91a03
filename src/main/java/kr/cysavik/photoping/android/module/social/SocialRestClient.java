/*
 * Declares the socials REST API: each annotated method maps to one HTTP method and path under the
 * root URL, with path and query placeholders filled from the parameters of the same names. Every
 * call goes through the two listed converters and through the two interceptors,
 * NextRequestKeyInterceptor then AuthenticateInterceptor. Extending RestClientErrorHandling lets a
 * caller set an error handler that takes failed calls instead of letting them throw.
 */
package kr.cysavik.photoping.android.module.social;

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

/**
 * Deleting and liking a social's comment use the /comments/ calls of IdolMediaRestClient.
 */
@Rest(rootUrl = "https://www.service.example/kactor",
        converters = {ExtendedFormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class},
        interceptors = {NextRequestKeyInterceptor.class, AuthenticateInterceptor.class})
public interface SocialRestClient extends RestClientErrorHandling {

    @Get("/socials/{socialId}/")
    Response getSocial(long socialId);

    // Like and unlike share one path and differ only by POST and DELETE; a GET on the same path
    // reads the like state.
    @Post("/socials/{socialId}/like/")
    Response like(long socialId);

    @Delete("/socials/{socialId}/like/")
    Response unlike(long socialId);

    @Get("/socials/{socialId}/like/")
    Response getLike(long socialId);

    @Get("/socials/?groupid={groupId}&count={count}")
    Response getSocialsByGroupId(long groupId, int count);

    @Get("/socials/?memberid={memberId}&count={count}")
    Response getSocialsByMemberId(long memberId, int count);

    // count is sent as a query value and is the only paging input in the URL.
    @Get("/socials/{socialId}/comments/?count={count}")
    Response getComments(long socialId, int count);

    // text, photo (file) and receiverid
    @Post("/socials/{socialId}/comments/")
    Response postComment(long socialId, MultiValueMap<String, Object> params);

    // Returns nothing, so a caller cannot tell from the result whether the report was accepted.
    @Post("/socials/{socialId}/comments/{commentId}/report/")
    void postSocialCommentReport(long socialId, long commentId);

    // Follows the same pattern as getComments, with count in the query.
    @Get("/socials/{socialId}/likers/?count={count}")
    Response getLikers(long socialId, int count);
}
