package com.telvivik.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.telvivik.device.Device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** On a telecom product the call screen asks for its AD video and plays the path it is told, by the ad app alone. */
@RunWith(RobolectricTestRunner.class)
public class AdVideoTest {
    @BeforeClass
    public static void telecomProduct() {
        Device.product("7910");
    }

    @Test
    public void adVideoPlaysInTheCallScreen() throws Exception {
        Device device = new Device();
        device.pump();
        String ad = new File("stubs/ad/efamily_001.mp4").getAbsolutePath();
        List<String> shown = device.run("onStateTalking -c 1 --callednumber 201 -n Bob -vs 0 -etbt 9000 -et 30000");
        assertTrue(shown.toString(), shown.contains(
                "sent: com.broadcom.voipapp.CallActivity.intent.action.GET_AD_PATH efamily_001 -> " + ad));
        View root = device.foregroundWindow();
        assertTrue(Device.texts(root).containsAll(Arrays.asList("Bruno Berg", "00:21")));
        assertEquals(Arrays.asList(ad + " playing"), Device.videos(root));

        device.click(device.findView("Stop"), false);
        assertEquals(Collections.emptyList(), Device.videos(root));
        device.otherApp().sendBroadcast(new Intent("com.broadcom.voipapp.CallActivity.intent.action.SET_AD_PATH")
                .putExtra("AD_PATH", ad));
        device.pump();
        assertEquals(Collections.emptyList(), Device.videos(root));
        device.click(device.findView("Play"), false);
        assertEquals(Arrays.asList(ad + " playing"), Device.videos(root));
        // The cards make way for the video, with the call's top bar (the card's name and time) over it.
        device.advance(20000);
        List<String> texts = Device.texts(root);
        assertTrue(texts.toString(), texts.contains("Stop") && !texts.contains("Hold") && texts.contains("Bruno Berg")
                && texts.get(texts.size() - 1).endsWith("00:41"));
        assertEquals(Arrays.asList(ad + " playing"), Device.videos(root));
    }
}
