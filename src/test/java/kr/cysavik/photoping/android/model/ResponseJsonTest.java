/*
 * Reads a hand-written backend reply through ExtendedGsonHttpMessageConverter, fed by an in-memory
 * HttpInputMessage, and checks the resulting Response field by field. The second test takes the
 * item out of that reply, sends it through an Android Parcel and checks that it comes back equal.
 * Both tests share the read, assertPhoto and gmt helpers.
 */
package kr.cysavik.photoping.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kr.cysavik.photoping.android.RestTestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.client.ExtendedGsonHttpMessageConverter;

/**
 * A reply as the backend sends it, read by the app's own converter into Response: the nested
 * account, items, writers and photos come out whole, and the date is read in GMT.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseJsonTest {

    /**
     * The same photo object is used for the writer and for the item, so assertPhoto checks both
     * against one set of URLs and one size.
     */
    private static final String PHOTO_JSON = "{\"url\":{"
            + "\"original\":\"http://www.service.example/files/p1.jpg\","
            + "\"small\":\"http://www.service.example/files/p1_s.jpg\","
            + "\"thumbnail\":\"http://www.service.example/files/p1_t.jpg\","
            + "\"squareOriginal\":\"http://www.service.example/files/p1_so.jpg\","
            + "\"squareThumbnail\":\"http://www.service.example/files/p1_st.jpg\"},"
            + "\"width\":800,\"height\":600}";

    /**
     * The account photo lists only an original URL, so its small URL is expected to read back as
     * null. textColor -1 and shadowColor -16777216 are the signed int forms of 0xFFFFFFFF and
     * 0xFF000000. Dates use "yyyy-MM-dd HH:mm:ss": emailVerifySentTime is compared as that string,
     * while rankDate is compared as a Date.
     */
    private static final String REPLY = "{"
            + "\"account\":{\"id\":7,\"email\":\"mina@mail.example\",\"nickname\":\"Mina\","
            + "\"emailVerified\":true,\"hasPassword\":false,\"emailVerifySentTime\":\"2015-03-02 10:20:30\","
            + "\"facebookId\":\"fb7\",\"facebookName\":\"Mina K\","
            + "\"favoriteIdolGroupIds\":[3,5],\"megaphone\":{\"red\":2},"
            + "\"photo\":{\"url\":{\"original\":\"http://www.service.example/files/a7.jpg\"},\"width\":100,\"height\":100}},"
            + "\"items\":[{\"id\":11,\"name\":\"Stage\",\"desc\":\"first stage\",\"groupId\":3,\"members\":\",1,2,\","
            + "\"resourceType\":\"photo\",\"likeCount\":4,\"commentCount\":2,\"rankHistory\":1,"
            + "\"rankDate\":\"2015-03-02 10:20:30\",\"webUrl\":\"http://www.service.example/items/11\","
            + "\"writer\":{\"id\":9,\"nickname\":\"Ji\",\"desc\":\"hi\",\"heartPoint\":12,\"staff\":true,"
            + "\"photo\":" + PHOTO_JSON + "},"
            + "\"photo\":" + PHOTO_JSON + ","
            + "\"namePlateInfo\":{\"id\":2,\"resource\":{\"url\":\"http://www.service.example/files/n2.png\",\"ratio\":0.25},"
            + "\"textColor\":-1,\"shadowColor\":-16777216},"
            + "\"tagNodes\":[{\"id\":1,\"name\":\"live\"}]}],"
            + "\"like\":{\"targetId\":11,\"status\":\"liked\"},"
            + "\"next\":\"c11\"}";

    @Before
    public void setUp() {
        // the converter hands the account to the repository, so it must exist
        RestTestServer.freshRepository();
    }

    @Test
    public void aBackendReplyReadsIntoResponseWithItsNestedObjects() throws IOException {
        Response response = read(REPLY);

        Account account = response.getAccount();
        assertEquals(7L, account.getId());
        assertEquals("mina@mail.example", account.getEmail());
        assertEquals("Mina", account.getNickname());
        assertTrue(account.isEmailVerified());
        assertFalse(account.isHasPassword());
        assertEquals("2015-03-02 10:20:30", account.getEmailVerifySentTime());
        assertEquals("Mina K", account.getFacebookName());
        // The JSON numbers 3 and 5 must come out as Long values, since a list of Integer would not
        // equal Arrays.asList(3L, 5L).
        assertEquals(Arrays.asList(3L, 5L), account.getFavoriteIdolGroupIds());
        // The megaphone value is compared with an Integer, so the map's values must be read as
        // integers rather than as doubles.
        assertEquals(Integer.valueOf(2), account.getMegaphone().get("red"));
        assertEquals("http://www.service.example/files/a7.jpg",
                account.getPhoto().getUrl(Photo.Type.PHOTO_DATA_TYPE_ORIGINAL));
        assertNull(account.getPhoto().getUrl(Photo.Type.PHOTO_DATA_TYPE_SMALL));

        assertEquals(1, response.getItems().size());
        Item item = response.getItems().get(0);
        assertEquals(11L, item.getId());
        assertEquals("Stage", item.getName());
        assertEquals(3L, item.getGroupId());
        // members is expected as the raw comma-wrapped string, with no splitting.
        assertEquals(",1,2,", item.getMembers());
        assertEquals(4, item.getLikeCount());
        assertEquals(2, item.getCommentCount());
        // gmt builds the expected instant, so the two dates are equal only if "10:20:30" was read
        // as GMT, whatever the JVM's default zone.
        assertEquals(gmt(2015, Calendar.MARCH, 2, 10, 20, 30), item.getRankDate());
        assertEquals("live", item.getTagNodes().get(0).getName());
        assertEquals(2L, item.getNamePlateInfo().getId());
        // In Java the literal 0xFFFFFFFF is the int -1, so this matches the textColor -1 from the
        // JSON.
        assertEquals(0xFFFFFFFF, item.getNamePlateInfo().getTextColor());
        assertEquals(0xFF000000, item.getNamePlateInfo().getShadowColor());
        assertEquals("http://www.service.example/files/n2.png", item.getNamePlateInfo().getResource().getUrl());

        User writer = item.getWriter();
        assertEquals(9L, writer.getId());
        assertEquals("Ji", writer.getNickname());
        assertEquals(12, writer.getHeartPoint());
        assertTrue(writer.isStaff());
        assertPhoto(writer.getPhoto());

        assertPhoto(item.getPhoto());

        assertEquals(11L, response.getLike().getTargetId());
        // The status string "liked" is what has to make isLiked true.
        assertTrue(response.getLike().isLiked());
        assertEquals("c11", response.getNext());
        // The reply has no "error" key, so that field stays null.
        assertNull(response.getError());
    }

    @Test
    public void anItemFromTheReplySurvivesAParcel() throws IOException {
        Item item = read(REPLY).getItems().get(0);

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // After writing, the parcel's position sits at the end of the data. It is reset to 0 so
        // that createFromParcel reads the item from its start.
        parcel.setDataPosition(0);
        Item copy = Item.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the copy has been read out of it.
        parcel.recycle();

        assertEquals(item, copy);
        // Besides equals, the copy's photo and rank date are checked directly, so a loss in either
        // shows up even if equals does not compare them.
        assertPhoto(copy.getPhoto());
        assertEquals(gmt(2015, Calendar.MARCH, 2, 10, 20, 30), copy.getRankDate());
    }

    private static void assertPhoto(Photo photo) {
        assertEquals("http://www.service.example/files/p1.jpg", photo.getUrl(Photo.Type.PHOTO_DATA_TYPE_ORIGINAL));
        assertEquals("http://www.service.example/files/p1_s.jpg", photo.getUrl(Photo.Type.PHOTO_DATA_TYPE_SMALL));
        assertEquals("http://www.service.example/files/p1_t.jpg", photo.getUrl(Photo.Type.PHOTO_DATA_TYPE_THUMBNAIL));
        assertEquals("http://www.service.example/files/p1_so.jpg", photo.getUrl(Photo.Type.PHOTO_DATA_TYPE_SQUARE_ORIGINAL));
        assertEquals("http://www.service.example/files/p1_st.jpg", photo.getUrl(Photo.Type.PHOTO_DATA_TYPE_SQUARE_THUMNAIL));
        assertEquals(800, photo.getWidth());
        assertEquals(600, photo.getHeight());
        // The ratio is expected to be height over width, 600 / 800 = 0.75; the 1e-9 tolerance
        // absorbs floating-point rounding.
        assertEquals(0.75, photo.getRatio(), 1e-9);
    }

    private static Response read(String json) throws IOException {
        // The JSON is encoded as UTF-8 bytes and announced as application/json, the form in which
        // the converter reads a reply.
        final byte[] body = json.getBytes("UTF-8");
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(new MediaType("application", "json"));

        HttpInputMessage message = new HttpInputMessage() {
            @Override
            public InputStream getBody() {
                // Each getBody call returns a fresh stream over the same bytes, so any second read
                // starts at the beginning again.
                return new ByteArrayInputStream(body);
            }

            @Override
            public HttpHeaders getHeaders() {
                return headers;
            }
        };

        return (Response) new ExtendedGsonHttpMessageConverter().read(Response.class, message);
    }

    private static Date gmt(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear() resets every field, milliseconds included, so the Date carries no leftover part
        // of the current time. Months are zero-based, hence Calendar.MARCH.
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar.getTime();
    }
}
