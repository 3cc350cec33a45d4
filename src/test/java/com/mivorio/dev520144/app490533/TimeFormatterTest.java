package com.mivorio.dev520144.app490533;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Play times and download sizes as the screens' receivers show them. */
@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {

    @Test
    public void positionsInMillisecondsAndDurationsInSeconds() {
        // SEEK_POSITION and the player's duration are in ms, an item's duration in seconds.
        assertEquals("0:00", TimeFormatter.formatMillis(0));
        // Partial seconds are dropped: 59999 ms shows 0:59, not 1:00.
        assertEquals("0:59", TimeFormatter.formatMillis(59999));
        assertEquals("2:05", TimeFormatter.formatMillis(125000));
        assertEquals("2:05", TimeFormatter.formatSeconds(125));
        // 3725000 ms is 1 h 2 min 5 s, so an hours field appears.
        assertEquals("1:02:05", TimeFormatter.formatMillis(3725000L));
    }

    @Test
    public void downloadProgressTextAndBarUnits() {
        Context context = RuntimeEnvironment.getApplication();
        // Sizes are in decimal megabytes: 1500000 bytes is 1.50 MB.
        assertEquals("Downloading 1.50 MB of 3.00 MB", TimeFormatter.formatByteProgress(context, 1500000, 3000000,
            context.getString(R.string.downloading_x_of_y_bytesize)));
        assertEquals("Downloading 1.50 MB", TimeFormatter.formatByteCount(context, 1500000,
            context.getString(R.string.downloading_x_bytesize)));
        // The bar's max and progress use one unit, and sizes past the int range still fit it.
        assertEquals(5, TimeFormatter.toProgressUnits(5632));
        // Units are 1024 bytes, truncated: 5632 / 1024 = 5.5 gives 5, and 3000000000 / 1024 =
        // 2929687.5 gives 2929687, within int range.
        assertEquals(10, TimeFormatter.toProgressUnits(10240));
        assertEquals(2929687, TimeFormatter.toProgressUnits(3000000000L));
    }
}
