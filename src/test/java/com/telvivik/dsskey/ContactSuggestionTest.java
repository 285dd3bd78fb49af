/*
 * Opens the editor on the Pizza key, empties the value field and types a name prefix. It expects
 * one suggestion, joining the name and number, and checks that picking it fills the editor with
 * both.
 */
package com.telvivik.dsskey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The editor's value field suggests the contacts whose name or number holds what is typed. */
@RunWith(RobolectricTestRunner.class)
public class ContactSuggestionTest {
    @Test
    public void typedTextSuggestsContacts() {
        Device device = new Device();
        device.pump();
        device.run("click navigation_collapse");
        device.run("click Edit");
        device.run("click Pizza");
        device.run("click edit_value_text");
        // Seven presses of delete empty the value field before the prefix is typed.
        for (int i = 0; i < 7; i++) {
            device.run("key del");
        }
        device.run("type Bru");
        // The suggestion list is read only after this wait.
        device.run("wait 700");
        assertEquals(List.of("Bruno Berg, 201"), Device.texts(device.foregroundWindow()));

        device.run("click Bruno Berg, 201");
        assertTrue(Device.texts(device.foregroundWindow()).containsAll(List.of("Bruno Berg", "201")));
    }
}
