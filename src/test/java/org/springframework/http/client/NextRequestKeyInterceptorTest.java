/*
 * Checks the round trip of the paging cursor. It uses a local RestTestServer, a fresh
 * CentralRepository and an IdolRestClient_ aimed at that server. Each test calls getGroupItems or
 * getItem, then reads the query strings the server recorded and the cursors the repository holds.
 * The handler on /kactor/items/ hands out two cursors per group and then none, so the tests can
 * reach the end of a list.
 */
package org.springframework.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.RestTestServer;
import kr.cysavik.photoping.android.module.idol.IdolRestClient_;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Paging: the cursor "next" of a list reply is kept per request URL and sent again as "next=" when
 * the same URL is asked for again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NextRequestKeyInterceptorTest {

    private RestTestServer server;
    private CentralRepository repo;
    private IdolRestClient_ idolRestClient;

    /** Cursors the server hands out per group: "g7p1", "g7p2", ...; none after page 2. */
    private final Map<String, Integer> pages = new HashMap<String, Integer>();

    @Before
    public void setUp() throws Exception {
        // First requests are expected to carry no next=, which needs a repository with no cursors
        // left from other tests.
        repo = RestTestServer.freshRepository();
        server = new RestTestServer();
        server.on("/kactor/items/", new RestTestServer.Reply() {
            @Override
            public void reply(HttpExchange exchange, RestTestServer.Seen request) throws IOException {
                // A request without groupid, such as getItem, gets one item and no next field.
                if (request.query == null || !request.query.startsWith("groupid=")) {
                    RestTestServer.send(exchange, 200, "{\"item\":{}}");
                    return;
                }
                // The group is the text between groupid= and the first &, so "groupid=7&count=50"
                // gives "7".
                String group = request.query.substring("groupid=".length(), request.query.indexOf('&'));
                // A next= request continues from the group's last page. pages.get gives null for a
                // group never seen, which the last test avoids by setting that group's page first.
                int page = request.query.contains("&next=") ? pages.get(group) + 1 : 1;
                pages.put(group, page);
                // Pages 1 and 2 give cursors such as "g7p1" and "g7p2"; page 3 and later give
                // none.
                RestTestServer.send(exchange, 200, page < 3
                        ? "{\"items\":[],\"next\":\"g" + group + "p" + page + "\"}"
                        : "{\"items\":[]}");
            }
        });
        idolRestClient = server.point(new IdolRestClient_());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCursorIsKeptPerUrlAndSentAgain() {
        String url7 = server.rootUrl() + "/items/?groupid=7&count=50";

        idolRestClient.getGroupItems(7, 50);
        assertEquals("groupid=7&count=50", server.requests.get(0).query);
        // The cursor is filed under the full URL without next=, and it also becomes the current
        // cursor.
        assertEquals("g7p1", repo.getNextRequestKey(url7));
        assertEquals("g7p1", repo.getCurrentNextRequestKey());

        idolRestClient.getGroupItems(7, 50);
        // The stored cursor is appended to the same URL as &next=.
        assertEquals("groupid=7&count=50&next=g7p1", server.requests.get(1).query);
        assertEquals("g7p2", repo.getNextRequestKey(url7));
        // the screens know the list by its URL without the cursor
        assertEquals(url7, repo.getCurrentRequestUrl());

        // another URL has its own cursor
        idolRestClient.getGroupItems(8, 50);
        assertEquals("groupid=8&count=50", server.requests.get(2).query);
        // Group 8's request started without a cursor and left group 7's cursor alone.
        assertEquals("g7p2", repo.getNextRequestKey(url7));
    }

    @Test
    public void aReplyWithoutCursorKeepsTheListsCursor() throws Exception {
        idolRestClient.getGroupItems(7, 50);

        server.point(new IdolMediaRestClient_()).getItem(3);

        // The item reply had no next field, yet the list's cursor is still the current one.
        assertEquals("g7p1", repo.getCurrentNextRequestKey());
    }

    @Test
    public void afterTheLastPageTheListStartsAgain() {
        String url7 = server.rootUrl() + "/items/?groupid=7&count=50";

        idolRestClient.getGroupItems(7, 50);
        idolRestClient.getGroupItems(7, 50);
        idolRestClient.getGroupItems(7, 50);
        // The third page answers without a cursor. This clears both the URL's cursor and the
        // current one, unlike the item reply in the test above.
        assertEquals("groupid=7&count=50&next=g7p2", server.requests.get(2).query);
        assertNull(repo.getNextRequestKey(url7));
        assertNull(repo.getCurrentNextRequestKey());

        idolRestClient.getGroupItems(7, 50);
        // With no cursor stored, the fourth request starts the list again from page 1.
        assertEquals("groupid=7&count=50", server.requests.get(3).query);
    }

    @Test
    public void aKeyStoredByAScreenIsSent() {
        // IdolMediaDetailActivity.requestDummy hands the list's cursor over this way
        repo.setNextRequestKey(server.rootUrl() + "/items/?groupid=9&count=50", "g9p4");
        // Sets page 4 for group 9, so the server can answer the next= request, as page 5 with no
        // cursor.
        pages.put("9", 4);

        idolRestClient.getGroupItems(9, 50);

        assertEquals("groupid=9&count=50&next=g9p4", server.requests.get(0).query);
    }
}
