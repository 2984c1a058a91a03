/*
 * Declares the profile REST endpoints: user lookup, uploaded and liked items, follow lists, follow
 * checks and follow actions. Each method maps to one HTTP call under the root URL, with its path
 * and query placeholders filled from the parameters of the same name.
 */
package kr.cysavik.photoping.android.module.profile;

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

/**
 * Both interceptors apply to every method here, bodies are converted by the form or Gson
 * converter, and RestClientErrorHandling lets a RestErrorHandler be set on the client.
 */
@Rest(rootUrl = "http://www.service.example/kactor",
        converters = {ExtendedFormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class},
        interceptors = {NextRequestKeyInterceptor.class, AuthenticateInterceptor.class})
public interface ProfileRestClient extends RestClientErrorHandling {

    @Get("/users/{userId}/")
    Response getUser(long userId);

    @Get("/items/?writerid={userId}&count={count}")
    Response getUploadedItems(long userId, int count);

    @Get("/items/?writerid={userId}&groupid={groupId}&count={count}")
    Response getUploadedItemsByGroupId(long userId, long groupId, int count);

    // groupId 0 means every group
    @Get("/users/{userId}/likeitems/?groupid={groupId}&count={count}")
    Response getLikeItems(long userId, long groupId, int count);

    @Get("/users/{userId}/followees/?count={count}")
    Response getFollowees(long userId, int count);

    @Get("/users/{userId}/followers/?count={count}")
    Response getFollowers(long userId, int count);

    // userIds "1,2,3"; the follows come in the same order
    @Get("/users/follows/?userids={userIds}")
    Response checkFollows(String userIds);

    // Sends the same comma-joined id string as checkFollows, in the query, with no request body.
    @Post("/users/follows/?userids={userIds}")
    Response bulkFollows(String userIds);

    // Returns void, so no response body is read for follow or unfollow.
    @Post("/users/{userId}/follow/")
    void follow(long userId);

    @Delete("/users/{userId}/follow/")
    void unFollow(long userId);
}
