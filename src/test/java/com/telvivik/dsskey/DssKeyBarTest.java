/*
 * Checks the bar's titles in order and the icons drawn for the Alice and Presence keys. It then
 * rewrites key 2 as a BLF key with a new title and status 2, and expects the new title and a red
 * LED to show at once.
 */
package com.telvivik.dsskey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The started DssKeyManagerService shows the key store's keys; changes show at once. */
@RunWith(RobolectricTestRunner.class)
public class DssKeyBarTest {
    @Test
    public void barShowsTheStoreKeysAndFollowsTheirChanges() {
        Device device = new Device();
        device.pump();
        assertEquals(List.of("100", "101", "Alice", "Bob", "Pizza", "Erin Lee", "Presence"),
                Device.texts(device.foregroundWindow()));
        assertEquals(R.drawable.led_green, led("Alice", device));
        assertEquals(R.drawable.ic_presence_available, led("Presence", device));

        device.run("dsskey 2 blf title=Alicia number=201 line=1 status=2");
        assertTrue(Device.texts(device.foregroundWindow()).contains("Alicia"));
        assertEquals(R.drawable.led_red, led("Alicia", device));
    }

    private static int led(String title, Device device) {
        // Returns the resource id that the key's first compound drawable, the left one, was
        // created from, read through Robolectric's shadow; the view found by that title must be a
        // Key.
        return shadowOf(((Key) device.findView(title)).getCompoundDrawables()[0]).getCreatedFromResId();
    }
}
