/*
 * Declares the account endpoints of the server as annotated Java methods. The @Rest annotation
 * fixes one root URL, the form and Gson message converters, and an authentication interceptor
 * shared by every call. Each method binds a path and an HTTP verb. GET query values come from
 * {placeholders} filled by parameters of the same name, POST bodies are form parameter maps, and
 * methods returning void ignore any response body. Extending RestClientErrorHandling adds
 * setRestErrorHandler, which decides whether a failure throws or goes to a handler.
 */
package kr.cysavik.photoping.android.module.account;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.util.MultiValueMap;

/**
 * Every relative path below is appended to this root, and AuthenticateInterceptor sees each
 * outgoing request.
 */
@Rest(rootUrl = "https://www.app-host.example/kactor",
        converters = {ExtendedFormHttpMessageConverter.class, ExtendedGsonHttpMessageConverter.class},
        interceptors = {AuthenticateInterceptor.class})
public interface AccountRestClient extends RestClientErrorHandling {
    @Get("/me/")
    void getMe();

    // The {nickname} placeholder is filled from the parameter of the same name, so renaming one
    // means renaming the other.
    @Get("/auth/checknickname/?nickname={nickname}")
    void checkNickname(String nickname);

    @Get("/auth/checkemail/?email={email}")
    void checkEmail(String email);

    @Post("/me/set/")
    Response updateProfile(MultiValueMap<String, Object> params);

    // 대표사진 바꾸기
    @Post("/me/setcoverphoto/")
    Response updateCoverPhoto(MultiValueMap<String, Object> params);

    @Post("/auth/device/")
    Response postUpdateDeviceInfo(MultiValueMap<String, Object> params);

    // 알람 허용 불허 선택
    @Post("/me/alarmflag/")
    Response postAlarmFlag(MultiValueMap<String, Object> params);

    // 알람 받기 여부 값 가져오기
    @Get("/me/alarmflag/")
    Response getAlarmFlag();

    // 로그아웃 하기
    @Get("/auth/logout/?devicetoken={deviceToken}&deviceversion={deviceVersion}&devicetype={deviceType}&ln={ln}")
    void logout(String deviceToken, String deviceVersion, String deviceType, String ln);

    // 비밀번호 분실
    @Get("/auth/resetpassword/?email={email}")
    void getResetPassword(String email);

    // 이메일 인증 다시요청하기
    @Get("/me/requestverifyemail/")
    Response resendVerifyEmail();

    // 이메일 인증 확인하기
    @Get("/me/checkemailverified/")
    Response checkEmailVerified();

    // 페이스북 연동해제하기
    @Get("/auth/unlinkfacebook/")
    Response unlinkFacebook();

    // 트위터 연동해제하기
    @Get("/auth/unlinktwitter/")
    Response unlinkTwitter();

    // 웨이보 연동해제하기
    @Get("/auth/unlinkweibo/")
    Response unlinkWeibo();
}
