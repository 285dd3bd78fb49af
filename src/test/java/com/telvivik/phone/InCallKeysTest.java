/*
 * Plays a talking call through the simulated device and checks each soft key. Device.click returns
 * the call service requests a click caused, so each assert pins the exact requests per key. State
 * commands are fed with Device.run, and the window texts are read after each one to see the
 * redrawn keys and cards. CallPanel's current call is read directly from the activity to follow
 * which card is current.
 */
package com.telvivik.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvivik.device.Device;
import com.telvivik.phone.ui.CallPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The in-call soft keys reach the call service, MORE pages them; two calls show a current and
 * an other card, a tap makes a card current; holding and conference redraw the cards.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallKeysTest {
    private final Device mDevice = new Device();

    private List<String> texts() {
        // These are the texts of the foreground window, in the order Device.texts lists them.
        return Device.texts(mDevice.foregroundWindow());
    }

    private int currentCallId() {
        // This reads the activity's call_ui_list view and asks it for its current call id.
        CallPanel panel = (CallPanel) mDevice.foregroundActivity().findViewById(R.id.call_ui_list);
        return panel.getCurrent().getCallId();
    }

    @Test
    public void softKeysCardsAndStates() {
        mDevice.pump();
        mDevice.run("onStateTalking -c 1 --callednumber 210 -n Bob");
        assertEquals(Arrays.asList("callHold()"), mDevice.click("Hold"));
        assertEquals(Arrays.asList("setMute()"), mDevice.click("Mute"));
        // The call service answers a transfer with the dialer that lists the calls to pick.
        assertEquals("callTransfer()", mDevice.click("Transfer").get(0));
        assertTrue(texts().toString(), texts().contains("Pick the call to transfer to"));
        // Sending the talking state again brings back the call's soft keys after the transfer
        // picker.
        mDevice.run("onStateTalking -c 1 --callednumber 210 -n Bob");
        mDevice.click("More");
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("New call", "Keypad", "Record", "Codec")));
        assertEquals(Arrays.asList("newCall()"), mDevice.click("New call"));
        assertEquals(Arrays.asList("record()"), mDevice.click("Record"));
        // A second press of More pages back to the first set, where Hold is.
        mDevice.click("More");
        assertTrue(texts().contains("Hold"));

        mDevice.run("onStateHolding -c 1 --callednumber 210 -n Bob");
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Holding", "Resume")));
        assertEquals(Arrays.asList("callHold()"), mDevice.click("Resume"));

        mDevice.run("onSessionTalking -c 2 --callednumber 310 -n Carol");
        // The new call's card comes first with its name, number and line label. The held call
        // follows with "Holding" added, yet call 1 is still current.
        assertEquals(Arrays.asList("Carol", "310", "L1", "Bob", "210", "Holding", "L1"), texts().subList(0, 7));
        assertEquals(1, currentCallId());
        // Tapping a card sends setCurrentCall with that call's id, and the panel then reports it
        // as current.
        assertEquals(Arrays.asList("setCurrentCall(2)"), mDevice.click("Carol"));
        assertEquals(2, currentCallId());

        assertEquals(Arrays.asList("conference()"), mDevice.click("Conf"));
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Carol", "Bob", "Conference", "Split")));
        assertEquals(Arrays.asList("split()"), mDevice.click("Split"));
    }
}
