/*
 * Declares the wiki REST calls: link lists fetched by group id or by member id, and a multipart
 * wiki post. Every call passes through the next-request-key and authentication interceptors.
 * Request and response bodies go through the form and Gson converters, and RestClientErrorHandling
 * lets callers set an error handler.
 */
package kr.cysavik.photoping.android.module.wiki;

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

/**
 * The form converter writes the MultiValueMap body of postWiki; the Gson converter reads replies
 * into Response.
 */
@Rest(rootUrl = "https://www.api-server.example/kactor",
        converters = {ExtendedFormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class},
        interceptors = {NextRequestKeyInterceptor.class, AuthenticateInterceptor.class})
public interface WikiRestClient extends RestClientErrorHandling {

    // The long argument replaces the placeholder of the same name in the query string.
    @Get("/infos/links/?groupid={groupId}")
    Response getGroupLinks(long groupId);

    @Get("/infos/links/?memberid={memberId}")
    Response getMemberLinks(long memberId);

    // Wiki.Post: contentid, text and photo (file); the reply holds recentWikiId
    @Post("/infos/wikis/")
    Response postWiki(MultiValueMap<String, Object> params);
}
