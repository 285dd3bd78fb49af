/*
 * Picks Busy in the presence dialog and checks that OK sends setLocalPresence with the choice's
 * values and note, and that the key shows the busy icon. It then picks Call forward: a first OK
 * sends nothing, and after a number is typed the last OK sends a note naming it.
 */
package com.telvivik.dsskey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local presence dialog's choice reaches the key store, which shows it on the key. */
@RunWith(RobolectricTestRunner.class)
public class LocalPresenceTest {
    @Test
    public void choiceReachesTheKeyStore() {
        Device device = new Device();
        device.pump();
        device.run("click Presence");
        device.run("click Busy");
        // Choosing Busy first shows the prompt for an own note; nothing is sent until OK.
        assertTrue(Device.texts(device.foregroundWindow()).contains("You may type a note of your own"));
        assertTrue(device.run("click OK").contains("call service <- setLocalPresence(6, 7, busy, Busy)"));
        Key key = (Key) device.findView("Presence");
        assertEquals(R.drawable.ic_presence_busy, shadowOf(key.getCompoundDrawables()[0]).getCreatedFromResId());

        // Call forward asks for the number, which its note then names.
        device.run("click Presence");
        device.run("click Call forward");
        assertFalse(device.run("click OK").toString().contains("call service"));
        device.run("type 300");
        // This OK takes the typed number; the service is called only on the next OK.
        device.run("click OK");
        assertTrue(device.run("click OK").contains("call service <- setLocalPresence(6, 14, away, Calls forwarded to 300)"));
    }
}
