package org.springframework.http.client;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.CentralRepository_;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.support.HttpRequestWrapper;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Paging of the list screens, which ask for the same URL again to get the next page. A list reply
 * carries "next" (the cursor of the following page; empty or absent on the last page). The cursor
 * is kept in CentralRepository under the request URL (the URL without the cursor) and as the current
 * next request key; when the same URL is requested again, "next=<cursor>" is added to its query.
 * Replies without "next" (an item, a like, ...) leave the keys as they are, so the current key still
 * names the list's cursor, unless the URL was being paged: then its last page has come.
 */
public class NextRequestKeyInterceptor implements ClientHttpRequestInterceptor {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        if (request.getMethod() != HttpMethod.GET) {
            return execution.execute(request, body);
        }

        CentralRepository repo = CentralRepository_.getInstance_(CentralRepository.rootFragmentActivity);
        String requestUrl = request.getURI().toString();
        String nextRequestKey = repo.getNextRequestKey(requestUrl);

        HttpRequest sentRequest = request;
        if (!TextUtils.isEmpty(nextRequestKey)) {
            final URI uri = URI.create(requestUrl + (request.getURI().getRawQuery() == null ? "?" : "&")
                    + "next=" + URLEncoder.encode(nextRequestKey, "UTF-8"));
            sentRequest = new HttpRequestWrapper(request) {
                @Override
                public URI getURI() {
                    return uri;
                }
            };
        }

        ClientHttpResponse response = new BufferingClientHttpResponseWrapper(execution.execute(sentRequest, body));

        // AuthenticateInterceptor recorded the URL as sent; the screens know the list by its URL
        // without the cursor (IdolMediaDetailActivity.requestDummy stores a key under it).
        repo.setCurrentRequestUrl(requestUrl);

        if (response.getStatusCode().series() == HttpStatus.Series.SUCCESSFUL) {
            keepNextRequestKey(repo, requestUrl, response);
        }

        return response;
    }

    private void keepNextRequestKey(CentralRepository repo, String requestUrl, ClientHttpResponse response) throws IOException {
        MediaType contentType = response.getHeaders().getContentType();
        if (contentType != null && !contentType.getSubtype().endsWith("json")) {
            return;
        }
        Charset charset = contentType != null && contentType.getCharSet() != null ? contentType.getCharSet() : UTF_8;

        JsonElement reply;
        try {
            reply = new JsonParser().parse(new InputStreamReader(response.getBody(), charset));
        } catch (JsonParseException e) {
            return;
        }
        if (!reply.isJsonObject()) {
            return;
        }

        if (reply.getAsJsonObject().has("next")) {
            JsonElement next = reply.getAsJsonObject().get("next");
            String key = next.isJsonNull() || next.getAsString().length() == 0 ? null : next.getAsString();
            repo.setNextRequestKey(requestUrl, key);
            repo.setCurrentNextRequestKey(key);
        } else if (repo.isExistNextRequestKey(requestUrl)) {
            repo.setNextRequestKey(requestUrl, null);
            repo.setCurrentNextRequestKey(null);
        }
    }
}
