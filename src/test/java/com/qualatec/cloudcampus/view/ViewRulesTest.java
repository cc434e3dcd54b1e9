/*
 * Exercises reusable view widgets inside a bare Activity, with no app screen around them except in
 * the index test, which signs in and opens AddressListActivity. Every step that changes a view is
 * followed by idle(), because the views post their work to the main looper and would otherwise not
 * have acted before the assertions. touch() builds and dispatches a single MotionEvent, and find()
 * walks a view tree depth-first in pre-order, so get(0) is the first match in that order.
 */
package com.qualatec.cloudcampus.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.config.type.PersonBean;
import com.qualatec.cloudcampus.ui.me.AddressListActivity;
import com.qualatec.cloudcampus.view.datepicker.DateTimePickerDialog;
import com.qualatec.cloudcampus.view.datepicker.wheel.WheelView;
import com.qualatec.cloudcampus.view.recycler.PageLoader;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the list, picker and index views keep for the screens built on them.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    @Test
    public void pageLoaderAsksForNextPageAtTheEndUntilTheLastShortPageAndPullRefreshAsksForTheFirst() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullRecyclerView pull = new PullRecyclerView(activity);
        activity.setContentView(pull);
        pull.setLayoutManager(new XLinearLayoutManager(activity));
        final List<String> items = new ArrayList<>();
        RecyclerAdapter<String> adapter = new RecyclerAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
        };
        pull.setAdapter(adapter);
        final List<Boolean> asked = new ArrayList<>();
        // The source returns pages of PAGE_SIZE while fewer than 40 rows exist and then a page of
        // 5, and reports more pages only for a full page; with the 45 rows asserted below, a
        // PAGE_SIZE of 20 gives 0–19, 20–39 and 40–44.
        new PageLoader<String, Object>(new PageLoader.DataSource<String>() {
            @Override
            public void loadPage(PageLoader.LoadCallback<String> callback, boolean refresh) {
                asked.add(refresh);
                int from = refresh ? 0 : items.size(), size = from < 40 ? PageLoader.PAGE_SIZE : 5;
                List<String> page = new ArrayList<>();
                for (int i = from; i < from + size; i++) {
                    page.add("row " + i);
                }
                callback.onLoaded(page, size == PageLoader.PAGE_SIZE);
            }
        }, pull, adapter, items).refresh();
        idle();
        RecyclerView list = find(pull, RecyclerView.class).get(0);
        // Four scrolls to the end give three loads: the refresh and two next pages; the fourth
        // asks nothing because the last page was short.
        for (int i = 0; i < 4; i++) {
            list.scrollBy(0, 100000);
            idle();
        }
        assertEquals(Arrays.asList(true, false, false), asked);
        assertEquals(45, items.size());
        list.scrollToPosition(0);
        idle();
        // From the top, drag down from y = 10 in 20 px steps to the bottom edge and release to
        // trigger pull-to-refresh.
        float x = pull.getWidth() / 2f;
        touch(pull, MotionEvent.ACTION_DOWN, x, 10);
        for (int y = 20; y <= pull.getHeight(); y += 20) {
            touch(pull, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(pull, MotionEvent.ACTION_UP, x, pull.getHeight());
        // The spinner asks for the refresh when its animation ends, which a drawn frame reports
        // (View.onAnimationEnd); Robolectric draws no frames, so the test reports it.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(find(pull, ImageView.class).get(0));
        idle();
        // The refresh asks again with refresh=true and replaces the list, so it restarts at "row
        // 0" with exactly one page.
        assertEquals(Arrays.asList(true, false, false, true), asked);
        assertEquals("row 0", items.get(0));
        assertEquals(PageLoader.PAGE_SIZE, items.size());
    }

    @Test
    public void dateTimePickerReturnsTheTimeChosenOnItsWheels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] chosen = new String[1];
        DateTimePickerDialog picker = new DateTimePickerDialog(activity, new DateTimePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String selectDate) {
                chosen[0] = selectDate;
            }
        });
        // The bounds and the start time fix what each wheel's item indices mean before they are
        // turned.
        picker.setMinDate("2030-01-01 00:00");
        picker.setMaxDate("2031-12-31 23:59");
        picker.setSelectedDate("2030-01-15 08:00");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<WheelView> wheels = find(dialog.getWindow().getDecorView(), WheelView.class);
        // Indices for the year, month, day, hour and minute wheels, traced from the expected
        // result: year index 1 from 2030 gives 2031, month 10 gives 11, day 29 gives 30, hour 21
        // and minute 5.
        int[] turns = {1, 10, 29, 21, 5};
        for (int i = 0; i < turns.length; i++) {
            wheels.get(i).setCurrentItem(turns[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2031-11-30 21:05", chosen[0]);
    }

    @Test
    public void indexBarMovesTheAddressListToTheFirstNameUnderTheTouchedLetter() {
        AppDriver.signIn("parent1", "abc123");
        AddressListActivity screen = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        List<PersonBean> people = new ArrayList<>();
        // Two people per letter, added as 2 then 1, so the list must put "M person 1" first only
        // if buildSections orders names within a letter.
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            for (int i = 2; i >= 1; i--) {
                PersonBean person = new PersonBean();
                person.name = letter + " person " + i;
                person.pinYinName = person.spell = letter + "person" + i;
                people.add(person);
            }
        }
        screen.buildSections(people);
        idle();
        ListView list = screen.findViewById(R.id.list_address);
        // The index bar runs down the right edge with one slot a letter: touch "M", the 13th.
        float x = list.getWidth() - 5, y = list.getHeight() * 12.5f / 26;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        idle();
        // After the jump, the first visible child is the "M" header and the next is the first name
        // under it.
        assertEquals("M", ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
        assertEquals("M person 1", ((TextView) list.getChildAt(1).findViewById(R.id.tv_address_name)).getText().toString());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with no meta state; it is recycled after dispatch and the looper
        // is drained so posted reactions run.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static <V extends View> List<V> find(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        // The root itself is included when it matches, ahead of its descendants.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
