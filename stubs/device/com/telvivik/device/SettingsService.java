/*
 * Stand-in for the call service's settings binder (BIND_SERVICE_SETTINGS): a plain IASSettings
 * Binder, since the app only keeps the interface.
 */
package com.telvivik.device;

import com.telvivik.mtservice.IASSettings;

public class SettingsService extends IASSettings.Stub {
}
