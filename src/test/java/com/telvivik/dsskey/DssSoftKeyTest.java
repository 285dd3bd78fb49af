package com.telvivik.dsskey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The panel's soft keys come from the key store's values; only the listed tokens are disabled. */
@RunWith(RobolectricTestRunner.class)
public class DssSoftKeyTest {
    @Test
    public void softKeysFollowTheStoreValues() {
        Device device = new Device();
        device.pump();
        device.run("click navigation_collapse");
        assertEquals(List.of("Edit", "DND", "Redial", "Send", "Keypad", "Collapse"), Device.texts(device.foregroundWindow()));
        // "send" is disabled: greyed, a click on it sends nothing.
        assertFalse(device.findView("Send").isEnabled());
        assertTrue(device.findView("Keypad").isEnabled());
        assertFalse(device.run("click Send").toString().contains("call service"));

        assertTrue(device.run("click DND").contains("call service <- pressKey(983078)"));
        assertTrue(device.run("click Redial").contains("call service <- redial()"));
    }
}
