/*
 * Replays one call through ring, answer, talking and idle, then rejects a second ring. Each step
 * checks the foreground activity, the window texts, or the requests a click returned.
 */
package com.telvivik.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvivik.device.Device;
import com.telvivik.phone.ui.CallScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** A ring opens the call screen with the caller's card; answer, talking with a timer, reject. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private final Device mDevice = new Device();

    private List<String> texts() {
        return Device.texts(mDevice.foregroundWindow());
    }

    @Test
    public void ringAnswerTalkAndReject() {
        mDevice.pump();
        mDevice.run("onStateRing -c 1 --callednumber 210 -n Bob -to 30");
        assertTrue(mDevice.foregroundActivity() instanceof CallScreen);
        // The ring's -to value appears as "30 s", between the number and the line label.
        assertEquals(Arrays.asList("Bob", "210", "30 s", "L1"), texts());
        assertEquals(Arrays.asList("audio()"), mDevice.click("ic_call_answer_audio"));

        mDevice.run("onStateTalking -c 1 --callednumber 210 -n Bob");
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Bob", "210", "00:00", "Hold")));
        // Advancing the device clock by 3000 ms moves the talk timer from 00:00 to 00:03.
        mDevice.advance(3000);
        assertTrue(texts().toString(), texts().contains("00:03"));
        // The shown call's number changes twice: the card shows the latest.
        mDevice.run("onStateTalking -c 1 --callednumber 640");
        mDevice.run("onStateTalking -c 1 --callednumber 650");
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("650", "Hold")));

        mDevice.run("onStateIdle");
        // Idle closes the call screen, leaving no foreground activity.
        assertNull(mDevice.foregroundActivity());

        mDevice.run("onStateRing -c 2 --callednumber 310 -n Carol");
        // Rejecting sends hangup and then setUIState(1), in that order, and closes the screen.
        assertEquals(Arrays.asList("hangup()", "setUIState(1)"), mDevice.click("ic_call_hook"));
        assertNull(mDevice.foregroundActivity());
    }
}
