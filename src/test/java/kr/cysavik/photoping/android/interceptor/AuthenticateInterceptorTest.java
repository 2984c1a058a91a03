/*
 * Runs one login and two idol-group requests against a local HTTP server, and checks that the
 * session id in the login reply's Set-Cookie header is stored in the repository. It then checks
 * that this id is put on a later request made by a client other than the one that logged in. setUp
 * registers the two routes the clients call, and tearDown stops the server after each test. The
 * three requests must happen in the order shown, because the recorded requests are read back by
 * position.
 */
package kr.cysavik.photoping.android.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.RestTestServer;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.account.HttpsAccountRestClient_;
import kr.cysavik.photoping.android.module.idol.IdolRestClient_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** The session: kept from a login reply's Set-Cookie, sent as the Cookie of later requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthenticateInterceptorTest {

    private RestTestServer server;
    private CentralRepository repo;

    @Before
    public void setUp() throws IOException {
        // The repository made here is the one the test later asks for the session id, so it exists
        // before any client is used.
        repo = RestTestServer.freshRepository();
        server = new RestTestServer();
        server.on("/kactor/auth/login/", new RestTestServer.Reply() {
            @Override
            public void reply(HttpExchange exchange, RestTestServer.Seen request) throws IOException {
                // The header carries a Path attribute, yet the later request is expected to send
                // back only "sessionid=tok123", so only the name and value travel on.
                exchange.getResponseHeaders().add("Set-Cookie", "sessionid=tok123; Path=/");
                RestTestServer.send(exchange, 200, "{\"account\":{\"nickname\":\"kim\"}}");
            }
        });
        server.on("/kactor/idolgroups/", new RestTestServer.Reply() {
            @Override
            public void reply(HttpExchange exchange, RestTestServer.Seen request) throws IOException {
                RestTestServer.send(exchange, 200, "{\"idolGroup\":{}}");
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSessionOfALoginReplyIsKeptAndSentAsTheCookie() throws Exception {
        // The idol client is created once and reused after the login, which goes through a
        // separate account client, so the cookie on its second call does not come from any reply
        // the idol client itself received.
        IdolRestClient_ idolRestClient = server.point(new IdolRestClient_());
        idolRestClient.getIdolGroup(3);
        // Requests are recorded in arrival order: index 0 is this idol request, 1 the login and 2
        // the idol request after it. Before any login no Cookie header is sent.
        assertNull(server.requests.get(0).cookie);

        MultiValueMap<String, Object> login = new LinkedMultiValueMap<String, Object>();
        login.add("email", "kim@mail.example");
        login.add("password", "secret1");
        Response response = server.point(new HttpsAccountRestClient_()).loginViaEmail(login);

        RestTestServer.Seen loginRequest = server.requests.get(1);
        assertTrue(loginRequest.contentType.startsWith("application/x-www-form-urlencoded"));
        // The form is URL-encoded, so the '@' of the email arrives as %40, and the pairs keep the
        // order they were added in.
        assertEquals("email=kim%40mail.example&password=secret1", loginRequest.body);
        assertEquals("kim", response.getAccount().getNickname());
        assertEquals("tok123", repo.getSessionId());
        assertEquals("kim", CentralRepository.account.getNickname());

        idolRestClient.getIdolGroup(3);
        assertEquals("sessionid=tok123", server.requests.get(2).cookie);
    }
}
