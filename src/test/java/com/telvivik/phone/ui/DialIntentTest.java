package com.telvivik.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J9: ACTION_DIAL from another app is relayed to the call service, whose predial opens the dialer. */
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
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("sip:200")).putExtra("line", 0x51);
        DialerActivity relay = Robolectric.buildActivity(DialerActivity.class, dial).setup().get();
        assertTrue(relay.isFinishing());
        assertEquals("openDialerWithNumber(200)", Device.callService().takeRequests().get(0));
    }
}
