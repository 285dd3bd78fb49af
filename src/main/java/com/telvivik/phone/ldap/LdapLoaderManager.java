/*
 * Abstract source of LDAP loaders. createLdapLoaderManager always builds a new
 * LdapLoaderManagerImpl, while getInstance first asks the application context for a system service
 * named by INTERFACE and builds one only when none is returned.
 */
package com.telvivik.phone.ldap;

import android.content.Context;

public abstract class LdapLoaderManager {
    public static final String INTERFACE = "LdapLoaderManager";
    
    protected Context mContext;

    public static LdapLoaderManager createLdapLoaderManager(Context context) {
        return new LdapLoaderManagerImpl(context);
    }
    
    public static LdapLoaderManager getInstance(Context context) {
        context = context.getApplicationContext();
        LdapLoaderManager manager = (LdapLoaderManager) context.getSystemService(INTERFACE);
        if (manager == null) {
            // This instance is not stored, so each such call builds another manager, which
            // registers itself with ConfigManager.
            manager = new LdapLoaderManagerImpl(context);
        }
        return manager;
    }

    protected LdapLoaderManager(Context context) {
        mContext = context;
    }

    public abstract LdapLoader getLoader(int index);

    public abstract int getLoaderCount();
}
