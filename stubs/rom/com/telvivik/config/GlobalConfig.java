/*
 * Stand-in for the ROM's com.telvivik.config.GlobalConfig: product-wide switches, read from the
 * ConfigManager stand-in's settings file.
 */
package com.telvivik.config;

public class GlobalConfig {
    public static boolean supportVideo() {
        return ConfigManager.getInstance().getIntConfig("EUI CONFIG MODULE", "Tele Config", "Support Video") == 1;
    }
}
