/*
 * Turns an object's non-null fields into a multi-value map keyed by lowercased field name, for use
 * as request parameters.
 */
package kr.cysavik.photoping.android.util;

import java.lang.reflect.Field;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.ReflectionUtils;

public class QueryStringBuilder {

    public static <T> MultiValueMap<String, Object> buildMultiValueMap(T dto) {
        MultiValueMap<String, Object> parameters = new LinkedMultiValueMap<String, Object>();

        Class<?> clazz = dto.getClass();
        // Only fields declared on the runtime class are read: superclass fields are skipped and
        // static fields are included.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            Object value = ReflectionUtils.getField(field, dto);
            if (value != null) {
                String fieldName = field.getName();
                // A field named userId becomes key userid. Two fields that differ only by case end
                // up as two values under one key.
                parameters.add(fieldName.toLowerCase(), value);
            }
        }

        return parameters;
    }
}
