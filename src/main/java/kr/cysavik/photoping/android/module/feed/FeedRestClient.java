/*
 * Declares the feed REST endpoints for AndroidAnnotations: form and Gson conversion, two request
 * interceptors, and two GET calls that differ only in the type=follow query parameter.
 */
package kr.cysavik.photoping.android.module.feed;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.client.NextRequestKeyInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;

@Rest(converters = {FormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class}, interceptors = {NextRequestKeyInterceptor.class, AuthenticateInterceptor.class},
    rootUrl = "https://www.feedservice.example/api")
public interface FeedRestClient extends RestClientErrorHandling {
    // {count} is replaced by the count argument; count=20 requests /feeds/?count=20 under the root
    // URL.
    @Get ("/feeds/?count={count}")
    public Response getMyFeeds (int count);

    @Get ("/feeds/?type=follow&count={count}")
    public Response getFollowFeeds (int count);
}
