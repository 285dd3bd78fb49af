/*
 * Renames contact 4 through the provider and checks the bar's titles. It then deletes the contact
 * and expects key 5 reset to type 0, the keys saved, and its title dropped while the other titles
 * keep their order.
 */
package com.telvivik.dsskey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A contact key shows its contact's new name, and is cleared when the contact goes. */
@RunWith(RobolectricTestRunner.class)
public class ContactKeyTest {
    @Test
    public void keyFollowsItsContact() {
        Device device = new Device();
        device.pump();
        device.run("provider update content://com.android.contacts/contacts/4 display_name=Erin Stone");
        // "Erin Stone" sits where "Erin Lee" stands in the starting bar, so the rename replaces
        // the title in place.
        assertEquals(List.of("100", "101", "Alice", "Bob", "Pizza", "Erin Stone", "Presence"),
                Device.texts(device.foregroundWindow()));

        List<String> shown = device.run("provider delete content://com.android.contacts/contacts/4");
        assertTrue(shown.toString(), shown.toString().contains("call service <- setDssKey(5, type=0,title=,"));
        assertTrue(shown.contains("call service <- saveDssKeys(1)"));
        assertEquals(List.of("100", "101", "Alice", "Bob", "Pizza", "Presence"), Device.texts(device.foregroundWindow()));
    }
}
