/*
 * Declares the shop REST endpoints for listing products and buying one, which ShopRestClient_
 * implements. Every call uses the form and Gson converters and the two interceptors named in the
 * annotation, and errors can be routed through RestClientErrorHandling.
 */
package kr.cysavik.photoping.android.module.shop;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.http.client.NextRequestKeyInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.MultiValueMap;

@Rest(rootUrl = "https://www.shop-service.example/kactor", converters = {FormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class}, interceptors = {NextRequestKeyInterceptor.class, AuthenticateInterceptor.class})
public interface ShopRestClient
    extends RestClientErrorHandling
{


    // Placeholders are filled by name from the parameters; note that isPremium is sent as the
    // lowercase query key ispremium.
    @Get("/products/?type={type}&ispremium={isPremium}&count={count}")
    public Response getProductsAndShopBanners(String type, String isPremium, int count);

    // productId fills the path segment, and data becomes the POST body.
    @Post("/products/{productId}/buy/")
    public Response buyProduct(long productId, MultiValueMap<String, Object> data);

}
