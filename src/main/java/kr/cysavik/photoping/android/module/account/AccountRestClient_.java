/*
 * Implements AccountRestClient by turning each call into one RestTemplate exchange against the
 * fixed root URL. The constructor builds a single template, appends the form and Gson converters
 * and installs AuthenticateInterceptor, and every method then shares that template. Each method
 * builds its full URL by joining rootUrl and a path. Where the path has placeholders, it passes
 * URI-template variables through a map, and it sends either no entity (GET) or the parameter map
 * as the body (POST). Failures follow one rule everywhere: with no RestErrorHandler set, the
 * RestClientException propagates; otherwise the handler is told, and the method returns null or
 * simply returns.
 */
package kr.cysavik.photoping.android.module.account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ExtendedFormHttpMessageConverter;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class AccountRestClient_ implements AccountRestClient {
    /**
     * One template serves all calls on this instance, so its converters and interceptors apply to
     * every request.
     */
    private RestTemplate restTemplate;
    private String rootUrl;
    /**
     * Null until setRestErrorHandler is called; while it is null, every method rethrows request
     * failures to its caller.
     */
    private RestErrorHandler restErrorHandler;

    public AccountRestClient_() {
        rootUrl = "https://www.app-host.example/kactor";
        restTemplate = new RestTemplate();
        // Added after whatever converters the template starts with, so those earlier ones get the
        // first chance to read or write a type they support.
        restTemplate.getMessageConverters().add(new ExtendedFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // A fresh list is installed before adding, so the template's interceptor list ends up
        // holding only AuthenticateInterceptor.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    /**
     * Switches every method from throwing to reporting. After this, a RestClientException is
     * handed to the handler, and the call returns null, or returns normally for void methods.
     * Passing null restores throwing.
     */
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public Response unlinkTwitter() {
        Response _result = null;
        String _url = rootUrl + "/auth/unlinktwitter/";
        // A null entity sends no body and no extra headers; AuthenticateInterceptor still sees the
        // request.
        HttpEntity<?> _headers = null;
        try {
            ResponseEntity<Response> _responseEntity = restTemplate.exchange(_url, HttpMethod.GET, _headers, Response.class);
            // getBody() is whatever the converters produced from the response, and can be null
            // when the response has no body.
            _result = _responseEntity.getBody();
        } catch (RestClientException _ex) {
            if (restErrorHandler == null) {
                throw _ex;
            }
            // If the handler returns, _result is still null here, so callers that install a
            // handler must check the Response for null.
            restErrorHandler.onRestClientExceptionThrown(_ex);
        }
        return _result;
    }

    @Override
    public Response resendVerifyEmail() {
        Response _result = null;
        // Like the other no-argument GETs, the URL is a plain concatenation with no template
        // variables.
        String _url = rootUrl + "/me/requestverifyemail/";
        HttpEntity<?> _headers = null;
        try {
            ResponseEntity<Response> _responseEntity = restTemplate.exchange(_url, HttpMethod.GET, _headers, Response.class);
            _result = _responseEntity.getBody();
        } catch (RestClientException _ex) {
            if (restErrorHandler == null) {
                throw _ex;
            }
            restErrorHandler.onRestClientExceptionThrown(_ex);
        }
        return _result;
    }

    @Override
    public Response getAlarmFlag() {
        Response _result = null;
        String _url = rootUrl + "/me/alarmflag/";
        HttpEntity<?> _headers = null;
        try {
            ResponseEntity<Response> _responseEntity = restTemplate.exchange(_url, HttpMethod.GET, _headers, Response.class);
            _result = _responseEntity.getBody();
        } catch (RestClientException _ex) {
            if (restErrorHandler == null) {
                throw _ex;
            }
            restErrorHandler.onRestClientExceptionThrown(_ex);
        }
        return _result;
    }

    @Override
    public void logout(String deviceToken, String deviceVersion, String deviceType, String ln) {
        // URI-template variables are keyed by placeholder name; e.g. logout("t1", "9", "android",
        // "ko") expands to /auth/logout/?devicetoken=t1&deviceversion=9&devicetype=android&ln=ko.
        Map _urlVariables = new HashMap();
        String _url = rootUrl + "/auth/logout/?devicetoken={deviceToken}" +
                "&deviceversion={deviceVersion}&devicetype={deviceType}&ln={ln}";
        _urlVariables.put("deviceToken", deviceToken);
        _urlVariables.put("deviceVersion", deviceVersion);
        _urlVariables.put("deviceType", deviceType);
        _urlVariables.put("ln", ln);
        HttpEntity<?> _headers = null;
        try {
            // A null response type means the body, if any, is not converted and nothing is
            // returned.
            restTemplate.exchange(_url, HttpMethod.GET, _headers, null, _urlVariables);
        } catch (RestClientException _ex) {
            if (restErrorHandler == null) {
                throw _ex;
            }
            restErrorHandler.onRestClientExceptionThrown(_ex);
        }
    }

    @Override
    public Response checkEmailVerified() {
        Response _result = null;
        String _url = rootUrl + "/me/checkemailverified/";
        HttpEntity<?> _headers = null;
        try {
            ResponseEntity<Response> _responseEntity = restTemplate.exchange(_url, HttpMethod.GET, _headers, Response.class);
            _result = _responseEntity.getBody();
        } catch (RestClientException _ex) {
            if (restErrorHandler == null) {
                throw _ex;
            }
            restErrorHandler.onRestClientExceptionThrown(_ex);
        }
        return _result;
    }

    @Override
    public Response unlinkFacebook() {
        Response _result = null;
        String _url = rootUrl + "/auth/unlinkfacebook/";
        HttpEntity<?> _headers = null;
        try {
            ResponseEntity<Response> _responseEntity = restTemplate.exchange(_url, HttpMethod.GET, _headers, Response.class);
            _result = _responseEntity.getBody();
        } catch (RestClientException _ex) {
            if (restErrorHandler == null) {
                throw _ex;
            }
            restErrorHandler.onRestClientExceptionThrown(_ex);
        }
        return _result;
    }

    @Override
    public void getResetPassword(String email) {
        Map _urlVariables = new HashMap();
        String _url = rootUrl + "/auth/resetpassword/?email={email}";
        // The key must match the {email} placeholder exactly. A missing key makes URL expansion
        // fail with an IllegalArgumentException, which is not a RestClientException, so the error
        // handler never sees it.
        _urlVariables.put("email", email);
        HttpEntity<?> _headers = null;
        try {
            restTemplate.exchange(_url, HttpMethod.GET, _headers, null, _urlVariables);
        } catch (RestClientException _ex) {
            if (restErrorHandler == null) {
                throw _ex;
            }
            restErrorHandler.onRestClientExceptionThrown(_ex);
        }
    }

    @Override
    public void getMe() {
        String _url = rootUrl + "/me/";
        HttpEntity<?> _headers = null;
        try {
            // Four-argument exchange without a variables map: the path has no placeholders, and
            // the response body is dropped because the method returns void.
            restTemplate.exchange(_url, HttpMethod.GET, _headers, null);
        } catch (RestClientException _ex) {
            if (restErrorHandler == null) {
                throw _ex;
            }
            restErrorHandler.onRestClientExceptionThrown(_ex);
        }
    }

    @Override
    public void checkNickname(String nickname) {
        // As with checkEmail, the server's answer is carried only by success or failure, since no
        // body is read; an error status surfaces as a RestClientException from the template's
        // default error handling.
        Map _urlVariables = new HashMap();
        String _url = rootUrl + "/auth/checknickname/?nickname={nickname}";
        _urlVariables.put("nickname", nickname);
        HttpEntity<?> _headers = null;
        try {
            restTemplate.exchange(_url, HttpMethod.GET, _headers, null, _urlVariables);
        } catch (RestClientException _ex) {
            if (restErrorHandler == null) {
                throw _ex;
            }
            restErrorHandler.onRestClientExceptionThrown(_ex);
        }
    }

    @Override
    public void checkEmail(String email) {
        Map _urlVariables = new HashMap();
        String _url = rootUrl + "/auth/checkemail/?email={email}";
        _urlVariables.put("email", email);
        HttpEntity<?> _headers = null;
        try {
            restTemplate.exchange(_url, HttpMethod.GET, _headers, null, _urlVariables);
        } catch (RestClientException _ex) {
            if (restErrorHandler == null) {
                throw _ex;
            }
            restErrorHandler.onRestClientExceptionThrown(_ex);
        }
    }

    @Override
    public Response unlinkWeibo() {
        Response _result = null;
        String _url = rootUrl + "/auth/unlinkweibo/";
        HttpEntity<?> _headers = null;
        try {
            ResponseEntity<Response> _responseEntity = restTemplate.exchange(_url, HttpMethod.GET, _headers, Response.class);
            _result = _responseEntity.getBody();
        } catch (RestClientException _ex) {
            if (restErrorHandler == null) {
                throw _ex;
            }
            restErrorHandler.onRestClientExceptionThrown(_ex);
        }
        return _result;
    }

    @Override
    public Response updateProfile(MultiValueMap<String, Object> params) {
        Response _result = null;
        String _url = rootUrl + "/me/set/";
        // The parameter map is wrapped as the request body. A converter able to write a
        // MultiValueMap, such as the form converter added here, encodes it and sets its content
        // type.
        HttpEntity<?> _headers = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            ResponseEntity<Response> _responseEntity = restTemplate.exchange(_url, HttpMethod.POST, _headers, Response.class);
            _result = _responseEntity.getBody();
        } catch (RestClientException _ex) {
            if (restErrorHandler == null) {
                throw _ex;
            }
            restErrorHandler.onRestClientExceptionThrown(_ex);
        }
        return _result;
    }

    @Override
    public Response updateCoverPhoto(MultiValueMap<String, Object> params) {
        Response _result = null;
        String _url = rootUrl + "/me/setcoverphoto/";
        HttpEntity<?> _headers = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            ResponseEntity<Response> _responseEntity = restTemplate.exchange(_url, HttpMethod.POST, _headers, Response.class);
            _result = _responseEntity.getBody();
        } catch (RestClientException _ex) {
            if (restErrorHandler == null) {
                throw _ex;
            }
            restErrorHandler.onRestClientExceptionThrown(_ex);
        }
        return _result;
    }

    @Override
    public Response postUpdateDeviceInfo(MultiValueMap<String, Object> params) {
        Response _result = null;
        String _url = rootUrl + "/auth/device/";
        // Device details travel as form fields in the body rather than as URL variables.
        HttpEntity<?> _headers = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            ResponseEntity<Response> _responseEntity = restTemplate.exchange(_url, HttpMethod.POST, _headers, Response.class);
            _result = _responseEntity.getBody();
        } catch (RestClientException _ex) {
            if (restErrorHandler == null) {
                throw _ex;
            }
            restErrorHandler.onRestClientExceptionThrown(_ex);
        }
        return _result;
    }


    /**
     * Same path as getAlarmFlag, but POST with a body, so the server tells the two apart by HTTP
     * method.
     */
    @Override
    public Response postAlarmFlag(MultiValueMap<String, Object> params) {
        Response _result = null;
        String _url = rootUrl + "/me/alarmflag/";
        HttpEntity<?> _headers = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            ResponseEntity<Response> _responseEntity = restTemplate.exchange(_url, HttpMethod.POST, _headers, Response.class);
            _result = _responseEntity.getBody();
        } catch (RestClientException _ex) {
            if (restErrorHandler == null) {
                throw _ex;
            }
            restErrorHandler.onRestClientExceptionThrown(_ex);
        }
        return _result;
    }

}
