/*
 * Declares the account calls that go to the server over https: sign-up and login by email or by
 * one of three social services, linking a social service to an account, and setting a password.
 * Every call is a POST of a form map, and every path ends with a slash. The rest settings name the
 * form and Gson converters and one interceptor, and the implementing class puts these same three
 * into its template.
 */
package kr.cysavik.photoping.android.module.account;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.util.MultiValueMap;

/**
 * Join, login, link and password calls. The replies of join, login and link carry the session
 * cookie, which AuthenticateInterceptor keeps; the account in a reply is kept by the Gson converter.
 */
@Rest(rootUrl = "https://www.app-host.example/kactor",
        converters = {ExtendedFormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class},
        interceptors = {AuthenticateInterceptor.class})
public interface HttpsAccountRestClient extends RestClientErrorHandling {

    // Email sign-up posts to the bare join path. The three social variants add the service name as
    // a last segment, and login follows the same pattern.
    @Post("/auth/join/")
    Response createViaEmail(MultiValueMap<String, Object> params);

    @Post("/auth/join/facebook/")
    Response createViaFacebook(MultiValueMap<String, Object> params);

    @Post("/auth/join/twitter/")
    Response createViaTwitter(MultiValueMap<String, Object> params);

    @Post("/auth/join/weibo/")
    Response createViaWeibo(MultiValueMap<String, Object> params);

    @Post("/auth/login/")
    Response loginViaEmail(MultiValueMap<String, Object> params);

    @Post("/auth/login/facebook/")
    Response loginViaFacebook(MultiValueMap<String, Object> params);

    @Post("/auth/login/twitter/")
    Response loginViaTwitter(MultiValueMap<String, Object> params);

    // Last of the login calls. Like every join call, it returns a Response rather than an Account.
    @Post("/auth/login/weibo/")
    Response loginViaWeibo(MultiValueMap<String, Object> params);

    // The link replies are the account itself.
    @Post("/auth/link/facebook/")
    Account linkFacebook(MultiValueMap<String, Object> params);

    @Post("/auth/link/twitter/")
    Account linkTwitter(MultiValueMap<String, Object> params);

    // Linking uses the same three service names as join and login, but under its own /auth/link/
    // prefix.
    @Post("/auth/link/weibo/")
    Account linkWeibo(MultiValueMap<String, Object> params);

    // Posts under /me/ rather than under /auth/, and returns a Response like join and login do.
    @Post("/me/password/")
    Response postSetPassword(MultiValueMap<String, Object> params);
}
