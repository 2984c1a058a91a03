/*
 * Drives GenericBaseAdapter.isNeededRequestMore by growing the list the adapter was built on. The
 * assertions show how it decides: it compares the rows added since its last yes with the page
 * size, 50 unless one is given, and moves that mark only when it answers yes.
 */
package kr.cysavik.photoping.android.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The paging rule every list screen rests on: ask for more only while the last page was full. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GenericBaseAdapterTest {

    @Test
    public void pagingGoesOnAfterFullPagesAndStopsAfterAShortOrEmptyOne() {
        List<Integer> rows = new ArrayList<Integer>();
        GenericBaseAdapter<Integer> adapter = new GenericBaseAdapter<Integer>(
                LayoutInflater.from(RuntimeEnvironment.getApplication()), rows) {
            // Rows are never drawn here, so no view is needed.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };

        addRows(rows, 30);
        assertFalse("a first page short of 50", adapter.isNeededRequestMore(true));

        adapter.clear();
        addRows(rows, 50);
        assertTrue("a full first page", adapter.isNeededRequestMore(true));
        // No rows arrived since the last yes, and 0 new rows is short of a page.
        assertFalse("nothing came back yet", adapter.isNeededRequestMore(true));
        addRows(rows, 50);
        assertTrue("a second full page", adapter.isNeededRequestMore(true));
        addRows(rows, 20);
        // 120 rows: only 20 since the yes at 100, short of 50, so the mark stays at 100.
        assertFalse("a short last page", adapter.isNeededRequestMore(true));

        addRows(rows, 10);
        // 130 rows: the 30 since the mark at 100 reach a page of 10, so the answer is yes and the
        // mark moves to 130.
        assertTrue("page size 10: 30 rows since the last request", adapter.isNeededRequestMore(true, 10));
        assertFalse("page size 10: an empty page", adapter.isNeededRequestMore(true, 10));
    }

    private static void addRows(List<Integer> rows, int count) {
        for (int i = 0; i < count; i++) {
            // Only the count matters; each value is just the list's size at that moment.
            rows.add(rows.size());
        }
    }
}
