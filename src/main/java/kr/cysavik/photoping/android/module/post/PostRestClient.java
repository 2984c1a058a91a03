/*
 * Declares the REST endpoints for nameplate info, item create, update and delete, and a YouTube
 * URL check, all returning the shared Response model. The annotation fixes the root URL, two body
 * converters and two interceptors that every request passes through. Extending
 * RestClientErrorHandling lets callers install an error handler that receives client exceptions
 * instead of having them thrown.
 */
package kr.cysavik.photoping.android.module.post;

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

/**
 * Interceptors run in the listed order for every call, and the converters handle form-style and
 * JSON bodies.
 */
@Rest(
        rootUrl = "https://api.service.example/app",
        converters = {
                ExtendedFormHttpMessageConverter.class,
                ExtendedGsonHttpMessageConverter.class
        },
        interceptors = {
                NextRequestKeyInterceptor.class,
                AuthenticateInterceptor.class
        }
)
public interface PostRestClient extends RestClientErrorHandling {

    @Get("/infos/nameplateinfos/")
    public Response getNameplates();

    @Post("/items/")
    public Response postItem(MultiValueMap<String, Object> datas);

    // The itemId argument fills the {itemId} path segment; the form map becomes the PUT body.
    @Put("/items/{itemId}/")
    public Response putItem(long itemId, MultiValueMap<String, Object> datas);

    @Delete("/items/{itemId}/")
    public Response deleteItem(long itemId);

    // The url argument is substituted into the {url} query placeholder when the request is built.
    @Get("/items/checkyoutubeurl/?url={url}")
    public Response checkYoutubeUrl(String url);
}
