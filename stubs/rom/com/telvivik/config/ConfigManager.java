/*
 * Stand-in for the ROM's config client com.telvivik.config.ConfigManager, which the device holds
 * and this project does not. It reads one plain settings file (stubs/config/settings.conf, or the
 * file named by the system property "telvivik.config"): "[MODULE|Section]" headers, then
 * "Item = value" lines. Written from this project's callers only.
 */
package com.telvivik.config;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigManager {
    public interface ConfigCallback {
        void onUpdate(String module, String submodule, String item);
    }

    public interface ModuleCallback {
        void onUpdated(String module, String submodule);
    }

    private static ConfigManager sInstance;

    private final Map<String, String> mValues = new HashMap<>();
    private final CopyOnWriteArrayList<ConfigCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ModuleCallback> mModuleCallbacks = new CopyOnWriteArrayList<>();

    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager(System.getProperty("telvivik.config", "stubs/config/settings.conf"));
        }
        return sInstance;
    }

    private ConfigManager(String path) {
        String section = "";
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1);
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq > 0) {
                    mValues.put(section + "|" + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("config file " + path, e);
        }
    }

    /** Returns null when the item is not set. */
    public synchronized String getStringConfig(String module, String submodule, String item) {
        return mValues.get(module + "|" + submodule + "|" + item);
    }

    /** Returns 0 when the item is not set or not a number. */
    public int getIntConfig(String module, String submodule, String item) {
        try {
            return Integer.parseInt(getStringConfig(module, submodule, item));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Stores a value as the ROM's settings service does and tells the callbacks on the main thread. */
    public void setConfig(final String module, final String submodule, final String item, String value) {
        synchronized (this) {
            mValues.put(module + "|" + submodule + "|" + item, value);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConfigCallback callback : mCallbacks) {
                    callback.onUpdate(module, submodule, item);
                }
                for (ModuleCallback callback : mModuleCallbacks) {
                    callback.onUpdated(module, submodule);
                }
            }
        });
    }

    public void addCallback(ConfigCallback callback) {
        mCallbacks.addIfAbsent(callback);
    }

    public void addModuleCallback(ModuleCallback callback) {
        mModuleCallbacks.addIfAbsent(callback);
    }

    public void removeModuleCallback(ModuleCallback callback) {
        mModuleCallbacks.remove(callback);
    }
}
