package com.telvivik.dsskey;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The remind watcher's unread calls, MWI and DND show as badges on keys and soft keys. */
@RunWith(RobolectricTestRunner.class)
public class RemindBadgeTest {
    @Test
    public void badgesFollowCallLogAndConfig() {
        Device device = new Device();
        device.pump();
        device.run("click navigation_collapse");
        // One new missed call in the call log; no message waiting, DND off.
        assertTrue(badged(device.findView("History")));
        assertFalse(badged(device.findView("MWI")));
        assertFalse(badged(device.findView("DND")));

        device.run("provider update content://call_log/calls/3 new=0");
        device.run("config EUI CONFIG MODULE|Port Config|P1 MWI Unread = 2");
        device.run("config EUI CONFIG MODULE|Port Config|P1 Enable DND = 1");
        assertFalse(badged(device.findView("History")));
        assertTrue(badged(device.findView("MWI")));
        assertTrue(badged(device.findView("DND")));
    }

    /** Whether the view draws the remind badge (RemindPainter). */
    private static boolean badged(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDescription().contains("drawable/action_button_remind_background");
    }
}
