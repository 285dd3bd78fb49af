/*
 * The start: boots the manifest's Application (PhoneApp) under Robolectric, which plays the
 * device, and reads commands from standard input until its end or "quit" (see README). Each line's
 * outcome is printed: the call service's requests, toasts, the foreground window and its PNG.
 */
package com.telvivik.device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRunner {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(DeviceRunner.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The product id the device stands for, when the start names one (DEVICE_PRODUCT). */
    @BeforeClass
    public static void product() {
        if (System.getProperty("device.product") != null) {
            Device.product(System.getProperty("device.product"));
        }
    }

    @Test
    public void run() throws IOException {
        if (Boolean.getBoolean("device.log")) {
            ShadowLog.stream = System.err;
        }
        // A device keeps an app's data across a restart: the start keeps the app's shared
        // preferences under target/ (tests start fresh) and has the app read them anew.
        File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
        Files.delete(prefs.toPath());
        Files.createSymbolicLink(prefs.toPath(), Files.createDirectories(Paths.get("target/shared_prefs").toAbsolutePath()));
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication().getBaseContext(), "reloadSharedPreferences");
        Device device = new Device();
        device.pump();
        print(device.run(""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.print("> ");
        System.out.flush();
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (!line.trim().isEmpty()) {
                print(device.run(line));
            }
            System.out.print("> ");
            System.out.flush();
        }
    }

    private static void print(Iterable<String> lines) {
        for (String line : lines) {
            System.out.println(line);
        }
    }
}
