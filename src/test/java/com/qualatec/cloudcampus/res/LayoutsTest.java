/*
 * Inflates every layout constant found by reflection on R.layout, skipping names with the listed
 * prefixes, inside a real activity context. Each failure is collected instead of thrown, so a
 * single run reports every layout that breaks.
 */
package com.qualatec.cloudcampus.res;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.ui.me.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        // Some views take their screen from the context (PagerTab), so inflate within one.
        Activity context = Robolectric.buildActivity(AboutActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        int count = 0;
        // getFields lists the public layout id constants, which are read as static ints below.
        for (Field field : R.layout.class.getFields()) {
            // Layouts with these prefixes are left out of both the inflation and the count.
            if (field.getName().startsWith("abc_") || field.getName().startsWith("md_")
                    || field.getName().startsWith("notification_") || field.getName().startsWith("select_dialog_")
                    || field.getName().startsWith("support_simple_")) {
                continue;
            }
            count++;
            try {
                // The throwaway FrameLayout gives the root its layout params, and attachToRoot
                // false keeps the view detached.
                inflater.inflate(field.getInt(null), new FrameLayout(context), false);
            } catch (RuntimeException e) {
                failures.add(field.getName() + ": " + e);
            }
        }
        // Fails if the filter or the reflection leaves almost nothing to inflate, which would
        // otherwise pass with no failures.
        assertTrue(count > 170);
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
