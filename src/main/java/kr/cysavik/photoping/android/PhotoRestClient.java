/*
 * Declares, for the AndroidAnnotations REST generator, one call that posts a Resource to the photo
 * upload path under a fixed root URL. It uses form and Gson converters and runs the authentication
 * interceptor on every request.
 */
package kr.cysavik.photoping.android;

import java.util.List;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Resource;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;

@Rest(rootUrl = "https://api.photoservice.example/app", converters = {FormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class}, interceptors = { AuthenticateInterceptor.class })
public interface PhotoRestClient {

    // Sends a form-urlencoded Accept header, and the reply is typed as a list of Resource.
    @Post("/photo/uploadadmin/")
    @Accept("application/x-www-form-urlencoded")
    List<Resource> uploadPhoto(Resource resource);

}
