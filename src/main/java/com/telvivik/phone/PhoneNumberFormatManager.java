/*
 * Supplies phone-number formatting through an abstract class whose two static factories both fall
 * back to PhoneNumberFormatManagerImpl.
 */
package com.telvivik.phone;

import android.content.Context;

public abstract class PhoneNumberFormatManager {
    public static final String TAG = "PhoneNumberFormatManager";

    /**
     * The Context is accepted but not kept, so a subclass must store it itself if it needs it.
     */
    protected PhoneNumberFormatManager(Context context) {

    }

     public static PhoneNumberFormatManager createPhoneNumberFormatManager(Context context) {
         return new PhoneNumberFormatManagerImpl(context);
     }

    /**
     * Asks the application context for a system service registered under TAG and casts it, which
     * throws ClassCastException if that service is some other type. When none exists, it builds a
     * new PhoneNumberFormatManagerImpl on each call, so instances are not shared.
     */
    public static PhoneNumberFormatManager getInstance(Context context) {
         Context appContext = context.getApplicationContext();
         Object service = appContext.getSystemService(TAG);
         if (service != null) {
             return (PhoneNumberFormatManager) service;
         } else {
             return new PhoneNumberFormatManagerImpl(appContext);
         }
    }

    /**
     * Format the number before dial.
     */
    public abstract String dialerProcessNumber(String number);

    /**
     * Format the number before pre-dialing.
     */
    public abstract String formatPredialNumber(String number, int extLine, boolean videoCall, boolean tel);

    public abstract CharSequence formatDialedNumber(CharSequence number);

    /**
     * Format the number before call, used for dialed number display.
     */
    public abstract CharSequence formatCalledNumber(CharSequence number);
}
