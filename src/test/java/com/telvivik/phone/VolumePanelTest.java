/*
 * Drives a talking call's volume and mute controls through the Device harness, checks the
 * call-service request each click yields, and follows the echoed mute state through the mute icon.
 */
package com.telvivik.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The volume controls send setVolume and setMute; the mute icon follows the mute event. */
@RunWith(RobolectricTestRunner.class)
public class VolumePanelTest {
    private final Device mDevice = new Device();

    private int muteIcon() {
        ImageView mute = (ImageView) mDevice.findView("volume_mute");
        // Robolectric's drawable shadow gives the resource id the icon was loaded from, so it can
        // be compared with R.drawable values.
        return shadowOf(mute.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void volumeAndMuteReachTheCallService() {
        mDevice.pump();
        mDevice.run("onStateTalking -c 1 --callednumber 210 -n Bob");

        assertEquals(Arrays.asList("setVolume(5)"), mDevice.click("volume_up"));
        assertEquals(Arrays.asList("setVolume(4)"), mDevice.click("volume_down"));
        assertEquals(R.drawable.ic_call_mute, muteIcon());
        // CallService.setMute flips its state from 0 to 1 and echoes onEventMute(1), so the icon
        // turns to unmute; the next click flips it back to 0.
        assertEquals(Arrays.asList("setMute()"), mDevice.click("volume_mute"));
        assertEquals(R.drawable.ic_call_unmute, muteIcon());
        assertEquals(Arrays.asList("setMute()"), mDevice.click("volume_mute"));
        assertEquals(R.drawable.ic_call_mute, muteIcon());
    }
}
