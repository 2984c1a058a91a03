/*
 * Declares the megaphone REST endpoints: GET fetches megaphones and POST sends a MultiValueMap
 * body, both at /infos/megaphone/ under the root URL. Each request passes through the two
 * interceptors in the order listed and is converted by the form and Gson converters. Extending
 * RestClientErrorHandling lets callers set an error handler.
 */
package kr.cysavik.photoping.android.module.megaphone;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.client.NextRequestKeyInterceptor;
import org.springframework.util.MultiValueMap;

@Rest(rootUrl = "http://www.service.example/app",
        interceptors = {NextRequestKeyInterceptor.class, AuthenticateInterceptor.class},
        converters = {ExtendedFormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class })
    public interface MegaphoneRestClient extends RestClientErrorHandling {
    @Get("/infos/megaphone/")
    Response getMegaphones();

    // The map goes out as the request body; which converter writes it is decided by the
    // RestTemplate from its configured converters.
    @Post("/infos/megaphone/")
    Response postMegaphone(MultiValueMap<String, Object> megaphone);
}
