/*
 * Checks three shared helpers under Robolectric, which supplies the application Context that the
 * cache calls need. The cache test stores a Boolean, a Long, an object saved with save and a
 * string given a lifetime of 1, then reads each back. Missing keys give the default, and a read
 * with the wrong type gives null. The date test expects a date alone or a date and time for an
 * instant last year, and a five-character string for one taken now. The emptiness test fixes which
 * inputs count as empty.
 */
package com.qualatec.common;

import android.content.Context;

import com.qualatec.base.helper.CacheHelper;
import com.qualatec.common.util.StringUtils;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.thrift.common.Header;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cacheKeepsTheTypePutAndDropsExpiredValues() throws InterruptedException {
        Header header = new Header().setRequestName("LoginReq").setUserId(7L);
        CacheHelper.put(context, "flag", Boolean.TRUE);
        CacheHelper.put(context, "count", 5L);
        CacheHelper.save(context, "header", header);
        CacheHelper.put(context, "short", "soon gone", 1);

        assertEquals(Boolean.TRUE, CacheHelper.get(context, "flag", Boolean.FALSE));
        assertEquals(5L, CacheHelper.get(context, "count", 0L));
        assertEquals(header, CacheHelper.read(context, "header", Header.class));
        // "count" holds a Long, so reading it as String.class must give null rather than fail with
        // a cast error.
        assertNull(CacheHelper.read(context, "count", String.class));
        assertEquals("fallback", CacheHelper.get(context, "missing", "fallback"));

        assertTrue(CacheHelper.contains(context, "short"));
        // Sleeping 1.1 s goes just past the lifetime of 1 given to "short", so that entry must be
        // gone, while "flag", stored with no lifetime, stays.
        Thread.sleep(1100);
        assertFalse(CacheHelper.contains(context, "short"));
        assertTrue(CacheHelper.contains(context, "flag"));
    }

    @Test
    public void datesAreSecondsFormattedByAge() {
        Calendar lastYear = Calendar.getInstance();
        // A date in the previous year makes both formatters print the full year, as in
        // "<year>-03-05 08:30". The milliseconds field is not reset by set, and the division by
        // 1000 drops it.
        lastYear.set(lastYear.get(Calendar.YEAR) - 1, Calendar.MARCH, 5, 8, 30, 0);
        long seconds = lastYear.getTimeInMillis() / 1000;
        assertEquals((lastYear.get(Calendar.YEAR)) + "-03-05", DateUtils.formatTime(seconds));
        assertEquals((lastYear.get(Calendar.YEAR)) + "-03-05 08:30", DateUtils.formatDateTime(seconds));

        long now = System.currentTimeMillis() / 1000;
        // Only the length of five is asserted for an instant taken now, not the text itself.
        assertEquals(5, DateUtils.formatTime(now).length());
        // formatMillis given the instant in milliseconds must give the same text as formatDateTime
        // given it in seconds.
        assertEquals(DateUtils.formatMillis(lastYear.getTimeInMillis()), DateUtils.formatDateTime(seconds));
    }

    @Test
    public void emptinessCoversTextCollectionsAndNull() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        // A single space is not empty, so isEmpty does not trim strings.
        assertFalse(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isEmpty(new ArrayList<String>()));
        assertTrue(StringUtils.isEmpty(Collections.emptyMap()));
        assertTrue(StringUtils.isNotEmpty(Collections.singletonList("a")));
        // Any other non-null object counts as not empty.
        assertTrue(StringUtils.isNotEmpty(new Object()));
    }
}
