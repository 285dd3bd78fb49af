/*
 * On each process start, launches DssKeyService, so the service is started whenever the
 * application is created.
 */
package com.telvivik.dsskey;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

public class DssKeyApp extends Application {
    private static final String TAG = "FunctionKeyApp";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "***** onCreate");
        final Intent intent = new Intent(this, DssKeyService.class);
        startService(intent);
    }
}
