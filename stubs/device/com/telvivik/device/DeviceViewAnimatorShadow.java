/*
 * Part of the device stand-in: ViewAnimator's shadow. It replaces Robolectric's own, which keeps
 * the shown child apart from the platform's, so that a ViewSwitcher's next view (the card's name
 * and number switchers) follows the child shown, as on a device. robolectric.properties names it.
 */
package com.telvivik.device;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class DeviceViewAnimatorShadow extends ShadowViewGroup {
}
