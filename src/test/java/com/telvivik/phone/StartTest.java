/*
 * Boots the device and checks that PhoneApp from the manifest is the application and that it
 * registered its callback.
 */
package com.telvivik.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The manifest's PhoneApp binds the call service and registers its callback. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void phoneAppRegistersItsCallbackWithTheCallService() {
        new Device().pump();
        assertSame(RuntimeEnvironment.getApplication(), PhoneApp.getInstance());
        // After boot, exactly one request, registerUICallback, has been sent.
        assertEquals(Arrays.asList("registerUICallback()"), Device.callService().takeRequests());
    }
}
