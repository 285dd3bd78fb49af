package com.telvivik.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Predial opens the full-screen dialer; typed digits, the send buttons and Back reach the call service. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    private final Device mDevice = new Device();

    private void input(String line) {
        mDevice.deliver(line);
        mDevice.pump();
    }

    @Test
    public void digitsSendButtonsAndBackReachTheCallService() {
        mDevice.pump();
        input("onStatePredial -c 1 -l 0");
        assertTrue(mDevice.foregroundActivity() instanceof DialerActivity);
        Device.callService().takeRequests();

        input("key 1");
        input("click 2");
        assertEquals("12", Device.texts(mDevice.foregroundWindow()).get(0));
        // The echoed dialing state carries "1", which the dialer hands back once more as its key.
        assertEquals(Arrays.asList("setPreDialNumberWithKey(1, 8, 1)", "setPreDialNumberWithKey(1, 8, 1)",
                "setPreDialNumberWithKey(12, 9, 2)"), Device.callService().takeRequests());

        input("click Voice");
        input("click Video");
        input("key back");
        assertEquals(Arrays.asList("audio()", "video()", "cancel()"), Device.callService().takeRequests().subList(0, 3));
        assertNull(mDevice.foregroundActivity());
    }
}
