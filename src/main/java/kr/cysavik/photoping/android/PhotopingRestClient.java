/*
 * Declares this app's REST calls under one root URL, using Gson for JSON bodies and a form
 * converter. PhotopingRestClient_ implements each call.
 */
package kr.cysavik.photoping.android;

import kr.cysavik.photoping.android.model.Resource;
import kr.cysavik.photoping.android.model.Response;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

@Rest(rootUrl = "http://www.service.example/app", converters = { GsonHttpMessageConverter.class, FormHttpMessageConverter.class })
public interface PhotopingRestClient {
	
	// Replaces the root that every path below is joined to.
	void setRootUrl(String rootUrl);

	@Get("/test/hello")
	Response hello();
	
	// Accepts any media type and returns the raw body as a string.
	@Get("/update/check/")
	@Accept("*/*")
	String updateCheck();

	// Posts a Resource and returns the reply as a string.
	@Post("/photo/uploadadmin/")
	@Accept("application/x-www-form-urlencoded")
	String file(Resource resource);
}
