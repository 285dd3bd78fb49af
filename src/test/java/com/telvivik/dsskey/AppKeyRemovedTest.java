/*
 * Installs an app key on key 13 and checks that the unfolded panel shows "Notes". It then
 * uninstalls the app and expects three results: key 13 rewritten as type 0 with an empty title,
 * the keys saved, and the title gone from the panel.
 */
package com.telvivik.dsskey;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Removing an app clears the keys that start it (DssKeyPanelService's receiver). */
@RunWith(RobolectricTestRunner.class)
public class AppKeyRemovedTest {
    @Test
    public void removedAppLeavesItsKey() {
        Device device = new Device();
        device.pump();
        device.run("dsskey 13 app package=com.telvivik.notes class=com.telvivik.notes.NotesActivity");
        device.run("click navigation_collapse");
        assertTrue(Device.texts(device.screen().get(0)).contains("Notes"));

        // The sent lines are joined into one string so that a prefix can be matched, and that
        // string is the failure message.
        String sent = device.run("uninstall com.telvivik.notes").toString();
        assertTrue(sent, sent.contains("call service <- setDssKey(13, type=0,title=,"));
        assertTrue(sent.contains("call service <- saveDssKeys(1)"));
        assertFalse(Device.texts(device.screen().get(0)).contains("Notes"));
    }
}
