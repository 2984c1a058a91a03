package kr.cysavik.photoping.android.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.Charset;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.RestTestServer;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Error;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/** The error body {"error":{"code":N,"message":"..."}} and how the common handler shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonRestErrorHandlerTest {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private RestTestServer server;
    private CentralRepository repo;

    @Before
    public void setUp() throws IOException {
        repo = RestTestServer.freshRepository();
        server = new RestTestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getErrorReadsTheErrorOfTheBody() {
        String body = "{\"error\":{\"code\":11,\"message\":\"The email is already taken.\"}}";
        Error error = CommonRestErrorHandler.getError(
                new HttpClientErrorException(HttpStatus.BAD_REQUEST, "Bad Request", body.getBytes(UTF_8), UTF_8));

        assertEquals(11, error.getCode());
        assertEquals("The email is already taken.", error.getMessage());
    }

    @Test
    public void getErrorIsNullWithoutAnErrorBody() {
        assertNull(CommonRestErrorHandler.getError(
                new HttpClientErrorException(HttpStatus.BAD_GATEWAY, "Bad Gateway", "<html></html>".getBytes(UTF_8), UTF_8)));
        assertNull(CommonRestErrorHandler.getError(
                new HttpClientErrorException(HttpStatus.NOT_FOUND, "Not Found", "{}".getBytes(UTF_8), UTF_8)));
    }

    @Test
    public void oneHandlerPerContext() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(CommonRestErrorHandler.getInstance(app), CommonRestErrorHandler_.getInstance(app));
    }

    @Test
    public void aFailedCallReturnsNullAndToastsTheServersMessage() throws Exception {
        server.on("/kactor/items/", new RestTestServer.Reply() {
            @Override
            public void reply(HttpExchange exchange, RestTestServer.Seen request) throws IOException {
                RestTestServer.send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"The item was deleted.\"}}");
            }
        });
        IdolMediaRestClient_ client = server.point(new IdolMediaRestClient_());
        client.setRestErrorHandler(CommonRestErrorHandler.getInstance(RuntimeEnvironment.getApplication()));

        assertNull(client.getItem(5));

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The item was deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownSessionSignsTheDeviceOut() throws Exception {
        repo.setAccount(new Account());
        repo.setSessionId("stale");
        server.on("/kactor/items/", new RestTestServer.Reply() {
            @Override
            public void reply(HttpExchange exchange, RestTestServer.Seen request) throws IOException {
                RestTestServer.send(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Please log in again.\"}}");
            }
        });
        IdolMediaRestClient_ client = server.point(new IdolMediaRestClient_());
        client.setRestErrorHandler(CommonRestErrorHandler.getInstance(RuntimeEnvironment.getApplication()));

        assertNull(client.postLike(5));

        assertEquals("sessionid=stale", server.requests.get(0).cookie);
        assertFalse(repo.isLoggedIn());
        assertNull(repo.getSessionId());
    }
}
