/*
 * Checks the setUIState requests the call screen sends on a ring and on idle, and the window that
 * remains.
 */
package com.telvivik.phone;

import static org.junit.Assert.assertEquals;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The call screen reports its resume and its pause to the call service through PhoneUiStateManager. */
@RunWith(RobolectricTestRunner.class)
public class UiStateTest {
    @Test
    public void callScreenReportsResumeAndPause() {
        Device device = new Device();
        device.pump();
        // This drains the boot requests, so the run log starts with the screen's own report.
        Device.callService().takeRequests();
        assertEquals(Arrays.asList("call service <- setUIState(0)"),
                device.run("onStateRing -c 1 --callednumber 210 -n Bob").subList(0, 1));
        // Device.run returns its log lines. Running an empty command yields the current window
        // line, and the regex cuts its bracketed tail.
        assertEquals(Arrays.asList("call service <- setUIState(1)", "window: DssKeyBar PhoneApp"),
                Arrays.asList(device.run("onStateIdle").get(0), device.run("").get(0).replaceAll(" \\[.*", "")));
    }
}
