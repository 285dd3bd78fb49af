/*
 * Shows the DSS key panel layout. Static helpers start this activity in a new task, with a flip
 * animation to show it or with a hide action to hide it. Hiding and the back key move the whole
 * task to the background instead of finishing, so the same instance stays alive.
 */
package com.telvivik.dsskey;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ServiceManager;

import com.android.internal.dsskey.IDssKeyBarService;

public class DssKeyActivity extends Activity {
    /**
     * Action string that only sendHideDssKeyPanel sets and onNewIntent checks.
     */
    private static final String ACTION_HIDE_DSSKEY_PANEL = "hideDssKeyPanel";
    private IDssKeyBarService mDssKeyBarService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dss_key_panel_layout);

        DssKeyPanel dssKeyPanel = (DssKeyPanel) findViewById(R.id.dss_key_panel);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only the hide action is handled; any other intent delivered here changes nothing.
        final String action = intent.getAction();
        if (ACTION_HIDE_DSSKEY_PANEL.equals(action)) {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Backgrounding instead of finishing keeps the panel instance for the next show request.
        moveTaskToBack(true);
    }

    public static void sendShowDssKeyPanel(Context context) {
        Intent intent = new Intent(context, DssKeyActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers without an Activity context, such as a service,
        // start the panel.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityOptions options;
        options = ActivityOptions.makeCustomAnimation(
                context, R.anim.card_flip_left_in, R.anim.card_flip_left_out);
        context.startActivity(intent, options.toBundle());
    }

    public static void sendHideDssKeyPanel(Context context) {
        // Uses no custom animation, unlike sendShowDssKeyPanel.
        Intent intent = new Intent(context, DssKeyActivity.class);
        intent.setAction(ACTION_HIDE_DSSKEY_PANEL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Looks up the "dsskeybar" system service once under the activity's lock and caches the proxy.
     * The result can be null if the service is not registered.
     */
    private IDssKeyBarService getDssKeyBarService() {
        synchronized (this) {
            if (mDssKeyBarService == null) {
                mDssKeyBarService =
                    IDssKeyBarService.Stub.asInterface(ServiceManager.getService("dsskeybar"));
            }
            return mDssKeyBarService;
        }
    }
}
