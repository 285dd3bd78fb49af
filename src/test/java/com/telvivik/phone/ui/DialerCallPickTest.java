/*
 * Sets up a talking and a held call and opens the dialer, then checks that Transfer fills the
 * call-pick list, that picking a row sends selectCall, and that Conf retitles the same dialer for
 * a conference pick.
 */
package com.telvivik.phone.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.telvivik.device.Device;
import com.telvivik.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The transfer and conference dialers list the calls to pick (CallSelectionHelp). */
@RunWith(RobolectricTestRunner.class)
public class DialerCallPickTest {
    private final Device mDevice = new Device();

    private void input(String line) {
        mDevice.deliver(line);
        mDevice.pump();
    }

    @Test
    public void transferDialerListsTheCallsAndPicksOne() {
        mDevice.pump();
        input("onSessionTalking -c 1 --talknumber 200 -n Bob");
        input("onSessionHeld -c 2 --talknumber 300 -n Carol");
        input("onStatePredial -c 1 -l 0");
        ListView list = (ListView) mDevice.foregroundActivity().findViewById(R.id.call_selection_list);
        assertEquals(false, list.isShown());
        Device.callService().takeRequests();

        input("click Transfer");
        assertEquals("Pick the call to transfer to", Device.texts(mDevice.foregroundWindow()).get(0));
        assertEquals(1 + 2, list.getCount());
        // Row 2 is call 2, listed after call 1 in the order the calls were reported.
        mDevice.click(list.getChildAt(2), false);
        assertEquals(Arrays.asList("callTransfer()", "selectCall(2)"), Device.callService().takeRequests());

        // With two calls, conference() still opens the pick dialer here because the dialer is
        // open.
        input("click Conf");
        assertEquals("Pick the calls to join in a conference", Device.texts(mDevice.foregroundWindow()).get(0));
    }
}
