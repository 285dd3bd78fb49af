/*
 * Builds a two-call conference, opens its video action, picks one call and checks the single key
 * request sent for it.
 */
package com.telvivik.phone;

import static org.junit.Assert.assertEquals;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The conference card's video action lists the conference's calls and invites the chosen ones. */
@RunWith(RobolectricTestRunner.class)
public class VideoConfInviteTest {
    @Test
    public void conferenceVideoInviteSendsItsKey() {
        Device device = new Device();
        device.pump();
        device.run("onStateTalking -c 1 --callednumber 210 -n Bob");
        device.run("onSessionTalking -c 2 --callednumber 310 -n Carol");
        device.run("click Conf");
        // This drains the conference request, so only the invite's request remains.
        Device.callService().takeRequests();

        device.run("click conference_video_action");
        // The dialog lists both calls of the conference between its title and its buttons.
        assertEquals(Arrays.asList("Video", "Bob", "Carol", "Cancel", "OK"), Device.texts(device.foregroundWindow()));
        device.click(device.findView("Carol"), false);
        device.click(device.findView("OK"), false);
        // Only call 2 was picked, so the session list holds just its id.
        assertEquals(Arrays.asList("pressKeyWithSession(142, [2], 0)"), Device.callService().takeRequests());
    }
}
