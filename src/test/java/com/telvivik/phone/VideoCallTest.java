package com.telvivik.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Video OK shows the video panel: its surfaces reach the call service, its time runs, its
 * buttons send their requests, and video end closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    private final Device mDevice = new Device();

    private List<String> texts() {
        return Device.texts(mDevice.foregroundWindow());
    }

    private List<String> requests(String command) {
        mDevice.deliver(command);
        mDevice.pump();
        return Device.callService().takeRequests();
    }

    private List<String> click(String id) {
        mDevice.click(mDevice.findView(id), false);
        return Device.callService().takeRequests();
    }

    @Test
    public void videoPanelShowsAndSendsItsRequests() {
        mDevice.pump();
        mDevice.run("onStateTalking -c 1 --callednumber 210 -n Bob -vs 0");
        assertEquals(Arrays.asList("setSurface(1, true)", "setLocalSurface(true)"), requests("onSessionVideoOK -c 1"));
        assertEquals(Arrays.asList("Bob", "00:00"), texts());
        mDevice.advance(3000);
        assertEquals(Arrays.asList("Bob", "00:03"), texts());

        assertEquals(Arrays.asList("setMute()"), click("image_action_mute"));
        assertEquals(Arrays.asList("getMediaStatus(1)"), click("image_action_codec"));
        mDevice.key(android.view.KeyEvent.KEYCODE_BACK);
        // A new size for the remote video is told to the call service with its surface.
        assertEquals(Arrays.asList("setSurface(1, true)"), click("image_action_spread"));
        // The mode hides the local video, then hands its surface back.
        assertEquals(Arrays.asList(), click("image_action_mode"));
        assertEquals(Arrays.asList("setLocalSurface(true)"), click("image_action_mode"));

        mDevice.run("onSessionVideoEnd -c 1 -r 0");
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Bob", "210", "Hold")));

        // The next call's video counts its own time.
        mDevice.advance(5000);
        mDevice.run("onSessionEnd -c 1 -r 0");
        mDevice.run("onStateTalking -c 2 --callednumber 310 -n Carol -vs 0");
        mDevice.run("onSessionVideoOK -c 2");
        assertEquals(Arrays.asList("Carol", "00:00"), texts());

        // With two calls in video and the local video in front, each call keeps its own name label.
        mDevice.run("onSessionTalking -c 3 --callednumber 410 -n Dave -vs 0");
        mDevice.run("onSessionVideoOK -c 3");
        View panel = mDevice.findView("video_holder");
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, panel.getWidth() - 110, 70, 0);
        panel.dispatchTouchEvent(down);
        mDevice.run("onSessionClipChanged -c 2 -n Carol --number 310");
        assertEquals(Arrays.asList("Carol", "Dave"), texts().subList(0, 2));
    }
}
