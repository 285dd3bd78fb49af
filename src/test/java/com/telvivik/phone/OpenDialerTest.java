package com.telvivik.phone;

import static org.junit.Assert.assertEquals;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The open-dialer broadcast becomes an openDialer request to the call service. */
@RunWith(RobolectricTestRunner.class)
public class OpenDialerTest {
    @Test
    public void openDialerBroadcastReachesTheCallService() {
        Device device = new Device();
        device.pump();
        Device.callService().takeRequests();

        device.deliver("broadcast com.telvivik.service.opendialer");
        device.idle();
        assertEquals(Arrays.asList("openDialer(-1)"), Device.callService().takeRequests());
    }
}
