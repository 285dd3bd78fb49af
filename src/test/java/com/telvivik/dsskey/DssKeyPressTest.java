package com.telvivik.dsskey;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Key clicks reach the key store, a contact key dials, local presence opens its dialog. */
@RunWith(RobolectricTestRunner.class)
public class DssKeyPressTest {
    @Test
    public void keyClicksActByKind() {
        Device device = new Device();
        device.pump();

        assertTrue(device.run("click Alice").contains("call service <- processDssKey(2, 0)"));
        assertTrue(device.run("click Pizza").contains("call service <- processDssKey(4, 0)"));
        // The contact key's URL names the contact, whose only number is dialled on the key's line.
        assertTrue(device.run("click Erin Lee").contains(
                "sent: android.intent.action.CALL_PRIVILEGED sip:205 Bundle[{line=1, is_video=false}]"));

        device.run("click Presence");
        assertTrue(Device.texts(device.foregroundWindow()).containsAll(List.of("In the office", "Available", "Busy")));
        device.run("click Cancel");

        device.run("lock");
        List<String> shown = device.run("click Bob");
        assertTrue(shown.contains("toast: DSS keys are disabled while the screen is locked"));
        assertFalse(shown.toString().contains("processDssKey"));
    }
}
