/*
 * Enters edit mode and checks the soft keys, with Edit turned into Done. A click on Alice opens
 * DssKeyEditActivity with its title and number, back leaves it, and Done leaves edit mode. A long
 * press on Bob then reaches the editor outside edit mode.
 */
package com.telvivik.dsskey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** EDIT puts the panel in edit mode, where a key click, as a long press anywhere, opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class DssKeyEditTest {
    @Test
    public void editModeOpensTheEditor() {
        Device device = new Device();
        device.pump();
        device.run("click navigation_collapse");
        device.run("click Edit");
        assertEquals(List.of("Done", "DND", "Redial", "Send", "Keypad", "Collapse"), Device.texts(device.foregroundWindow()));

        device.run("click Alice");
        assertTrue(device.foregroundActivity() instanceof DssKeyEditActivity);
        assertTrue(Device.texts(device.foregroundWindow()).containsAll(List.of("Alice", "201")));
        device.run("key back");
        // After only a back press, Done sends saveDssKeys(0), not the saveDssKeys(1) seen after
        // keys change.
        assertTrue(device.run("click Done").contains("call service <- saveDssKeys(0)"));

        device.run("longclick Bob");
        assertTrue(Device.texts(device.foregroundWindow()).containsAll(List.of("Bob", "202")));
    }
}
