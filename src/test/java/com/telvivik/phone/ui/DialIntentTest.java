package com.telvivik.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ACTION_DIAL from another app is relayed to the call service, whose predial opens the dialer. */
@RunWith(RobolectricTestRunner.class)
public class DialIntentTest {
    private final Device mDevice = new Device();

    @Test
    public void dialIntentIsRelayedWithItsLineAndTheRelayFinishes() {
        mDevice.pump();
        Device.callService().takeRequests();

        mDevice.deliver("dial tel:123 1");
        mDevice.pump();
        assertEquals("openDialerWithNumber(sip1:123)", Device.callService().takeRequests().get(0));
        assertEquals("123", Device.texts(mDevice.foregroundWindow()).get(0));

        mDevice.deliver("key back");
        Device.callService().takeRequests();
        // One digit goes as its key, with which the call service opens the dialer.
        mDevice.deliver("dial tel:9");
        mDevice.pump();
        assertEquals("openDialer(16)", Device.callService().takeRequests().get(0));
        assertEquals("9", Device.texts(mDevice.foregroundWindow()).get(0));
        mDevice.deliver("key back");
        Device.callService().takeRequests();
        // A line of unknown type (0x51) names no protocol: the number goes without a prefix.
        mDevice.deliver("dial sip:200 81");
        mDevice.pump();
        assertEquals("openDialerWithNumber(200)", Device.callService().takeRequests().get(0));
        // The relays finished: once the dialer closes no activity is left.
        mDevice.deliver("key back");
        mDevice.pump();
        assertNull(mDevice.foregroundActivity());
    }
}
