/*
 * Types into the emergency dialer through Device commands and checks its toasts for an empty or
 * non-emergency number, then that an emergency number yields one makeCall request and finishes the
 * dialer.
 */
package com.telvivik.phone.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The emergency dialer calls only an emergency number; another number or none gets its toast. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyDialerTest {
    private final Device mDevice = new Device();

    /**
     * Pumps after each line so its effects settle before the next command is delivered.
     */
    private void input(String... lines) {
        for (String line : lines) {
            mDevice.deliver(line);
            mDevice.pump();
        }
    }

    @Test
    public void onlyAnEmergencyNumberIsCalled() {
        mDevice.pump();
        input("start .emergency.EmergencyDialer", "click emergency_call");
        assertTrue(mDevice.foregroundActivity() instanceof EmergencyDialer);
        assertEquals(Arrays.asList("Enter an emergency number"), mDevice.takeToasts());

        input("click 1", "click 2", "click 3", "click emergency_call");
        assertEquals(Arrays.asList("123 is not an emergency number"), mDevice.takeToasts());

        // The long click on Delete empties the field, so the next digits make 112.
        input("longclick Delete", "click 1", "click 1", "click 2");
        // Drains earlier requests so only the click's own request is compared.
        Device.callService().takeRequests();
        // Clicked without running what follows: the call placed opens the call screen.
        mDevice.findView("emergency_call").performClick();
        // The 0 is the isVideo argument: the emergency call is placed as audio.
        assertEquals(Arrays.asList("makeCall(112, 0)"), Device.callService().takeRequests());
        assertTrue(mDevice.foregroundActivity().isFinishing());
    }
}
