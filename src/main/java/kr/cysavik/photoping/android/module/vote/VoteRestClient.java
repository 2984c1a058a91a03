/*
 * Declares the vote REST API: listing votes, creating, updating and deleting a vote with form
 * parameters, and reading, adding or removing a like. The @Rest annotation fixes the root URL, the
 * form and Gson converters, and the interceptors used for every request. VoteRestClient_
 * implements it, and RestClientErrorHandling adds setRestErrorHandler.
 */
package kr.cysavik.photoping.android.module.vote;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.annotations.rest.Delete;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Put;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.client.NextRequestKeyInterceptor;
import org.springframework.util.MultiValueMap;

@Rest(rootUrl = "http://www.vote-service.example/api", converters = {ExtendedFormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class}, interceptors = {NextRequestKeyInterceptor.class, AuthenticateInterceptor.class})
public interface VoteRestClient extends RestClientErrorHandling {

    // count is substituted into the query string; for example, 20 requests
    // "/idolgroups/votes/?count=20".
    @Get("/idolgroups/votes/?count={count}")
    public Response getVotes(int count);

    // params become the request body, so the form converter encodes them.
    @Post("/idolgroups/")
    Response postVote(MultiValueMap<String, Object> params);

    // groupId fills the path, and params go in the body as with postVote.
    @Put("/idolgroups/{groupId}/")
    Response putVote(long groupId, MultiValueMap<String, Object> params);

    // No response body is read.
    @Delete("/idolgroups/{groupId}/")
    void deleteVote(long groupId);

    // Uses no body; voteId only fills the path.
    @Post("/idolgroups/{voteId}/like/")
    Response postLike(long voteId);

    @Get("/idolgroups/{voteId}/like/")
    Response getLike(long voteId);

    @Delete("/idolgroups/{voteId}/like/")
    Response deleteLike(long voteId);
}
