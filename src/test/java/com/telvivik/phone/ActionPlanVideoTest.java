package com.telvivik.phone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An action-plan video for a call plays on the call screen once its stream's host answers;
 * a host that does not answer, or no stream, gives the error toast. Another app's stream is ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionPlanVideoTest {
    private final Device mDevice = new Device();
    private final ServerSocket mHost;
    private final String mUri;

    public ActionPlanVideoTest() throws IOException {
        mHost = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        mHost.setSoTimeout(10000);
        mUri = "rtsp://127.0.0.1:" + mHost.getLocalPort() + "/plan";
    }

    /** Sends the broadcast; the app probes the stream's host in the background before it answers. */
    private void broadcast(String extras, boolean hostAnswers) throws Exception {
        mDevice.deliver("broadcast com.telvivik.mtservice.action.ACTION_PLAN_VIDEO line=1 direction=0 " + extras);
        mDevice.pump();
        if (hostAnswers) {
            mHost.accept().close();
        }
        Thread.sleep(300);
        mDevice.pump();
    }

    private List<String> videos() {
        return Device.videos(mDevice.foregroundWindow());
    }

    private List<String> toasts() {
        mDevice.advance(3000);
        return mDevice.takeToasts();
    }

    @Test
    public void actionPlanPlaysOrTellsItsError() throws Exception {
        mDevice.pump();
        mDevice.run("onStateTalking -c 1 --callednumber 210 -n Bob -vs 0 --direction 1 -el 1");
        // A stream for another number leaves this call alone.
        broadcast("number='999' type=1 uri=" + mUri, true);
        assertEquals(Collections.emptyList(), videos());
        mDevice.otherApp().sendBroadcast(new Intent("com.telvivik.mtservice.action.ACTION_PLAN_VIDEO").putExtra("line", 1)
                .putExtra("direction", 0).putExtra("number", "210").putExtra("type", 1).putExtra("uri", mUri));
        Thread.sleep(300);
        mDevice.pump();
        assertEquals(Collections.emptyList(), videos());
        broadcast("number='210' type=1 uri=" + mUri, true);
        assertEquals(Arrays.asList(mUri + " playing"), videos());

        mHost.close();
        broadcast("number='210' type=1 uri=" + mUri, false);
        assertEquals(Arrays.asList("The action plan video cannot be played"), toasts());
        broadcast("number='210' type=1", false);
        assertEquals(Arrays.asList("The action plan video cannot be played"), toasts());
    }
}
