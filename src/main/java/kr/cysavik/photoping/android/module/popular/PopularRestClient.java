/*
 * Declares the REST calls behind the popular feed; AndroidAnnotations implements this interface as
 * PopularRestClient_, which the fragment instantiates in init_.
 */
package kr.cysavik.photoping.android.module.popular;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;

/**
 * Every request passes through AuthenticateInterceptor, and responses are converted into Response
 * by the listed converters.
 */
@Rest(converters = { ExtendedFormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class }, interceptors = { AuthenticateInterceptor.class }, rootUrl = "https://www.service.example/kactor")
public interface PopularRestClient extends RestClientErrorHandling {

	@Get("/items/populars/")
	Response getPopulars();

	// itemIds is inserted as given into the query string.
	@Get("/items/likes/?itemids={itemIds}")
	Response checkLikes(String itemIds);
}
