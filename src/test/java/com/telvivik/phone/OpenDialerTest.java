/*
 * Sends the open-dialer broadcast once from another app and once through the device's own
 * delivery, counting the call service requests each causes.
 */
package com.telvivik.phone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The open-dialer broadcast becomes an openDialer request to the call service; another app's is ignored. */
@RunWith(RobolectricTestRunner.class)
public class OpenDialerTest {
    @Test
    public void openDialerBroadcastReachesTheCallService() throws Exception {
        Device device = new Device();
        device.pump();
        // This drains the requests made during boot, so only the broadcasts' requests are counted.
        Device.callService().takeRequests();

        device.otherApp().sendBroadcast(new Intent("com.telvivik.service.opendialer"));
        device.idle();
        // The other app's broadcast causes no request.
        assertEquals(Collections.emptyList(), Device.callService().takeRequests());
        device.deliver("broadcast com.telvivik.service.opendialer");
        device.idle();
        // Delivered through the device, the broadcast becomes openDialer(-1).
        assertEquals(Arrays.asList("openDialer(-1)"), Device.callService().takeRequests());
    }
}
