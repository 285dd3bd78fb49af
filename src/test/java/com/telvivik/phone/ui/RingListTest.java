package com.telvivik.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Several ringing calls are listed in the ring list; its keys act on the current row; it
 * closes with the last call and shows again for the next ring, also after Back closed it.
 */
@RunWith(RobolectricTestRunner.class)
public class RingListTest {
    private final Device mDevice = new Device();

    private List<String> texts() {
        return Device.texts(mDevice.foregroundWindow());
    }

    @Test
    public void listsRingingCallsAndKeysActOnTheCurrentOne() {
        mDevice.pump();
        mDevice.run("onSessionRing -c 1 --callednumber 210 -n Bob");
        mDevice.run("onSessionRing -c 2 --callednumber 310 -n Carol");
        assertEquals(Arrays.asList("Incoming call", "Bob", "210", "L1", "Carol", "310", "L1", "Mute", "Fwd"), texts());
        assertEquals(Arrays.asList("pressKeyWithSession(983128, [1], 0)"), mDevice.click("Fwd"));
        mDevice.click("Carol");
        assertEquals(Arrays.asList("pressKeyWithSession(983166, [2], 0)"), mDevice.click("ic_call_hook"));
        assertEquals(Arrays.asList("pressKeyWithSession(983181, [2], 0)"), mDevice.click("ic_call_answer_audio"));

        // Back drops the current call and closes the list; the next ring shows it again.
        mDevice.run("key back");
        assertFalse(texts().contains("Incoming call"));
        mDevice.run("onSessionRing -c 3 --callednumber 410 -n Dan");
        assertEquals(Arrays.asList("Incoming call", "Bob", "210", "L1", "Dan", "410", "L1"), texts().subList(0, 7));

        mDevice.run("onSessionEnd -c 1");
        mDevice.run("onSessionEnd -c 3");
        assertFalse(texts().contains("Incoming call"));
        mDevice.run("onSessionRing -c 4 --callednumber 510 -n Eve");
        assertEquals(Arrays.asList("Incoming call", "Eve", "510", "L1"), texts().subList(0, 4));
    }
}
