package com.telvivik.phone;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The DTMFPAD soft key opens the keypad in a call; its digits and the phone's keys send pressKey. */
@RunWith(RobolectricTestRunner.class)
public class DtmfKeypadTest {
    private final Device mDevice = new Device();

    @Test
    public void keypadDigitsReachTheCallService() {
        mDevice.pump();
        mDevice.run("onStateTalking -c 1 --callednumber 210 -n Bob");
        mDevice.click("More");
        mDevice.click("Keypad");
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"),
                Device.texts(mDevice.foregroundWindow()));
        assertEquals(Arrays.asList("pressKey(12)"), mDevice.click("5"));
        assertEquals(Arrays.asList("pressKey(18)"), mDevice.click("#"));
        assertEquals("5#", Device.texts(mDevice.foregroundWindow()).get(0));

        mDevice.key(KeyEvent.KEYCODE_BACK);
        assertEquals(mDevice.foregroundActivity().getWindow().getDecorView(), mDevice.foregroundWindow());
        // A key of the phone itself sends its digit too; the digits echoed reopen the keypad.
        mDevice.key(KeyEvent.KEYCODE_7);
        assertEquals(Arrays.asList("pressKey(14)"), Device.callService().takeRequests());
        assertEquals("5#7", Device.texts(mDevice.foregroundWindow()).get(0));
    }
}
