/*
 * Part of the device stand-in: Android's ServiceManager, which keeps the binders that system
 * services register by name (the app's "dsskeybar", the call service's "telvivik_dsskey") and
 * hands them to whoever asks for the name. Robolectric's own shadow drops what addService is
 * given; names it does not hold are still answered by it. robolectric.properties names it.
 */
package com.telvivik.device;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.HashMap;
import java.util.Map;

@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class DeviceServiceManagerShadow extends ShadowServiceManager {
    private static final Map<String, IBinder> sServices = new HashMap<>();

    @Implementation
    protected static synchronized void addService(String name, IBinder service) {
        sServices.put(name, service);
    }

    @Implementation
    protected static synchronized IBinder getService(String name) {
        return sServices.containsKey(name) ? sServices.get(name) : ShadowServiceManager.getService(name);
    }

    @Implementation
    protected static synchronized IBinder checkService(String name) {
        return getService(name);
    }

    @Resetter
    public static synchronized void reset() {
        sServices.clear();
        ShadowServiceManager.reset();
    }
}
