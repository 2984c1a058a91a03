/*
 * Declares the REST call the intro screen uses to learn which cached data sets changed, sending it
 * through the authentication interceptor and reading replies with the listed form and JSON
 * converters; extending RestClientErrorHandling lets callers set an error handler.
 */
package kr.cysavik.photoping.android.module.intro;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;

@Rest(rootUrl = "https://www.service.example/kactor", converters = { ExtendedFormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class }, interceptors = {AuthenticateInterceptor.class})
public interface IntroRestClient extends RestClientErrorHandling {

    // Each parameter fills the query placeholder of the same name; all are Strings, so callers
    // must pass them in the declared order.
    @Get("/infos/?idolmemberver={idolMemberVer}&idolgrouprankver={idolGroupRankVer}&idolgroupver={idolGroupVer}&itemhotver={itemHotVer}&searchinfover={searchInfoVer}")
    public Response updateCheck(String idolMemberVer, String idolGroupRankVer, String idolGroupVer, String itemHotVer, String searchInfoVer);
}
