/*
 * Implements the account interface by sending each call as a blocking POST through one
 * RestTemplate built in the constructor. Every method follows the same steps: wrap the form map in
 * an HttpEntity, exchange it against the root URL plus the method's fixed path, and return the
 * decoded body as a Response or an Account. All calls share the template, its converters and
 * interceptor, and the error handler, so setRestErrorHandler affects each later call. A
 * RestClientException either goes to that handler, after which the method returns null, or is
 * rethrown when no handler is set.
 */
package kr.cysavik.photoping.android.module.account;

import java.util.ArrayList;

import kr.cysavik.photoping.android.interceptor.AuthenticateInterceptor;
import kr.cysavik.photoping.android.model.Account;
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

/**
 * Join, login, link and password calls over https. Each call blocks, so callers run it in the
 * background; with an error handler set, a failed call returns null instead of throwing.
 */
public final class HttpsAccountRestClient_
    implements HttpsAccountRestClient
{

    /**
     * Base of every request URL. Each method appends its path with concat, and the paths start
     * with a slash, so a trailing slash here would produce a double slash.
     */
    private String rootUrl;
    /**
     * Shared by all calls. It is configured once in the constructor and never replaced.
     */
    private RestTemplate restTemplate;
    /**
     * Stays null until setRestErrorHandler is called. While it is null, failures are rethrown to
     * the caller.
     */
    private RestErrorHandler restErrorHandler;

    public HttpsAccountRestClient_() {
        rootUrl = "https://www.app-host.example/kactor";
        restTemplate = new RestTemplate();
        // Both converters are appended after any the template already holds. RestTemplate uses the
        // first converter in its list that can handle a type, so list order decides which one
        // reads or writes a body.
        restTemplate.getMessageConverters().add(new ExtendedFormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ExtendedGsonHttpMessageConverter());
        // Replaces the interceptor list with a fresh one, so AuthenticateInterceptor ends up as
        // the only interceptor and runs on every request this template sends.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new AuthenticateInterceptor());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        // Read only inside the catch blocks, so the handler in place when a call fails decides how
        // that failure is handled.
        this.restErrorHandler = restErrorHandler;
    }

    /**
     * Example: the form map becomes the body of a POST to rootUrl plus /auth/join/. A 4xx or 5xx
     * reply makes the template throw a RestClientException subclass, which lands in the catch
     * below.
     */
    @Override
    public Response createViaEmail(MultiValueMap<String, Object> params) {
        // Stays null unless the exchange succeeds. This null is what the caller gets after a
        // handled failure.
        Response result = null;
        // No headers are set here; the content type comes from whichever converter writes the map.
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            // exchange blocks until the reply is read, so this must not run on the UI thread.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/auth/join/"), HttpMethod.POST, requestEntity, Response.class);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            // With a handler, the exception is consumed and the method falls through to return
            // null. Without one, the same exception is rethrown unchanged.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    @Override
    public Response createViaFacebook(MultiValueMap<String, Object> params) {
        Response result = null;
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            // Same steps as createViaEmail; only the path differs.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/auth/join/facebook/"), HttpMethod.POST, requestEntity, Response.class);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    @Override
    public Response createViaTwitter(MultiValueMap<String, Object> params) {
        Response result = null;
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/auth/join/twitter/"), HttpMethod.POST, requestEntity, Response.class);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    @Override
    public Response createViaWeibo(MultiValueMap<String, Object> params) {
        Response result = null;
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            // Only the path differs from the other join calls. The reply is decoded into the same
            // Response type.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/auth/join/weibo/"), HttpMethod.POST, requestEntity, Response.class);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    @Override
    public Response loginViaEmail(MultiValueMap<String, Object> params) {
        Response result = null;
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            // Login uses the same request shape as join. Only the path prefix changes from
            // /auth/join/ to /auth/login/.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/auth/login/"), HttpMethod.POST, requestEntity, Response.class);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    @Override
    public Response loginViaFacebook(MultiValueMap<String, Object> params) {
        Response result = null;
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/auth/login/facebook/"), HttpMethod.POST, requestEntity, Response.class);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    @Override
    public Response loginViaTwitter(MultiValueMap<String, Object> params) {
        Response result = null;
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/auth/login/twitter/"), HttpMethod.POST, requestEntity, Response.class);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    @Override
    public Response loginViaWeibo(MultiValueMap<String, Object> params) {
        Response result = null;
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            // The body is handed on as is; building the form fields is left to the caller.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/auth/login/weibo/"), HttpMethod.POST, requestEntity, Response.class);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    /**
     * Unlike join and login, the body is decoded straight into an Account. A failure absorbed by
     * the error handler therefore returns a null Account.
     */
    @Override
    public Account linkFacebook(MultiValueMap<String, Object> params) {
        Account result = null;
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            ResponseEntity<Account> responseEntity = restTemplate.exchange(rootUrl.concat("/auth/link/facebook/"), HttpMethod.POST, requestEntity, Account.class);
            // getBody() is null when a successful reply has no body, so null does not always mean
            // failure.
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    @Override
    public Account linkTwitter(MultiValueMap<String, Object> params) {
        Account result = null;
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            ResponseEntity<Account> responseEntity = restTemplate.exchange(rootUrl.concat("/auth/link/twitter/"), HttpMethod.POST, requestEntity, Account.class);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    @Override
    public Account linkWeibo(MultiValueMap<String, Object> params) {
        Account result = null;
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            // Same steps as linkFacebook against the weibo link path.
            ResponseEntity<Account> responseEntity = restTemplate.exchange(rootUrl.concat("/auth/link/weibo/"), HttpMethod.POST, requestEntity, Account.class);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

    @Override
    public Response postSetPassword(MultiValueMap<String, Object> params) {
        Response result = null;
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(params);
        try {
            // Same steps against /me/password/; the reply is decoded as a Response.
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat("/me/password/"), HttpMethod.POST, requestEntity, Response.class);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
    }

}
