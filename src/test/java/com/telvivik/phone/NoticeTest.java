/*
 * Sends notice codes during a call and after it, and checks the toasts each one shows.
 */
package com.telvivik.phone;

import static org.junit.Assert.assertEquals;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A notice code shows its Notify message, from the call screen or from the app; unknown codes show nothing. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private final Device mDevice = new Device();

    private List<String> notice(String code) {
        // The code is passed with -r, and the toasts shown since the last take are returned.
        mDevice.deliver("onEventNotify -r " + code);
        mDevice.pump();
        return mDevice.takeToasts();
    }

    @Test
    public void noticesShowTheirMessages() {
        mDevice.pump();
        mDevice.run("onStateTalking -c 1 --callednumber 210 -n Bob");
        assertEquals(Arrays.asList("Transfer is disabled"), notice("107"));
        // Code 999 has no message, so no toast appears.
        assertEquals(Collections.emptyList(), notice("999"));
        assertEquals(Arrays.asList("This key does not work for the selected call"), notice("111"));

        mDevice.run("onStateIdle");
        // After idle, no call screen is open, yet the notice still shows its message.
        assertEquals(Arrays.asList("The other side is busy"), notice("486"));
    }
}
