package org.springframework.http.client;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Form converter of the app's request bodies (QueryStringBuilder.buildMultiValueMap). Every value
 * that is not a file goes as text, so numbers and booleans of the DTOs are sent too. A body with a
 * file (a FileSystemResource photo or gif) is multipart/form-data with the file as a file part;
 * any other body is application/x-www-form-urlencoded. Text is UTF-8 in both.
 */
public class ExtendedFormHttpMessageConverter extends FormHttpMessageConverter {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public ExtendedFormHttpMessageConverter() {
        // the base class writes text parts in ISO-8859-1
        StringHttpMessageConverter stringConverter = new StringHttpMessageConverter(UTF_8);
        stringConverter.setWriteAcceptCharset(false);

        List<HttpMessageConverter<?>> partConverters = new ArrayList<HttpMessageConverter<?>>();
        partConverters.add(new ByteArrayHttpMessageConverter());
        partConverters.add(stringConverter);
        partConverters.add(new ResourceHttpMessageConverter());
        setPartConverters(partConverters);
        setCharset(UTF_8);
    }

    @Override
    public void write(MultiValueMap<String, ?> map, MediaType contentType, HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();

        for (Map.Entry<String, ? extends List<?>> entry : map.entrySet()) {
            for (Object value : entry.getValue()) {
                if (value == null || value instanceof Resource || value instanceof byte[]) {
                    parts.add(entry.getKey(), value);
                } else {
                    parts.add(entry.getKey(), String.valueOf(value));
                }
            }
        }

        super.write(parts, contentType, outputMessage);
    }
}
