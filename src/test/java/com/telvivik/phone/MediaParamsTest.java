/*
 * Opens the codec popup on a talking call and drives its poll timer with Device.advance, checking
 * each request and when the popup goes away.
 */
package com.telvivik.phone;

import static org.junit.Assert.assertEquals;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The CODEC key opens the media parameters, which poll getMediaStatus and close by themselves. */
@RunWith(RobolectricTestRunner.class)
public class MediaParamsTest {
    @Test
    public void codecPopupPollsAndCloses() {
        Device device = new Device();
        device.pump();
        device.run("onStateTalking -c 1 --callednumber 210 -n Bob");
        device.click(device.findView("More"), false);
        device.click(device.findView("Codec"), false);
        // Opening the popup queries the media status of call 1 once, right away.
        assertEquals(Arrays.asList("getMediaStatus(1)"), Device.callService().takeRequests());
        assertEquals(Arrays.asList("Audio codec", "G.722", "Audio bitrate", "64.00/64.00 kbps"),
                Device.texts(device.foregroundWindow()));

        device.advance(1000);
        // One second later the popup polls again.
        assertEquals(Arrays.asList("getMediaStatus(1)"), Device.callService().takeRequests());
        device.advance(9000);
        // Ten seconds after opening, the popup has closed and the activity's decor view is the
        // foreground window again.
        assertEquals(device.foregroundActivity().getWindow().getDecorView(), device.foregroundWindow());
        // This drains any polls made up to the close, so the next check sees only later requests.
        Device.callService().takeRequests();
        device.advance(2000);
        // Nothing is sent after the close, so the poll timer has stopped.
        assertEquals(Collections.emptyList(), Device.callService().takeRequests());
    }
}
