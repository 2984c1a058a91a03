/*
 * REST interface for an idol group's or member's item lists, the group record, the user's
 * favourite groups and members, and a group's tags. Every call returns the shared Response model.
 * Every request goes through the form and Gson converters and through the
 * NextRequestKeyInterceptor and AuthenticateInterceptor declared here. IdolRestClient_ implements
 * it.
 */
package kr.cysavik.photoping.android.module.idol;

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

@Rest(rootUrl = "https://www.service.example/kactor",
        converters = {ExtendedFormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class},
        interceptors = {NextRequestKeyInterceptor.class, AuthenticateInterceptor.class})
public interface IdolRestClient extends RestClientErrorHandling {

    // The two group-items overloads differ only in the contentid parameter; this form sends no
    // contentid at all.
    @Get("/items/?groupid={groupId}&count={count}")
    Response getGroupItems(long groupId, int count);

    @Get("/items/?groupid={groupId}&count={count}&contentid={contentId}")
    Response getGroupItems(long groupId, int count, long contentId);

    // Member items always require a contentId; unlike groups, there is no overload without it.
    @Get("/items/?memberid={memberId}&count={count}&contentid={contentId}")
    Response getMemberItems(long memberId, int count, long contentId);

    // The group id is a path segment here, not a query parameter.
    @Get("/idolgroups/{groupId}/")
    Response getIdolGroup(long groupId);

    // groupids (and birthdayids); the reply's account holds the new favorites
    @Post("/me/favorites/groups/")
    Response postIdolGroupFavorites(MultiValueMap<String, Object> params);

    // memberids (and birthdayids)
    @Post("/me/favorites/members/")
    Response postIdolMembersFavorites(MultiValueMap<String, Object> params);

    // Tags are fetched per group only.
    @Get("/tags/?groupid={groupId}")
    Response getTags(long groupId);
}
