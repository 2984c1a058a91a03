/*
 * Prepares each outgoing Spring REST request and reads the session from its reply, using the
 * shared repository as the only state between calls. Before the call it records the request's
 * method and URL, sets the JSON Accept, language and user-agent headers, and adds the stored
 * session cookie. After the call it copies any sessionid from the Set-Cookie headers into the
 * repository, so the next request sends it.
 */
package kr.cysavik.photoping.android.interceptor;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class AuthenticateInterceptor implements ClientHttpRequestInterceptor {

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] data, ClientHttpRequestExecution execution) throws IOException {

		CentralRepository repo = CentralRepository_.getInstance_(CentralRepository.rootFragmentActivity);

		repo.setCurrentRequestHttpMethod(request.getMethod());
		repo.setCurrentRequestUrl(request.getURI().toString());

		request.getHeaders().setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		request.getHeaders().setAcceptLanguage(CentralRepository.displayLanguage);
		request.getHeaders().setUserAgent(PhotopingUtil.getUserAgent());

		// Both checks are needed: a stored session id alone adds no cookie unless the repository
		// also reports a login.
		if (isFullyLoggedIn(repo)) {
			request.getHeaders().add("Cookie", String.format("sessionid=%s", repo.getSessionId()));
		}

		// keep the session cookie out of the log
		HttpHeaders loggedHeaders = new HttpHeaders();
		// The log gets a copy of the headers, so removing the cookie here leaves the real request
		// unchanged.
		loggedHeaders.putAll(request.getHeaders());
		loggedHeaders.remove("Cookie");
		GZLog.d("Request Headers ToString : %s", loggedHeaders.toString());

		ClientHttpResponse response = execution.execute(request, data);

		// login, join and link replies carry "Set-Cookie: sessionid=<token>; Path=/"
		List<String> cookies = response.getHeaders().get("Set-Cookie");
		if (cookies != null) {
			for (String cookie : cookies) {
				if (cookie.trim().startsWith("sessionid=")) {
					// Example: "sessionid=abc123; Path=/" yields "abc123". If several sessionid
					// cookies arrive, the last one wins.
					repo.setSessionId(cookie.trim().substring("sessionid=".length()).split(";")[0]);
				}
			}
		}

		return response;
	}

	private boolean isFullyLoggedIn(CentralRepository repo) {
		return repo.isLoggedIn() && repo.getSessionId() != null;
	}

}
