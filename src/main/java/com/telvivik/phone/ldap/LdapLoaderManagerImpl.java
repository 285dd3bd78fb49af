/*
 * Keeps the four numbered LDAP configs in memory, updates them from configuration change callbacks
 * and hands out one loader per usable config. The constructor reads configs 1 to 4 and registers
 * with ConfigManager. onUpdate uses the shared static matcher to find which config and which
 * setting group an item belongs to, then re-reads that whole group. getLoaderCount rebuilds the
 * loader list from the configs that pass verification, and getLoader indexes that list, so
 * getLoaderCount must run first.
 */
package com.telvivik.phone.ldap;

import android.content.Context;
import android.util.Log;

import com.telvivik.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class LdapLoaderManagerImpl extends LdapLoaderManager implements ConfigManager.ConfigCallback {
    private static final String TAG = "LdapLoaderManager";
    /**
     * Group codes for the matcher: all items in one group are re-read together when any of them
     * changes.
     */
    private static final int MATCH_SERVER = 0;
    private static final int MATCH_AUTH = 1;
    private static final int MATCH_ATTRIBUTE = 2;
    private static final int MATCH_BASE_DN = 3;
    private static final int MATCH_ENABLE_SEARCH = 4;

    /**
     * Each item name is registered once under its group, using the same keys read in
     * getLdapConfig. Title is not registered, so a title change is not picked up by onUpdate.
     */
    private static ConfigMatcher sConfigMatcher = new ConfigMatcher();
    static {
        sConfigMatcher.addConfig("Use SSL", MATCH_SERVER);
        sConfigMatcher.addConfig("Server", MATCH_SERVER);
        sConfigMatcher.addConfig("port", MATCH_SERVER);
        
        sConfigMatcher.addConfig("Authenticate", MATCH_AUTH);
        sConfigMatcher.addConfig("Username", MATCH_AUTH);
        sConfigMatcher.addConfig("Password", MATCH_AUTH);
        
        sConfigMatcher.addConfig("Displayname", MATCH_ATTRIBUTE);
        sConfigMatcher.addConfig("Tel Attr", MATCH_ATTRIBUTE);
        sConfigMatcher.addConfig("Mobile Attr", MATCH_ATTRIBUTE);
        sConfigMatcher.addConfig("Other Attr", MATCH_ATTRIBUTE);
        
        sConfigMatcher.addConfig("Base", MATCH_BASE_DN);
        
        sConfigMatcher.addConfig("Enable Search", MATCH_ENABLE_SEARCH);
    }

    private HashMap<Integer, LdapConfig> mConfigMap = new HashMap<>();
    private List<LdapLoader> mLoaderList = new ArrayList<>();

    LdapLoaderManagerImpl(Context context) {
        super(context);
        
        loadLdapConfigs();
        ConfigManager cm = ConfigManager.getInstance();
        cm.addCallback(this);
    }

    @Override
    public int getLoaderCount() {
        // Every call discards the previous loaders and builds new ones, so loaders obtained
        // earlier are no longer in the list.
        updateLdapLoaders();
        return mLoaderList.size();
    }
    
    @Override
    public LdapLoader getLoader(int index) {
        // Out-of-range indexes give null, and so does any index before the first getLoaderCount
        // call.
        return (index >= 0 && index < mLoaderList.size()) ? mLoaderList.get(index) : null;
    }

    private void updateLdapLoaders() {
        mLoaderList.clear();
        for (Iterator<Map.Entry<Integer, LdapConfig>> iterator = mConfigMap.entrySet().iterator(); iterator
                .hasNext();) {
            Map.Entry<Integer, LdapConfig> entry = iterator.next();
            LdapConfig config = entry.getValue();
            // Configs failing LdapUtils.verifyLdapConfig get no loader, so indexes count only the
            // configs that pass.
            if (LdapUtils.verifyLdapConfig(config)) {
                Log.i(TAG, "updateLdapLoaders config = " + config);
                LdapLoader loader = new LdapLoader(mContext, config);
                mLoaderList.add(loader);
            }
        }
    }

    @Override
    public void onUpdate(String module, String submodule, String item) {
        if (LdapUtils.isLdapConfig(module, submodule)) {
            // match must come before getId, since getId reads the child chosen by the latest
            // match. For "LDAP3 Tel Attr" the code is MATCH_ATTRIBUTE and the id is 3. An
            // unmatched item gives NO_MATCH and id 0, which has no entry in the map, so nothing
            // changes.
            int code = sConfigMatcher.match(item);
            int id = sConfigMatcher.getId();
            LdapConfig config = mConfigMap.get(id);
            Log.i(TAG, "onUpdate item = " + item + ", match code = " + code);
            if (config != null) {
                switch (code) {
                    case MATCH_SERVER:
                        // The whole server group is re-read so that setServer sees SSL and port
                        // together and can apply the default port when the stored port is 0.
                        boolean useSsl = LdapUtils.getIntLdapConfig(id, "Use SSL") == 1;
                        String server = LdapUtils.getStringLdapConfig(id, "Server");
                        int port = LdapUtils.getIntLdapConfig(id, "port");
                        config.setServer(useSsl, server, port);
                        break;
                    case MATCH_AUTH:
                        int authenticate = LdapUtils.getIntLdapConfig(id, "Authenticate");
                        String username = LdapUtils.getStringLdapConfig(id, "Username");
                        String password = LdapUtils.getStringLdapConfig(id, "Password");
                        config.setAuthentication(authenticate, username, password);
                        break;
                    case MATCH_ATTRIBUTE:
                        String nameAttr = LdapUtils.getStringLdapConfig(id, "Displayname");
                        String telAttr = LdapUtils.getStringLdapConfig(id, "Tel Attr");
                        String mobileAttr = LdapUtils.getStringLdapConfig(id, "Mobile Attr");
                        String otherAttr = LdapUtils.getStringLdapConfig(id, "Other Attr");
                        config.setAttributes(nameAttr, telAttr, mobileAttr, otherAttr);
                        break;
                    case MATCH_BASE_DN:
                        String baseDN = LdapUtils.getStringLdapConfig(id, "Base");
                        config.setBaseDN(baseDN);
                        break;
                    case MATCH_ENABLE_SEARCH:
                        // Only a stored value of 1 enables search, and any other value disables
                        // it.
                        boolean enableSearch = LdapUtils.getIntLdapConfig(id, "Enable Search") == 1;
                        config.setSearchEnabled(enableSearch);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void loadLdapConfigs() {
        // Ids run from 1 to 4, the same range the matcher's pattern accepts, and every id gets an
        // entry even when it is unconfigured.
        for (int i = 1; i <= 4; i++) {
            LdapConfig config = getLdapConfig(i);
            mConfigMap.put(i, config);

            Log.i(TAG, "loadLdapConfigs config = " + config);
        }
    }

    /**
     * Reads every setting for one id through LdapUtils and builds the config in one step. The
     * integer flags count as true only when they equal 1.
     */
    private LdapConfig getLdapConfig(int id) {
        String title = LdapUtils.getStringLdapConfig(id, "Title");
        boolean useSsl = LdapUtils.getIntLdapConfig(id, "Use SSL") == 1;
        String server = LdapUtils.getStringLdapConfig(id, "Server");
        int port = LdapUtils.getIntLdapConfig(id, "port");
        int authenticate = LdapUtils.getIntLdapConfig(id, "Authenticate");
        String username = LdapUtils.getStringLdapConfig(id, "Username");
        String password = LdapUtils.getStringLdapConfig(id, "Password");
        String nameAttr = LdapUtils.getStringLdapConfig(id, "Displayname");
        String telAttr = LdapUtils.getStringLdapConfig(id, "Tel Attr");
        String mobileAttr = LdapUtils.getStringLdapConfig(id, "Mobile Attr");
        String otherAttr = LdapUtils.getStringLdapConfig(id, "Other Attr");
        String baseDN = LdapUtils.getStringLdapConfig(id, "Base");
        boolean enableSearch = LdapUtils.getIntLdapConfig(id, "Enable Search") == 1;
        
        LdapConfig config = new LdapConfig(id, title);
        config.setServer(useSsl, server, port);
        config.setAuthentication(authenticate, username, password);
        config.setAttributes(nameAttr, telAttr, mobileAttr, otherAttr);
        config.setBaseDN(baseDN);
        config.setSearchEnabled(enableSearch);
        return config;
    }
}
