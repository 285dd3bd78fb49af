/*
 * Part of the device stand-in: Android lets an app that targets an SDK below 21, as this one does,
 * bind a service by an implicit intent (action and category only). Robolectric's ContextImpl shadow
 * refuses every implicit intent; this shadow keeps Android's rule. robolectric.properties names it.
 */
package com.telvivik.device;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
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
}
