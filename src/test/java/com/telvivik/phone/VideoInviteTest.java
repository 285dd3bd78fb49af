/*
 * Feeds video invite states to a talking call and checks each dialog's texts and the key request
 * its buttons send. It then turns off the cancel option in config to see the button go.
 */
package com.telvivik.phone;

import static org.junit.Assert.assertEquals;

import com.telvivik.config.ConfigManager;
import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** A video invite asks to accept or reject; an own invite offers cancel when the config allows it. */
@RunWith(RobolectricTestRunner.class)
public class VideoInviteTest {
    private final Device mDevice = new Device();

    /**
     * Runs a state command and returns the foreground window texts that follow it.
     */
    private List<String> texts(String command) {
        mDevice.run(command);
        return Device.texts(mDevice.foregroundWindow());
    }

    @Test
    public void inviteDialogsSendTheirKeys() {
        mDevice.pump();
        mDevice.run("onStateTalking -c 1 --callednumber 210 -n Bob");
        assertEquals(Arrays.asList("Video", "Bob asks to start video", "Reject", "Accept"),
                texts("onSessionVideoInvited -c 1 -to 30"));
        // Accept sends key 3 with the session list of call 1.
        assertEquals(Arrays.asList("pressKeyWithSession(3, [1], 0)"), mDevice.click("Accept"));
        texts("onSessionVideoInvited -c 1 -to 30");
        // Reject sends key 106 for the same session.
        assertEquals(Arrays.asList("pressKeyWithSession(106, [1], 0)"), mDevice.click("Reject"));

        assertEquals(Arrays.asList("Video", "Asking Bob to start video", "Cancel"), texts("onSessionVideoInviting -c 1 -to 30"));
        // Cancel of an own invite sends the same key 106 as reject.
        assertEquals(Arrays.asList("pressKeyWithSession(106, [1], 0)"), mDevice.click("Cancel"));

        ConfigManager.getInstance().setConfig("EUI CONFIG MODULE", "Tele Config", "Cancel Video Invite", "0");
        // With "Cancel Video Invite" at 0, the inviting dialog shows no Cancel button. The setting
        // takes effect without a pump.
        assertEquals(Arrays.asList("Video", "Asking Bob to start video"), texts("onSessionVideoInviting -c 1 -to 30"));
        // The video starting closes it.
        assertEquals(Arrays.asList("Bob"), texts("onSessionVideoOK -c 1").subList(0, 1));
    }
}
