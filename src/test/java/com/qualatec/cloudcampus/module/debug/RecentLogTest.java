/*
 * Checks the recent-log debug screen. Lines written through `Logger` are listed newest first, and
 * the error line is drawn in red. A pull gesture reloads the list, and choosing the second entry
 * of the title's popup switches to a crash list that keeps the error and drops plain lines. The
 * list is read through the screen's adapter as strings.
 */
package com.qualatec.cloudcampus.module.debug;

import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecentLogTest {
    @Test
    public void listsTheLogNewestFirstAndSwitchesToTheCrashes() {
        Logger.debug("LogTest", "first line");
        // An error logged with an exception; it is expected in both the full log and the crash
        // list.
        Logger.e("second line failed", new IllegalStateException("broken"));
        Logger.info("third line");
        // Started directly, as a debug build may start it.
        RecentLogActivity screen = AppDriver.start(RecentLogActivity.class, null);
        AppDriver.waitUntil("log rows", () -> index(screen, "third line") >= 0);
        // Newest first means a smaller index for a later line.
        assertTrue(index(screen, "third line") < index(screen, "second line failed"));
        assertTrue(index(screen, "second line failed") < index(screen, "first line"));
        // A row is built with no recycled view, so it shows the colour the adapter sets for an
        // error line.
        TextView error = (TextView) screen.adapter.getView(index(screen, "second line failed"), null, screen.mListView);
        assertEquals(screen.getResources().getColor(R.color.red), error.getCurrentTextColor());

        // A pull reloads.
        Logger.info("fourth line");
        pull(screen.mListView);
        AppDriver.waitUntil("reloaded log", () -> index(screen, "fourth line") >= 0);
        assertTrue(index(screen, "fourth line") < index(screen, "third line"));

        AppDriver.click(screen, R.id.titleBar_title);
        ListView titles = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_popup_window);
        // Item 1 of the title popup switches to the crash list, and the title text changes with
        // it.
        titles.performItemClick(titles.getAdapter().getView(1, null, titles), 1, 1);
        AppDriver.waitUntil("crash list", () -> index(screen, "fourth line") < 0);
        assertEquals("最近Crash", ((TextView) screen.findViewById(R.id.titleBar_title)).getText().toString());
        assertTrue(index(screen, "second line failed") >= 0);
        // The first line was logged at debug level, so it must be absent from the crash list;
        // every row's text is searched.
        assertFalse(texts(screen).toString().contains("first line"));
    }

    private static void pull(ListView list) {
        // Down at y 0, a move to y 600 and then up: a long downward drag that the test expects to
        // start a reload.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 600, 0));
    }

    private static List<String> texts(RecentLogActivity screen) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            texts.add(screen.adapter.getItem(i));
        }
        return texts;
    }

    /**
     * Matches by substring, so rows may carry more than the logged message. It returns the first
     * match, which is the newest, or -1 when no row has the text.
     */
    private static int index(RecentLogActivity screen, String text) {
        List<String> texts = texts(screen);
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }
}
