/*
 * Declares the notices REST endpoint against a fixed server root, with two request interceptors
 * and form and Gson converters; a GET with a count returns a Response, and the error handler can
 * be replaced.
 */
package kr.cysavik.photoping.android.module.notice;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.client.NextRequestKeyInterceptor;

@Rest(interceptors={NextRequestKeyInterceptor.class, AuthenticateInterceptor.class}, rootUrl="http://www.app-server.example/kactor",
        converters={ExtendedFormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class})
public interface NoticeRestClient extends RestClientErrorHandling{

    // The count fills the query; for example, 50 gives /infos/notices/?count=50.
    @Get("/infos/notices/?count={count}")
    Response getNotices(int count);


}
