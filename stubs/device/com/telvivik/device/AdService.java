/*
 * Stand-in for the device's advertising app: it answers the call screen's GET_AD_PATH broadcast
 * with SET_AD_PATH naming the video of the asked slot, stubs/ad/<AD_SLOT_ID>.mp4 (an empty
 * placeholder video), when that file exists. Device registers it at boot and shows each request.
 */
package com.telvivik.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.List;

public class AdService extends BroadcastReceiver {
    public static final String ACTION_GET_AD_PATH = "com.broadcom.voipapp.CallActivity.intent.action.GET_AD_PATH";
    public static final String ACTION_SET_AD_PATH = "com.broadcom.voipapp.CallActivity.intent.action.SET_AD_PATH";

    private final List<String> mRequests;

    AdService(List<String> requests) {
        mRequests = requests;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String slot = intent.getStringExtra("AD_SLOT_ID");
        File file = new File("stubs/ad", slot + ".mp4").getAbsoluteFile();
        mRequests.add(intent.getAction() + " " + slot + (file.exists() ? " -> " + file : ""));
        if (file.exists()) {
            context.sendBroadcast(new Intent(ACTION_SET_AD_PATH).putExtra("AD_PATH", file.getPath()));
        }
    }
}
