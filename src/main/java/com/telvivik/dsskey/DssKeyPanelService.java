/*
 * Runs the DSS key panel inside a DssKeyService. When the service reports it has started, it
 * inflates DssKeyPanel, shares it through PhoneApp, shows it as content, and registers a receiver
 * for package removals so that the panel is told about uninstalled apps. Key events and
 * configuration changes are forwarded to the panel, which is reloaded only when the configuration
 * really differs. The receiver is registered in onDssKeyStarted and unregistered in
 * onDssKeyStopped, so those two calls must pair.
 */
package com.telvivik.dsskey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.telvivik.phone.PhoneApp;

public class DssKeyPanelService extends DssKeyService {

    private static final String TAG = DssKeyPanelService.class.getSimpleName();

    private DssKeyPanel mDssKeyPanel;

    private BroadcastReceiver mAppRemoveReceiver;

    public DssKeyPanelService() {
        setFocusable(true);
        setDebug(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores a copy as the baseline that onConfigurationChanged compares against.
        mConfiguration = new Configuration(getResources().getConfiguration());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (mDssKeyPanel != null) {
            // The panel handles events first, and only unhandled ones reach the base dispatch;
            // with no panel yet, every event is consumed.
            return mDssKeyPanel.dispatchKeyEvent(event) ? true : super.dispatchKeyEvent(event);
        }

        return true;
    }

    @Override
    protected void onDssKeyStarted() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DssKeyPanel panel = (DssKeyPanel) inflater.inflate(R.layout.dss_key_panel_layout, null);
        PhoneApp.getInstance().setDssKeyPanel(panel);
        setContentView(panel);
        mDssKeyPanel = panel;
        mAppRemoveReceiver = new PackageRemoveReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package-removed broadcasts carry a package: URI, so the filter needs this data scheme to
        // match them.
        filter.addDataScheme("package");
        registerReceiver(mAppRemoveReceiver, filter);
    }

    @Override
    protected void onDssKeyStopped() {
        unregisterReceiver(mAppRemoveReceiver);
    }

    private Configuration mConfiguration;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reloads only on a real change, and replaces the stored copy so that the next comparison
        // uses the new values.
        if (!mConfiguration.equals(newConfig)) {
            mConfiguration = new Configuration(newConfig);
            if (mDssKeyPanel != null) {
                mDssKeyPanel.reload();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    private class PackageRemoveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri data = intent.getData();
            if (data != null) {
                // For a package: URI, the scheme-specific part is the package name.
                String pkg = data.getEncodedSchemeSpecificPart();
                if (!TextUtils.isEmpty(pkg)) {
                    if (mDssKeyPanel != null) {
                        mDssKeyPanel.notifyAppRemoved(pkg);
                    }
                }
            }
        }
    }
}
