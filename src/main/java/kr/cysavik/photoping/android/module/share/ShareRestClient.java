package kr.cysavik.photoping.android.module.share;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.util.MultiValueMap;

/**
 * 공유용 RestClient
 */
@Rest(rootUrl = "https://www.app-backend.example/kactor",
        converters = {ExtendedFormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class},
        interceptors = {AuthenticateInterceptor.class})
public interface ShareRestClient extends RestClientErrorHandling {
    /**
     * 로그 등록
     */
    @Post("/infos/log/")
    public Response postLog(MultiValueMap<String, Object> multiValueMap);
}
