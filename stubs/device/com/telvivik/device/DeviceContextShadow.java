/*
 * Part of the device stand-in: the ContextImpl shadow through which the device answers the app's
 * service bindings with its own stand-ins or the app's own services (Device.bind). It also
 * keeps Android's rule that an app targeting an SDK below 21, as this one does, may bind a
 * service by an implicit intent, which Robolectric's own shadow refuses. robolectric.properties names it.
 */
package com.telvivik.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.UserHandle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DeviceContextShadow extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }

    @Implementation
    @Override
    protected boolean bindServiceAsUser(Intent intent, ServiceConnection connection, int flags, UserHandle user) {
        IBinder binder = Device.bind(intent);
        if (binder != null) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(Device.class.getPackage().getName(), binder.getClass().getName()), binder);
        }
        return super.bindServiceAsUser(intent, connection, flags, user);
    }
}
