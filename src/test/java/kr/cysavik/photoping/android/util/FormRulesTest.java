/*
 * Checks the form helpers: buildMultiValueMap turns an object's fields into form parameters, and
 * ValidationBuilder's chained checks throw a RuntimeException with the caller's message at the
 * first failure.
 */
package kr.cysavik.photoping.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.springframework.util.MultiValueMap;

/** The rules every form request and the password screen rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormRulesTest {

    static class Dto {
        String deviceToken = "t1";
        String accesstokenSecret = "s";
        String skipped = null;
    }

    @Test
    public void formKeysAreLowerCasedAndNullFieldsLeftOut() {
        MultiValueMap<String, Object> map = QueryStringBuilder.buildMultiValueMap(new Dto());
        assertEquals("t1", map.getFirst("devicetoken"));
        assertEquals("s", map.getFirst("accesstokensecret"));
        assertFalse(map.containsKey("skipped"));
        // Two keys in all, so the null field adds none.
        assertEquals(2, map.size());
    }

    @Test
    public void passwordChecksStopAtTheFirstFailureWithItsMessage() {
        // Input that passes every check; "secret" has exactly 6 characters, so equal length
        // passes.
        ValidationBuilder.getInstance().isNotEmpty("empty", "old", "secret", "secret")
                .greaterThanOrEqual("short", 6, "secret").sameString("differ", "secret", "secret");
        // A value of only spaces counts as empty.
        assertFails("empty", () -> ValidationBuilder.getInstance().isNotEmpty("empty", "old", "  "));
        // Five characters, one short of 6.
        assertFails("short", () -> ValidationBuilder.getInstance().greaterThanOrEqual("short", 6, "12345"));
        // The comparison is case-sensitive.
        assertFails("differ", () -> ValidationBuilder.getInstance().sameString("differ", "secret", "secreT"));
    }

    /**
     * fail throws an AssertionError, which is not a RuntimeException, so it escapes the catch, and
     * a check that never throws fails the test.
     */
    private static void assertFails(String message, Runnable check) {
        try {
            check.run();
            fail("no failure for " + message);
        } catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
