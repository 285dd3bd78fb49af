package com.telvivik.phone.ui;

import static org.junit.Assert.assertEquals;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The call selection dialogs of the call screen: a single pick selects the call; a multi
 * pick (myself checked, up to the given number of calls) is sent with the conference or transfer key.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionDialogTest {
    private final Device mDevice = new Device();

    private List<String> texts() {
        return Device.texts(mDevice.foregroundWindow());
    }

    @Test
    public void singleAndMultiSelectionReachTheCallService() {
        mDevice.pump();
        mDevice.run("onStateTalking -c 1 --callednumber 210 -n Bob");
        mDevice.run("onSessionHeld -c 2 --callednumber 201 -n Carol");
        Device.callService().takeRequests();

        mDevice.run("onStateCallSelection");
        assertEquals(Arrays.asList("Select a call", "Bob", "L1", "Bruno Berg", "L1", "New call", "Cancel"), texts());
        assertEquals(Arrays.asList("selectCall(2)"), mDevice.click("Bruno Berg"));

        mDevice.run("onEventSelection -s 1 -co 2");
        assertEquals(Arrays.asList("Select a call", "Myself", "Bob", "L1", "Bruno Berg", "L1", "New call", "Conf", "Transfer",
                "Cancel"), texts());
        mDevice.click("Bob");
        mDevice.click("Bruno Berg");
        assertEquals(Arrays.asList("pressKeyWithSession(983100, [1, 2], 1)"), mDevice.click("Conf"));

        // Status 0 offers no conference; a pick beyond the limit is refused.
        mDevice.run("onEventSelection -s 0 -co 1");
        assertEquals(Arrays.asList("New call", "Transfer", "Cancel"), texts().subList(6, 9));
        mDevice.click("Myself");
        mDevice.click("Bruno Berg");
        mDevice.click("Bob");
        assertEquals(Arrays.asList("pressKeyWithSession(983117, [2], 0)"), mDevice.click("Transfer"));
    }
}
