package com.telvivik.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.telvivik.device.Device;
import com.telvivik.phone.PhoneApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The DTMFPAD soft key opens the floating dialer while dialing, and when idle. */
@RunWith(RobolectricTestRunner.class)
public class DialogDialerTest {
    private final Device mDevice = new Device();

    private void input(String line) {
        mDevice.deliver(line);
        mDevice.pump();
    }

    @Test
    public void dialpadSoftKeyOpensTheFloatingDialerWhoseDigitsReachTheCallService() {
        mDevice.pump();
        DialogDialer dialer = PhoneApp.getInstance().getDialogDialer();
        input("onStatePredial -c 1 -l 0");
        input("key 1");
        Device.callService().takeRequests();

        input("click Keypad");
        assertTrue(dialer.isShowing());
        assertEquals("1", Device.texts(mDevice.foregroundWindow()).get(0));
        input("click 5");
        assertEquals("15", Device.texts(mDevice.foregroundWindow()).get(0));
        assertEquals(Arrays.asList("setPreDialNumberWithKey(15, 12, 2)"), Device.callService().takeRequests());

        input("key back");
        assertFalse(dialer.isShowing());
        assertEquals("cancel()", Device.callService().takeRequests().get(0));

        // When idle the DSS key panel's key asks the call service to open the dialer; the floating
        // dialer (a system window) shows over the full-screen one that opens.
        input("click navigation_collapse");
        input("click Keypad");
        assertTrue(dialer.isShowing());
        assertEquals("openDialerWithNumber()", Device.callService().takeRequests().get(0));
        input("click 7");
        assertNotSame(mDevice.foregroundActivity().getWindow().getDecorView(), mDevice.foregroundWindow());
        assertEquals("setPreDialNumberWithKey(7, 14, 1)", Device.callService().takeRequests().get(0));
    }
}
