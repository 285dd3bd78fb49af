/*
 * Part of the device stand-in: VideoView's shadow. It replaces Robolectric's own, which fakes
 * playback, so that the platform's VideoView plays on the device's surface
 * (DeviceSurfaceViewShadow) through the device's media player (Device). robolectric.properties
 * names it.
 */
package com.telvivik.device;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

@Implements(VideoView.class)
public class DeviceVideoViewShadow extends DeviceSurfaceViewShadow {
}
