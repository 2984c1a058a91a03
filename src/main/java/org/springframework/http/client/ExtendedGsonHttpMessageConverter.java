package org.springframework.http.client;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Response;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Gson converter of every app client. Dates travel as "yyyy-MM-dd HH:mm:ss" in GMT (the pattern of
 * R.string.time_format). After reading a reply it keeps what every reply carries for the app: the
 * signed-in account, and the server's maintenance and alert messages. JSON in any charset is read
 * (the base class decodes with the charset of the Content-Type, UTF-8 when there is none).
 */
public class ExtendedGsonHttpMessageConverter extends GsonHttpMessageConverter {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public ExtendedGsonHttpMessageConverter() {
        super(new GsonBuilder().registerTypeAdapter(Date.class, new GmtDateAdapter()).create());
    }

    @Override
    protected Object readInternal(Class<?> clazz, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException {
        Object result = super.readInternal(clazz, inputMessage);

        if (result instanceof Response) {
            Response response = (Response) result;
            repository().setAccount(response.getAccount());
            CentralRepository.maintenance = response.getMaintenance();
            CentralRepository.alert = response.getAlert();
        } else if (result instanceof Account) {
            // the link replies are the account itself
            repository().setAccount((Account) result);
        }

        return result;
    }

    private static CentralRepository repository() {
        return CentralRepository_.getInstance_(CentralRepository.rootFragmentActivity);
    }

    /**
     * SimpleDateFormat is not thread-safe and the clients run on several background threads.
     */
    static class GmtDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        private final DateFormat format;

        GmtDateAdapter() {
            format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        @Override
        public synchronized JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(format.format(src));
        }

        @Override
        public synchronized Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                return format.parse(json.getAsString());
            } catch (ParseException e) {
                throw new JsonParseException(e);
            }
        }
    }
}
