/*
 * Runs the DSS key bar, a side window kept at the screen's right edge, and starts a panel that
 * DssKeyPanelController hosts from a separate component. onCreate registers a binder under
 * "dsskeybar". It works out which panel component to use and whether the bar window waits for that
 * panel before it is added, then starts the panel. Binder calls that change state only post a
 * message to mHandler, so the bar and panel are changed on the thread that created the service.
 * mShowDssKeyPanel is the shared flag that unfold, collapse, show-bar and home-key handling all
 * read.
 */
package com.telvivik.dsskey;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.android.internal.dsskey.IDssKeyBarService;
import com.telvivik.config.ConfigManager;
import com.telvivik.dsskey.util.DssKeyBarUtils;
import com.telvivik.phone.PhoneApp;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DssKeyManagerService extends Service {

    private static final String TAG = "DssKeyManagerService";
    /**
     * Flattened "package/class" name, used when the system property is unset or when the
     * configured component does not resolve to exactly one service.
     */
    private static final String DEFAULT_PANEL_COMPONENT = "com.telvivik.phone/com.telvivik.dsskey.DssKeyPanelService";
    private static final long TIME_SHOW_PROMPT = 2000;
    private static final long TIME_SHOW_PROMPT_MORE = 5000;
    private static final long TIME_PROMPT_DISMISS_ANIM = 3000;

    /**
     * Message codes handled by mHandler; each DssKeyBarService call that changes state posts one
     * of these instead of acting directly.
     */
    private static final int MSG_UNFOLD_PANELS = 0;
    private static final int MSG_COLLAPSE_PANELS = 1;
    private static final int MSG_SHOW_BAR = 2;
    private static final int MSG_HIDE_BAR = 3;
    private static final int MSG_SAVE_CONTACT = 4;
    private static final int MSG_PROCESS_HOME_KEY = 5;

    private WindowManager mWM;
    private DssKeyBar mDssKeyBar;
    private DssKeyPanel mDssKeyPanel;
    /**
     * Records whether the panel was last requested open; only showDssKeyPanel and hideDssKeyPanel
     * change it, so repeated unfold or collapse requests do nothing.
     */
    private boolean mShowDssKeyPanel;
    /**
     * When true, the bar window is added in onDssKeyAttached rather than in onCreate, and
     * unfolding the panel also switches the bar to soft keys.
     */
    private boolean mPanelShowBar;

    private DssKeyPanelController mDssKeyPanelController;
    private ComponentName mPanelComponent;

    private Configuration mConfiguration;

    /**
     * Toggles the panel from the bar; opening is refused while the screen is locked, but closing
     * is not.
     */
    private DssKeyBar.OnNavigationListener mNavigationListener = new DssKeyBar.OnNavigationListener() {

        @Override
        public void onNavigation() {
            if (mShowDssKeyPanel) {
                handleCollapsePanels();
            } else {
                if (!DssKeyBarUtils.isScreenLocked(DssKeyManagerService.this)) {
                    handleUnfoldPanels();
                }
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing can bind through an Intent; clients reach this service through the "dsskeybar"
        // ServiceManager entry instead.
        return null;
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_UNFOLD_PANELS:
                handleUnfoldPanels();
                break;
            case MSG_COLLAPSE_PANELS:
                handleCollapsePanels();
                break;
            case MSG_SHOW_BAR:
                handleShowBar();
                break;
            case MSG_HIDE_BAR:
                handleHideBar();
                break;
            case MSG_SAVE_CONTACT:
                // msg.obj is the AddContactArgs built in autoSaveContact.
                AddContactArgs contane = (AddContactArgs) msg.obj;
                handleSaveContactUri(contane.uri, contane.displayName,
                        contane.line, contane.video);
                break;
            case MSG_PROCESS_HOME_KEY:
                handleProcessHomeKey();
                break;
            }
        }
    };

    /**
     * Acts only while the panel is closed; the bar changes to soft-key mode only when the panel
     * component owns the bar.
     */
    private void handleUnfoldPanels() {
        Log.i(TAG, "handleUnfoldPanels mShowDssKeyPanel = " + mShowDssKeyPanel);
        if (!mShowDssKeyPanel) {
            showDssKeyPanel();
            if (mPanelShowBar) {
                mDssKeyBar.changeToSoftKey();
            }
        }
    }

    /**
     * Closing always puts the bar back into DSS key mode, whatever mPanelShowBar holds.
     */
    private void handleCollapsePanels() {
        Log.i(TAG, "handleCollapsePanels mShowDssKeyPanel = " + mShowDssKeyPanel);
        if (mShowDssKeyPanel) {
            hideDssKeyPanel();
            mDssKeyBar.changeToDssKey();
        }
    }

    /**
     * The panel is shown again only if mShowDssKeyPanel is set. handleHideBar hides the panel but
     * leaves the flag set, so a panel that was open comes back with the bar.
     */
    private void handleShowBar() {
        if (mDssKeyBar.getVisibility() != View.VISIBLE) {
            mDssKeyBar.setVisibility(View.VISIBLE);
            if (mShowDssKeyPanel) {
                mDssKeyPanelController.show();
            }
            Log.i(TAG, "handleShowBar showDssKeyPanel = " + mShowDssKeyPanel);
        }
    }

    private void handleHideBar() {
        if (mDssKeyBar.getVisibility() == View.VISIBLE) {
            mDssKeyBar.setVisibility(View.GONE);
            mDssKeyPanelController.hide();
        }
    }

    /**
     * In operator mode the home key opens the panel; otherwise it closes it.
     */
    private void handleProcessHomeKey() {
        Log.i(TAG, "handleProcessHomeKey");
        if (isOperatorMode()) {
            handleUnfoldPanels();
        } else {
            handleCollapsePanels();
        }
    }

    private boolean isOperatorMode() {
        int mode = ConfigManager.getInstance().getIntConfig("EUI CONFIG MODULE",
                "Display Config", "Operator Mode");
        // Only the value 1 turns on operator mode; any other stored value counts as off.
        return mode == 1;
    }

    /**
     * Does nothing until a panel has attached, because mDssKeyPanel is first set in
     * onDssKeyAttached. The id from findEmptyKeyId is passed on unchecked.
     */
    private void handleSaveContactUri(Uri uri, String displayName,
            int line, boolean video) {
        if (mDssKeyPanel != null) {
            int id = mDssKeyPanel.findEmptyKeyId();
            Log.i(TAG, String.format("handleSaveContactUri id=%d,uri=%s,"
                + "displayName=%s,line=%d,video=%s", id, uri,
                    displayName, line, video));
            DssKeySaveService.saveContactUri(this, id, uri, displayName, line, video);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores a copy as the baseline that onConfigurationChanged compares against.
        mConfiguration = new Configuration(getResources().getConfiguration());
        DssKeyBarService service = new DssKeyBarService();
        // The binder is registered before any window exists, and isShowing dereferences
        // mDssKeyBar.
        ServiceManager.addService("dsskeybar", service);
        Log.i(TAG, "onCreate");
        mWM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent; the window layout comes from getDssKeyBarAttributes when the
        // view is added.
        mDssKeyBar = (DssKeyBar) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dss_key_bar_layout, null);
        mDssKeyBar.setOnNavigationListener(mNavigationListener);

        mDssKeyPanelController = new DssKeyPanelController(this, mHandler,
                mDssKeyPanelListener);

        // Must run before the two add calls, because it sets mPanelComponent and mPanelShowBar,
        // which both of them depend on.
        initDssKeyPanelArgs();
        if (!mPanelShowBar) {
            addDssKeyBar();
        }
        addDssKeyPanel();

        PhoneApp app = PhoneApp.getInstance();
        // Hands the bar to PhoneApp.
        app.setDssKeyBar(mDssKeyBar);
    }

    private DssKeyPanelController.Listener mDssKeyPanelListener =
            new DssKeyPanelController.Listener() {

        @Override
        public void onDssKeyAttached(Binder token) {
            // Here the bar joins the window manager only once the panel has attached.
            if (mPanelShowBar) {
                addDssKeyBar();
            }
            // Resets mShowDssKeyPanel to false, so a newly attached panel starts closed.
            hideDssKeyPanel();
            mDssKeyPanel = PhoneApp.getInstance().getDssKeyPanel();
            if (mDssKeyPanel != null) {
                mDssKeyPanel.setDssKeyBar(mDssKeyBar);
                // The bar forwards edit events only if the panel implements DssKeyEditListener.
                if (mDssKeyPanel instanceof DssKeyEditListener) {
                    mDssKeyBar.setDssKeyEditListener((DssKeyEditListener)mDssKeyPanel);
                }
            }
        }

        @Override
        public void onDssKeyDetached() {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDssKeyPanelController != null) {
            mDssKeyPanelController.stop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Reloads only on a real change, and updates the baseline first so the same configuration
        // does not trigger a second reload.
        if (!mConfiguration.equals(config)) {
            mConfiguration = new Configuration(config);
            if (mDssKeyBar != null) {
                mDssKeyBar.reload();
            }
        }
        super.onConfigurationChanged(config);
    }

    /**
     * The window is sized from dimens. It is not focusable, so key input stays with the window
     * underneath, and it sits at the right edge, centred vertically. anim picks an animation
     * style, or 0 for none.
     */
    private android.view.WindowManager.LayoutParams getDssKeyBarAttributes(boolean anim) {
        int width = getResources().getDimensionPixelSize(R.dimen.dss_key_bar_width);
        int height = getResources().getDimensionPixelSize(R.dimen.dss_key_bar_height);
        // 2029: platform-specific system window type for the bar
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width,  height,
                2029,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH, PixelFormat.TRANSPARENT);
        lp.setTitle("DssKeyBar");
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        if (anim) {
            lp.windowAnimations = android.R.style.Widget_Material_Light_CompoundButton_Star;
        } else {
            lp.windowAnimations = 0;
        }
        return lp;
    }

    /**
     * WindowManager throws IllegalStateException when the view is already attached; here it is
     * only logged, so a second add does not crash the service.
     */
    private final void addDssKeyBar() {
        WindowManager.LayoutParams lp = getDssKeyBarAttributes(true);
        try {
            mWM.addView(mDssKeyBar, lp);
        }catch (IllegalStateException e) {
            Log.e(TAG, "addDssKeyBar exp:", e);
        }
        Log.i(TAG, "addDssKeyBar");
    }

    /**
     * Rebuilds the layout params with or without animation and applies them to the bar, which must
     * already be added.
     */
    private void setDssKeyBarAnimationEnabled(boolean enabled) {
        WindowManager.LayoutParams lp = getDssKeyBarAttributes(enabled);
        mWM.updateViewLayout(mDssKeyBar, lp);
    }


    /**
     * Each start gets a fresh Binder token and the calling user's id.
     */
    private void addDssKeyPanel(){
        Binder token = new Binder();
        int userId = UserHandle.getCallingUserId();
        ComponentName name = mPanelComponent;
        mDssKeyPanelController.start(token, name, false, userId);
        Log.i(TAG, "addDssKeyBar");
    }


    private void hideDssKeyPanel() {
        mDssKeyPanelController.hide();
        mShowDssKeyPanel = false;
    }

    private void showDssKeyPanel() {
        mDssKeyPanelController.show();
        mShowDssKeyPanel = true;
    }

    /**
     * The component from the property is used only when exactly one service matches it; then the
     * show-bar flag comes from its meta-data. Otherwise the default component is used with the
     * flag set to true. For example, a property naming an uninstalled package yields an empty
     * list, which selects the default.
     */
    private void initDssKeyPanelArgs() {
        ComponentName cn = getDssKeyComponent();
        Intent intent = new Intent();
        intent.setComponent(cn);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent,
                PackageManager.GET_META_DATA);
        if (resolveInfos != null && resolveInfos.size() == 1) {
            mPanelComponent = cn;
            mPanelShowBar = shouldDssKeyShowBar(pm, resolveInfos.get(0));
        } else {
            mPanelComponent = ComponentName
                    .unflattenFromString(DEFAULT_PANEL_COMPONENT);
            mPanelShowBar = true;
        }
        Log.i(TAG, String.format("initDssKeyPanelArgs mPanelShowBar=%b, mPanelComponent=%s",
                mPanelShowBar, mPanelComponent));
    }

    private ComponentName getDssKeyComponent() {
        // The value must have the form "package/class"; unflattenFromString returns null when
        // there is no '/'.
        String name = SystemProperties.get("ro.dsskey.panel.component", DEFAULT_PANEL_COMPONENT);
        return ComponentName.unflattenFromString(name);
    }

    /**
     * Returns false when there is no meta-data, no "com.telvivik.dsskey" entry, a root other than
     * <dsskey>, or any parse or lookup error. Only a well-formed <dsskey> root can yield true.
     */
    private boolean shouldDssKeyShowBar(PackageManager pm, ResolveInfo resolveInfo) {
        boolean showBar = false;
        if (resolveInfo != null && resolveInfo.serviceInfo != null
                && resolveInfo.serviceInfo.metaData != null) {
            XmlResourceParser parser = null;
            Exception caughtException = null;
            try {
                parser = resolveInfo.serviceInfo.loadXmlMetaData(pm, "com.telvivik.dsskey");
                if (parser == null) {
                    Log.w(TAG, "No com.telvivik.dsskey meta-data");
                    return false;
                }
                Resources res = pm.getResourcesForApplication(resolveInfo.serviceInfo.applicationInfo);
                AttributeSet attrs = Xml.asAttributeSet(parser);
                int type;
                // Skips to the first start tag. On an empty document getName returns null, which
                // fails the "dsskey" check below.
                while ((type= parser.next()) != XmlPullParser.END_DOCUMENT
                        && type != XmlPullParser.START_TAG) {
                }
                String nodeName = parser.getName();
                if (!"dsskey".equals(nodeName)) {
                    Log.w(TAG, "Meta-data does not start with dsskey tag");
                    return false;
                }

                // Index 0 is the first attribute of R.styleable.DssKey, and it defaults to false
                // when absent.
                TypedArray sa = res.obtainAttributes(attrs, R.styleable.DssKey);
                showBar = sa.getBoolean(0, false);
                sa.recycle();
            } catch (PackageManager.NameNotFoundException e) {
                caughtException = e;
            } catch (IOException e) {
                caughtException = e;
            } catch (XmlPullParserException e) {
                caughtException = e;
            } finally {
                // The parser is closed on every exit, including the early returns above.
                if (parser != null) {
                    parser.close();
                }
            }
            // Any caught failure makes the result false, even if showBar was already read.
            if (caughtException != null) {
                Log.w(TAG, "Error parsing : " + resolveInfo.serviceInfo.packageName,
                        caughtException);
                return false;
            }
        }
        return showBar;
    }

    /**
     * Methods that change state post a message and return at once; the two query methods read the
     * state directly on the calling binder thread.
     */
    private class DssKeyBarService extends IDssKeyBarService.Stub {

        @Override
        public void unfoldPanels() {
            Message msg = mHandler.obtainMessage(MSG_UNFOLD_PANELS);
            msg.sendToTarget();
        }

        @Override
        public void collapsePanels() {
            Message msg = mHandler.obtainMessage(MSG_COLLAPSE_PANELS);
            msg.sendToTarget();
        }

        @Override
        public void showBar() {
            Message msg = mHandler.obtainMessage(MSG_SHOW_BAR);
            msg.sendToTarget();
        }

        @Override
        public void hideBar() {
            Message msg = mHandler.obtainMessage(MSG_HIDE_BAR);
            msg.sendToTarget();
        }

        @Override
        public boolean isShowing() {
            synchronized (DssKeyManagerService.this) {
                // Locks the service object while reading the bar's visibility.
                return mDssKeyBar.getVisibility() == View.VISIBLE ? true : false;
            }
        }

        @Override
        public boolean isPanelShowing() {
            synchronized (DssKeyManagerService.this) {
                // Requires both the flag and the controller, so after hideBar this returns false
                // even though mShowDssKeyPanel stays true.
                return mShowDssKeyPanel && mDssKeyPanelController.isShowing();
            }
        }

        @Override
        public void processHomeKey() {
            Message msg = mHandler.obtainMessage(MSG_PROCESS_HOME_KEY);
            msg.sendToTarget();
        }

        @Override
        public void autoSaveContact(Uri uri, String displayName, int line,
                boolean video) {
            Message msg = mHandler.obtainMessage(MSG_SAVE_CONTACT);
            // A Message carries a single object, so the four arguments are bundled into one
            // holder.
            AddContactArgs args = new AddContactArgs();
            args.uri = uri;
            args.displayName = displayName;
            args.line = line;
            args.video = video;
            msg.obj = args;
            msg.sendToTarget();
        }
    };

    /**
     * Field holder passed through Message.obj from autoSaveContact to handleSaveContactUri.
     */
    private class AddContactArgs {
        Uri uri;
        String displayName;
        int line;
        boolean video;
    }

}
