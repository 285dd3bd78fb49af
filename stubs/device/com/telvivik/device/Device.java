/*
 * The device stand-in: plays Android's part around the app under Robolectric. It serves the call
 * service and settings stand-ins for the intents the app binds, registers the call service's key
 * store, the contacts provider with the contacts app's picker, another app (Notes), the country
 * detector and the advertising app, plays the media player, creates the activities and services
 * the app starts or binds and the surfaces of its SurfaceViews, delivers input (bridge commands,
 * broadcasts, dial intents, keys, clicks, typed text, swipes, the lock screen, key store changes,
 * "dsskeybar" calls, an app's removal, config and provider changes) and describes what shows: the call
 * service's requests, toasts, the foreground window (with the full-screen system window it lies
 * on) with its visible texts and the videos it plays, and a PNG of it under target/screens.
 */
package com.telvivik.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Country;
import android.location.ICountryDetector;
import android.location.ICountryListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.internal.dsskey.IDssKeyBarService;
import com.telvivik.config.ConfigManager;
import com.telvivik.dsskey.DssKeyManager;
import com.telvivik.phone.PhoneApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class Device {
    public static final String ACTION_CALL_SERVICE = "com.telvivik.mtservice.intent.action.BIND_SERVICE_CALL";
    public static final String ACTION_SETTINGS_SERVICE = "com.telvivik.mtservice.intent.action.BIND_SERVICE_SETTINGS";
    private static final String ACTION_BRIDGE = "com.broadcom.bavs.intent.action.CMD_SMS";
    public static final String NOTES_PACKAGE = "com.telvivik.notes";

    private static CallService sCallService;
    private static SettingsService sSettingsService;
    private static DssKeyStore sDssKeyStore;
    private static final Map<String, Service> sBoundServices = new HashMap<>();
    /** The Application the stand-ins above belong to: a new boot (a new test) gets new ones. */
    private static Application sBoot;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    /** The intent each activity was started by, as its caller recorded it. */
    private final Map<ActivityController<? extends Activity>, Intent> mIntents = new HashMap<>();
    private final Map<String, Service> mServices = new HashMap<>();
    private final List<String> mReplies = new ArrayList<>();
    private int mToastsSeen;
    private int mScreens;

    /** The device's own services: the call service's key store, contacts, the country detector. */
    public Device() {
        // Spinners tell their listener of a selection as Android's do: in layout, once it changed.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ServiceManager.addService(DssKeyManager.SERVICE_TELVIVIK_DSSKEY, dssKeyStore());
        // The contacts, call log and directory providers of the device's other apps.
        ContactsProvider.register();
        // The contacts app's picker, which answers ACTION_PICK on the contacts.
        ShadowPackageManager packages = shadowOf(mApp.getPackageManager());
        ComponentName picker = new ComponentName(mApp.getPackageName(), ContactPicker.class.getName());
        packages.addActivityIfNotPresent(picker);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataScheme("content");
        pick.addDataAuthority(ContactsContract.AUTHORITY, null);
        packages.addIntentFilterForActivity(picker, pick);
        // Another app on the device, which a DSS key can start and "uninstall" removes.
        install(NOTES_PACKAGE, NOTES_PACKAGE + ".NotesActivity", "Notes");
        // The country detector service, which tells the country of the device's locale.
        ShadowServiceManager.addBinderService(Context.COUNTRY_DETECTOR, ICountryDetector.class, new ICountryDetector.Stub() {
            @Override
            public Country detectCountry() {
                return new Country(Locale.getDefault().getCountry(), Country.COUNTRY_SOURCE_LOCALE);
            }

            @Override
            public void addCountryListener(ICountryListener listener) {
            }

            @Override
            public void removeCountryListener(ICountryListener listener) {
            }
        });
        // The device's audio starts at its default call and ring volumes.
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // The media player plays every file and stream it is given, for a minute each.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The advertising app, which tells the call screen the video of its AD slot.
        mApp.registerReceiver(new AdService(mReplies), new IntentFilter(AdService.ACTION_GET_AD_PATH));
        // The device's own apps that send the phone its broadcasts (the bridge's SMS service, the
        // call service, the advertising app) hold its broadcast permission; here they send as the app.
        shadowOf(mApp).grantPermissions(PhoneApp.PERMISSION_BROADCAST);
    }

    /** The device's Notes app, another app that holds none of the phone's permissions. */
    public Context otherApp() throws PackageManager.NameNotFoundException {
        return mApp.createPackageContext(NOTES_PACKAGE, 0);
    }

    /** The device's product id (the ROM's ro.product.telvivik.id); set before the app starts (@BeforeClass). */
    public static void product(String id) {
        ShadowSystemProperties.override("ro.product.telvivik.id", id);
    }

    /** Installs a launcher app of one activity. */
    private void install(String pkg, String activityName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = activityName;
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.applicationInfo = info.applicationInfo;
        ShadowPackageManager packages = shadowOf(mApp.getPackageManager());
        packages.installPackage(info);
        packages.addOrUpdateActivity(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(new ComponentName(pkg, activityName), launcher);
    }

    private static void newBoot() {
        if (sBoot != RuntimeEnvironment.getApplication()) {
            sBoot = RuntimeEnvironment.getApplication();
            sCallService = null;
            sSettingsService = null;
            sDssKeyStore = null;
            sBoundServices.clear();
        }
    }

    public static synchronized CallService callService() {
        newBoot();
        if (sCallService == null) {
            sCallService = new CallService();
        }
        return sCallService;
    }

    public static synchronized DssKeyStore dssKeyStore() {
        newBoot();
        if (sDssKeyStore == null) {
            sDssKeyStore = new DssKeyStore(System.getProperty("telvivik.dsskeys", "stubs/config/dsskeys.conf"));
        }
        return sDssKeyStore;
    }

    /**
     * The binder that answers a bind: the device's stand-in for the intent, else the app's own
     * service that the intent names, created once and asked for its binder as Android does.
     */
    static synchronized IBinder bind(Intent intent) {
        newBoot();
        IBinder binder = serviceFor(intent);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (binder != null || info == null) {
            return binder;
        }
        Service service = sBoundServices.get(info.serviceInfo.name);
        if (service == null) {
            ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            service = Robolectric.buildService(classOf(component, Service.class), intent).create().get();
            sBoundServices.put(info.serviceInfo.name, service);
        }
        return service.onBind(intent);
    }

    /** The device's binder for a service intent the app binds, or null when the device has none. */
    static synchronized IBinder serviceFor(Intent intent) {
        newBoot();
        if (ACTION_CALL_SERVICE.equals(intent.getAction())) {
            return callService();
        }
        if (ACTION_SETTINGS_SERVICE.equals(intent.getAction())) {
            if (sSettingsService == null) {
                sSettingsService = new SettingsService();
            }
            return sSettingsService;
        }
        return null;
    }

    /** Runs what is queued, then creates what the app started, until nothing is left to do. */
    public void pump() {
        for (int round = 0; round < 100; round++) {
            boolean busy = idle();
            busy |= startServices();
            busy |= startActivities();
            busy |= closeFinished();
            busy |= DeviceSurfaceViewShadow.sync(windows());
            if (!busy) {
                return;
            }
        }
    }

    /** Runs the work queued on every looper, the main one and the app's threads; true if there was any. */
    public boolean idle() {
        boolean busy = false;
        for (int round = 0; round < 100; round++) {
            boolean ran = awaitBackground();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive() && !shadowOf(looper).isIdle()) {
                    ran = true;
                    shadowOf(looper).idle();
                }
            }
            if (!ran) {
                break;
            }
            busy = true;
        }
        return busy;
    }

    /** Waits for the app's background tasks (AsyncTask, as loaders use) to end; true if there were any. */
    private static boolean awaitBackground() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        boolean waited = false;
        try {
            for (int i = 0; i < 1000 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
                waited = true;
                Thread.sleep(5); // real time: the device's clock stands still meanwhile
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return waited;
    }

    /** Lets the app's own delayed work (timers, dismiss delays) run as if the time had passed. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        pump();
    }

    private boolean startServices() {
        boolean started = false;
        for (Intent intent; (intent = shadowOf(mApp).getNextStartedService()) != null; ) {
            ComponentName component = intent.getComponent();
            if (serviceFor(intent) != null) {
                continue;
            }
            if (component == null) {
                ResolveInfo info = mApp.getPackageManager().resolveService(intent, 0);
                if (info == null) {
                    // No service on the device takes it: the bridge's replies end here.
                    mReplies.add(intent.getAction() + " " + intent.getStringExtra("PARAM5"));
                    continue;
                }
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            Service service = mServices.get(component.getClassName());
            if (service == null) {
                service = Robolectric.buildService(classOf(component, Service.class), intent).create().get();
                mServices.put(component.getClassName(), service);
            }
            service.onStartCommand(intent, 0, 1);
            started = true;
        }
        return started;
    }

    private boolean startActivities() {
        boolean started = false;
        for (Intent intent; (intent = shadowOf(mApp).getNextStartedActivity()) != null; ) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    // No activity on the device takes it (calls, contacts): it is shown as sent.
                    mReplies.add(intent.getAction() + " " + intent.getData() + " " + intent.getExtras());
                    continue;
                }
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
            Class<? extends Activity> cls = classOf(component, Activity.class);
            ActivityController<? extends Activity> running = find(cls);
            ActivityController<? extends Activity> top = top();
            if (running != null) {
                if (running != top) {
                    top.pause().stop();
                    mActivities.remove(running);
                    mActivities.add(running);
                    running.newIntent(intent).restart().resume();
                } else {
                    running.pause().newIntent(intent).resume();
                }
            } else {
                if (top != null) {
                    top.pause().stop();
                }
                ActivityController<? extends Activity> created = Robolectric.buildActivity(cls, new Intent(intent)).setup();
                mActivities.add(created);
                mIntents.put(created, intent);
            }
            started = true;
        }
        return started;
    }

    private boolean closeFinished() {
        boolean closed = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(mActivities)) {
            if (controller.get().isFinishing()) {
                boolean wasTop = controller == top();
                if (wasTop) {
                    controller.pause();
                }
                controller.stop().destroy();
                mActivities.remove(controller);
                Intent startedBy = mIntents.remove(controller);
                if (wasTop && top() != null) {
                    top().restart();
                    if (controller.get() instanceof ContactPicker) {
                        // The picked contact goes back to the activity that asked, before it resumes.
                        shadowOf(top().get()).receiveResult(startedBy, shadowOf(controller.get()).getResultCode(),
                                shadowOf(controller.get()).getResultIntent());
                    }
                    top().resume();
                }
                closed = true;
            }
        }
        return closed;
    }

    private ActivityController<? extends Activity> find(Class<?> cls) {
        for (ActivityController<? extends Activity> controller : mActivities) {
            // A finishing activity is not brought back: Android starts a new instance.
            if (controller.get().getClass() == cls && !controller.get().isFinishing()) {
                return controller;
            }
        }
        return null;
    }

    private ActivityController<? extends Activity> top() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /** The activity in front, or null. */
    public Activity foregroundActivity() {
        return top() == null ? null : top().get();
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> classOf(ComponentName component, Class<T> base) {
        try {
            return (Class<? extends T>) Class.forName(component.getClassName()).asSubclass(base);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visible windows, front last: activities in front, dialogs, popups and system windows. */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        Activity front = foregroundActivity();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root == null || root.getVisibility() != View.VISIBLE) {
                continue;
            }
            Activity owner = ownerOf(root);
            if (owner != null && owner != front) {
                continue;
            }
            roots.add(root);
        }
        // Android stacks system window types (TYPE_PHONE to TYPE_SYSTEM_ERROR) above the application
        // windows, whatever their order; the ROM's key bar and panel lie among the applications'.
        roots.sort(Comparator.comparing(root -> {
            int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
            return type >= WindowManager.LayoutParams.TYPE_PHONE && type <= WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }));
        return roots;
    }

    private Activity ownerOf(View root) {
        for (ActivityController<? extends Activity> controller : mActivities) {
            if (controller.get().getWindow().peekDecorView() == root) {
                return controller.get();
            }
        }
        return null;
    }

    public View foregroundWindow() {
        List<View> roots = windows();
        return roots.isEmpty() ? null : roots.get(roots.size() - 1);
    }

    /** Handles one input line and returns what the device shows afterwards. */
    public List<String> run(String line) {
        String usage = deliver(line);
        pump();
        return describe(usage);
    }

    /**
     * Hands one input line to the app (bridge command, broadcast, dial intent, key or click)
     * without running what it queues. Returns a note for the user, or null.
     */
    public String deliver(String line) {
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().substring(words[0].length()).trim();
        if (words[0].startsWith("on") || words[0].equals("callinfo")) {
            Intent intent = new Intent(ACTION_BRIDGE);
            intent.putExtra("PARAM4", line.trim());
            mApp.sendBroadcast(intent);
        } else if (words[0].equals("broadcast") && words.length > 1) {
            Intent intent = new Intent(words[1]);
            for (int i = 2; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                if (pair.length == 2 && pair[1].matches("'.*'")) {
                    intent.putExtra(pair[0], pair[1].substring(1, pair[1].length() - 1));
                } else if (pair.length == 2 && pair[1].matches("-?\\d+")) {
                    intent.putExtra(pair[0], Integer.parseInt(pair[1]));
                } else if (pair.length == 2) {
                    intent.putExtra(pair[0], pair[1]);
                }
            }
            mApp.sendBroadcast(intent);
        } else if (words[0].equals("dial") && words.length > 1) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(words[1]));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (words.length > 2) {
                intent.putExtra("line", Integer.parseInt(words[2]));
            }
            mApp.startActivity(intent);
        } else if (words[0].equals("start") && words.length > 1) {
            // Another app (e.g. the lock screen) starts an exported activity by its class name.
            Intent intent = new Intent().setClassName(mApp, words[1].startsWith(".") ? mApp.getPackageName() + words[1] : words[1]);
            mApp.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (words[0].equals("key") && words.length > 1) {
            key(KeyEvent.keyCodeFromString("KEYCODE_" + words[1].toUpperCase()));
        } else if (words[0].equals("click") || words[0].equals("longclick")) {
            pump();
            View view = findView(rest);
            if (view == null) {
                return "no view shows \"" + rest + "\"";
            }
            return click(view, words[0].equals("longclick"));
        } else if (words[0].equals("type") && words.length > 1) {
            // As the soft keyboard does: the text goes to the focused field's input connection.
            pump();
            View root = focusedWindow();
            View field = root == null ? null : root.findFocus();
            InputConnection input = field == null ? null : field.onCreateInputConnection(new EditorInfo());
            if (input == null) {
                return "no field takes text";
            }
            input.commitText(rest, 1);
        } else if (words[0].equals("wait") && words.length > 1) {
            advance(Long.parseLong(words[1]));
        } else if (words[0].equals("swipe") && words.length > 1) {
            pump();
            View view = words.length > 2 ? findView(line.trim().split("\\s+", 3)[2]) : focusedWindow();
            if (view == null) {
                return "no view to swipe";
            }
            swipe(view, words[1].equals("right"));
        } else if (words[0].equals("lock") || words[0].equals("unlock")) {
            ShadowKeyguardManager keyguard = shadowOf((KeyguardManager) mApp.getSystemService(Context.KEYGUARD_SERVICE));
            keyguard.setKeyguardLocked(words[0].equals("lock"));
            keyguard.setIsKeyguardSecure(words[0].equals("lock"));
        } else if (words[0].equals("uninstall") && words.length > 1) {
            // The device removes an app and tells the others.
            shadowOf(mApp.getPackageManager()).removePackage(words[1]);
            mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", words[1], null)));
        } else if (words[0].equals("config") && rest.contains("=")) {
            // The ROM's settings change, as its settings service or web page changes them.
            String[] item = rest.substring(0, rest.indexOf('=')).trim().split("\\|");
            if (item.length != 3) {
                return "config MODULE|SECTION|ITEM = VALUE";
            }
            ConfigManager.getInstance().setConfig(item[0], item[1], item[2], rest.substring(rest.indexOf('=') + 1).trim());
        } else if (words[0].equals("provider") && words.length > 2) {
            // Another app changes its provider's data: the contacts app its contacts, the call service its call log.
            ContentValues values = new ContentValues();
            String name = null;
            for (int i = 3; i < words.length; i++) {
                int eq = words[i].indexOf('=');
                if (eq > 0) {
                    name = words[i].substring(0, eq);
                    values.put(name, words[i].substring(eq + 1));
                } else if (name != null) {
                    values.put(name, values.getAsString(name) + " " + words[i]);
                }
            }
            Uri uri = Uri.parse(words[2]);
            if (words[1].equals("insert")) {
                mApp.getContentResolver().insert(uri, values);
            } else if (words[1].equals("update")) {
                mApp.getContentResolver().update(uri, values, null, null);
            } else if (words[1].equals("delete")) {
                mApp.getContentResolver().delete(uri, null, null);
            } else {
                return "provider insert|update|delete URI [name=value ...]";
            }
        } else if (words[0].equals("dsskey") && words.length > 1) {
            dssKeyStore().change(rest);
        } else if (words[0].equals("dsskeybar") && words.length > 1) {
            // A caller of the system's "dsskeybar" service, as the ROM's keys and status bar are.
            try {
                Object bar = IDssKeyBarService.Stub.asInterface(ServiceManager.getService("dsskeybar"));
                for (Method method : IDssKeyBarService.class.getMethods()) {
                    if (method.getName().equals(words[1]) && method.getParameterCount() == words.length - 2) {
                        // Its arguments, read as the method's types; "" is an empty string.
                        Object[] args = new Object[words.length - 2];
                        for (int i = 0; i < args.length; i++) {
                            Class<?> type = method.getParameterTypes()[i];
                            String word = words[i + 2].equals("\"\"") ? "" : words[i + 2];
                            args[i] = type == Uri.class ? Uri.parse(word) : type == int.class ? Integer.valueOf(word)
                                    : type == boolean.class ? Boolean.valueOf(word) : word;
                        }
                        return words[1] + ": " + method.invoke(bar, args);
                    }
                }
                return "dsskeybar: no method " + words[1] + " of " + (words.length - 2) + " arguments";
            } catch (ReflectiveOperationException | NullPointerException e) {
                return "dsskeybar: " + e;
            }
        } else if (!words[0].isEmpty()) {
            return "commands: on..., callinfo --callid ID, broadcast ACTION [name=value ...], dial URI [line], start .ACTIVITY, key NAME, "
                    + "click TEXT, longclick TEXT, type TEXT, swipe left|right [TEXT], lock, unlock, "
                    + "dsskey INDEX KIND [name=value ...], dsskeybar METHOD [ARG ...], uninstall PACKAGE, "
                    + "config MODULE|SECTION|ITEM = VALUE, provider insert|update|delete URI [name=value ...], wait MS, quit";
        }
        return null;
    }

    public void key(int keyCode) {
        pump();
        View root = focusedWindow();
        if (root != null) {
            long now = SystemClock.uptimeMillis();
            root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
            root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        }
        pump();
    }

    /** Clicks the shown view TEXT (see findView) and returns the requests the call service got. */
    public List<String> click(String text) {
        click(findView(text), false);
        return callService().takeRequests();
    }

    /** A touch on a view, which a disabled view ignores; returns a note for the user then, else null. */
    public String click(View view, boolean longClick) {
        if (!view.isEnabled()) {
            return "the view is disabled: the touch does nothing";
        }
        if (view.getParent() instanceof AdapterView && !longClick && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else if (longClick) {
            view.performLongClick();
        } else if (view instanceof EditText) {
            // A tap on a text field, after its text, gives it the focus for the keys and text typed next.
            view.requestFocus();
            Selection.setSelection(((EditText) view).getText(), ((EditText) view).length());
        } else {
            view.performClick();
        }
        pump();
        return null;
    }

    /** A drag across the middle of a view: to the left, or to the right, over 60% of its width. */
    public void swipe(View view, boolean right) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float from = at[0] + view.getWidth() * (right ? 0.2f : 0.8f);
        float to = at[0] + view.getWidth() * (right ? 0.8f : 0.2f);
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = from + (to - from) * Math.min(step, 9) / 9f;
            MotionEvent event = MotionEvent.obtain(down, down + step * 20, action, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        advance(500);
    }

    /** The shown view whose text is TEXT, or whose id is named TEXT, front window first. */
    public View findView(String text) {
        pump();
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = findView(roots.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View findView(View view, String text) {
        if (!view.isShown() || scrolledAway(view)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findView(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        boolean byText = view instanceof TextView && text.contentEquals(((TextView) view).getText());
        boolean byId = view.getId() > 0 && text.equals(idName(view));
        // A key that shows only an icon is found by the icon's name.
        boolean byIcon = view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && text.equals(resourceName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
        if (byText || byId || byIcon) {
            View target = view;
            while (!target.isClickable() && !target.isLongClickable() && target.getParent() instanceof View
                    && !(target.getParent() instanceof AdapterView)) {
                target = (View) target.getParent();
            }
            return target.getParent() instanceof AdapterView || target.isClickable() || target.isLongClickable() ? target : view;
        }
        return null;
    }

    private String idName(View view) {
        return resourceName(view.getId());
    }

    private String resourceName(int id) {
        try {
            return id == 0 ? null : mApp.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The visible, non-empty texts of a window, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || scrolledAway(view)) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The videos a window shows: each shown VideoView's uri or file, and whether it plays. */
    public static List<String> videos(View view) {
        List<String> videos = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return videos;
        }
        if (view instanceof VideoView) {
            Object source = ReflectionHelpers.getField(view, "mUri");
            videos.add(source + (((VideoView) view).isPlaying() ? " playing" : " stopped"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                videos.addAll(videos(group.getChildAt(i)));
            }
        }
        return videos;
    }

    /** A child its parent has scrolled out of sight sideways, as the other pages of a pager. */
    private static boolean scrolledAway(View view) {
        if (!(view.getParent() instanceof ViewGroup) || view.getWidth() == 0) {
            return false;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        int left = view.getLeft() - parent.getScrollX();
        return left >= parent.getWidth() || left + view.getWidth() <= 0;
    }

    /** The toasts shown since the last call. */
    public List<String> takeToasts() {
        List<String> texts = new ArrayList<>();
        List<Toast> toasts = shadowOf(mApp).getShownToasts();
        for (Toast toast : toasts.subList(Math.min(mToastsSeen, toasts.size()), toasts.size())) {
            texts.add(toast.getView() != null ? String.join(" ", texts(toast.getView())) : ShadowToast.getTextOfLatestToast());
        }
        mToastsSeen = toasts.size();
        return texts;
    }

    private List<String> describe(String note) {
        List<String> out = new ArrayList<>();
        if (note != null) {
            out.add(note);
        }
        for (String request : callService().takeRequests()) {
            out.add("call service <- " + request);
        }
        for (String reply : mReplies) {
            out.add("sent: " + reply);
        }
        mReplies.clear();
        for (String toast : takeToasts()) {
            out.add("toast: " + toast);
        }
        List<View> screen = screen();
        if (screen.isEmpty()) {
            out.add("window: none");
            return out;
        }
        // Drawn first: drawing lets a scroll (a pager's page change) end, as the texts then show.
        String screenshot = screen.size() == 1 ? screenshot(screen.get(0)) : screenshot(screen);
        for (int i = screen.size() - 1; i >= 0; i--) {
            View root = screen.get(i);
            String title = foregroundActivity() != null && ownerOf(root) != null
                    ? foregroundActivity().getClass().getSimpleName()
                    : root.getClass().getSimpleName() + " " + root.getContext().getClass().getSimpleName();
            out.add("window: " + title + " " + texts(root));
            for (String video : videos(root)) {
                out.add("video: " + video);
            }
        }
        out.add("screen: " + screenshot);
        return out;
    }

    /**
     * What shows, back to front: the front window alone, or, when it lies over a full-screen
     * system window (the DSS key panel), that window and every window over it.
     */
    public List<View> screen() {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (frame(roots.get(i)).equals(display())) {
                return ownerOf(roots.get(i)) == null ? roots.subList(i, roots.size()) : roots.subList(roots.size() - 1, roots.size());
            }
        }
        return roots.isEmpty() ? roots : roots.subList(roots.size() - 1, roots.size());
    }

    /** The window keys go to: the front one that may take focus. */
    public View focusedWindow() {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            ViewGroup.LayoutParams lp = roots.get(i).getLayoutParams();
            if (!(lp instanceof WindowManager.LayoutParams)
                    || (((WindowManager.LayoutParams) lp).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return roots.get(i);
            }
        }
        return null;
    }

    private Rect display() {
        DisplayMetrics metrics = mApp.getResources().getDisplayMetrics();
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /** Where a window lies on the screen, placed by its gravity as the window manager does. */
    private Rect frame(View root) {
        Rect frame = new Rect();
        WindowManager.LayoutParams lp = root.getLayoutParams() instanceof WindowManager.LayoutParams
                ? (WindowManager.LayoutParams) root.getLayoutParams() : new WindowManager.LayoutParams();
        Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), display(), lp.x, lp.y, frame);
        return frame;
    }

    /** Draws windows, back to front, each at its place on the screen, into target/screens/NNN.png. */
    public String screenshot(List<View> roots) {
        Rect display = display();
        Bitmap bitmap = Bitmap.createBitmap(display.width(), display.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            Rect frame = frame(root);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
        }
        return save(bitmap);
    }

    /** Draws a window into target/screens/NNN.png and returns the file's path. */
    public String screenshot(View root) {
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return "(not laid out)";
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return save(bitmap);
    }

    private String save(Bitmap bitmap) {
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%03d.png", ++mScreens));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return "(" + e.getMessage() + ")";
        }
        return file.getPath();
    }
}
