package com.telvivik.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telvivik.device.Device;
import com.telvivik.mtservice.CallInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The command bridge feeds UIManager's callback; bad commands get a reply or are dropped, other apps' are ignored. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final Device mDevice = new Device();
    private CallInfo mRing;
    private String mConfirmDial;

    @Test
    public void bridgeCommandsReachUIManagerListeners() throws Exception {
        mDevice.pump();
        UIManager.getDefault().listen(new CallStateListener() {
            @Override
            public void onStateRing(CallInfo ci) {
                mRing = ci;
            }

            @Override
            public void onEventConfirmDial(int type, String number, int timeout, int count) {
                mConfirmDial = type + " " + number + " " + timeout + " " + count;
            }
        }, 1);

        mDevice.otherApp().sendBroadcast(new Intent("com.broadcom.bavs.intent.action.CMD_SMS")
                .putExtra("PARAM4", "onStateRing -c 1 --talknumber 200 -n Bob"));
        mDevice.idle();
        assertNull(mRing);
        mDevice.deliver("onStateRing -c 1 --talknumber 200 -n Bob");
        mDevice.idle();
        assertNotNull(mRing);
        assertEquals(1, mRing.getCallId());
        assertEquals("200", mRing.getTalkNumber());
        assertEquals("Bob", mRing.getName());

        // A help flag (-k) is parsed and ignored: the command still reaches the listener.
        mRing = null;
        mDevice.deliver("onStateRing -c 2 -k x");
        mDevice.idle();
        assertEquals(2, mRing.getCallId());

        mDevice.deliver("onEventConfirmDial");
        mDevice.idle();
        // A complete one reaches UIManager; callinfo replies a call the bridge reported.
        mDevice.deliver("onEventConfirmDial --type 1 --number 6190 --timeout 5 --count 2");
        mDevice.idle();
        assertEquals("1 6190 5 2", mConfirmDial);
        mDevice.deliver("callinfo --callid 1");
        mDevice.idle();
        // -n is the name: a dialer input without its number gets an error reply.
        mDevice.deliver("onSessionDialerInput -c 1 -n 12");
        mDevice.idle();
        String reply = "";
        for (Intent sent; (sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            reply += sent.getStringExtra("PARAM5");
        }
        assertTrue(reply, reply.startsWith("Usage| confirmdial") && reply.contains("Name: Bob")
                && reply.endsWith("Error| dialerinput need --number"));
    }
}
