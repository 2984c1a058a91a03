/*
 * Declares the REST client for the search endpoints, all under one root address. Requests use form
 * and Gson converters and pass through NextRequestKeyInterceptor and AuthenticateInterceptor. Each
 * method fills its arguments into the query string of a GET and returns the body as a Response.
 * Error handling comes from RestClientErrorHandling.
 */
package kr.cysavik.photoping.android.module.search;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.client.NextRequestKeyInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;

@Rest(rootUrl = "https://www.app-server.example/kactor",
        converters = {FormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class},
        interceptors = {NextRequestKeyInterceptor.class, AuthenticateInterceptor.class})
public interface SearchRestClient extends RestClientErrorHandling {

    // Keyword search that takes separate counts for items and users, at /infos/search rather than
    // /items/search.
    @Get("/infos/search/?itemcount={itemCount}&usercount={userCount}&keyword={keyword}")
    Response getSearch(int itemCount, int userCount, String keyword);

    // 검색결과 미디어 콘텐츠 조회
    @Get("/items/search/?searchinfoid={searchInfoId}&keyword={keyword}&count={count}")
    Response getSearchItems(long searchInfoId, String keyword, int count);

    // 인기태그 검색
    @Get("/items/search/?tagid={tagId}&count={count}")
    Response getSearchByTagId(long tagId, int count);

}
