package com.telvivik.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ComponentName;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A crash recorded by CrashHandler makes the next service connect send setUIState(2). */
@RunWith(RobolectricTestRunner.class)
public class CrashRecoveryTest {
    /** Stands for the end of the process that the platform's default handler brings. */
    private static class ProcessDied extends RuntimeException {
    }

    @Test
    public void crashFlagSendsUiStateTwoOnNextConnect() {
        Device device = new Device();
        device.pump();
        PhoneApp app = PhoneApp.getInstance();
        app.onServiceConnected(new ComponentName("device", "CallService"), Device.callService());
        device.pump();
        assertEquals(Arrays.asList("registerUICallback()", "registerUICallback()"), Device.callService().takeRequests());

        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            throw new ProcessDied();
        });
        try {
            CrashHandler handler = CrashHandler.createCrashHandler(app);
            handler.init();
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
            fail("the default handler ends the process");
        } catch (ProcessDied expected) {
            // the flag must already be written
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        app.onServiceConnected(new ComponentName("device", "CallService"), Device.callService());
        device.pump();
        assertEquals(Arrays.asList("registerUICallback()", "setUIState(2)"), Device.callService().takeRequests());
        // The flag is consumed: the connect after that sends none.
        app.onServiceConnected(new ComponentName("device", "CallService"), Device.callService());
        device.pump();
        assertEquals(Arrays.asList("registerUICallback()"), Device.callService().takeRequests());
    }
}
