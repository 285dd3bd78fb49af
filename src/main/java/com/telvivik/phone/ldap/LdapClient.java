/*
 * Abstract LDAP client built from a context and an LdapConfig. newClient always returns an
 * LdapClientImpl, and callers search by phone number, then call release.
 */
package com.telvivik.phone.ldap;

import android.content.Context;

import com.novell.ldap.LDAPSearchResults;

public abstract class LdapClient {
    public static final int LDAP_VERSION = 3;
    
    protected LdapConfig mConfig;
    protected Context mContext;

    public static LdapClient newClient(Context context, LdapConfig config) {
        return new LdapClientImpl(context, config);
    }
    
    protected LdapClient(Context context, LdapConfig config) {
        mContext = context;
        mConfig = config;
    }

    public abstract LDAPSearchResults searchNumber(String number);
    public abstract void release();
}
