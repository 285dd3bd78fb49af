/*
 * Plain holder for one numbered LDAP server setting: connection, authentication, the attributes to
 * read from entries, the base DN and a search switch. Setters take each group together, and
 * getters return values unchanged apart from the port default applied in setServer.
 */
package com.telvivik.phone.ldap;

public class LdapConfig {
    private int mId;
    private String mTitle = "";
    private boolean mUseSSL;
    private String mServer = "";
    /**
     * 389 is the default LDAP port, and it stands until setServer runs.
     */
    private int mPort = 389;
    private int mAuthenticate;
    private String mUsername = "";
    private String mPassword = "";
    /**
     * May hold several attribute names separated by spaces, and LdapLoader joins their first
     * values into the display name.
     */
    private String mNameAttr = "";
    private String mTelAttr = "";
    private String mMobileAttr = "";
    private String mOtherAttr = "";
    private String mBaseDN = "";
    private boolean mSearchEnabled;

    public LdapConfig(int id, String title) {
        mId = id;
        mTitle = title;
    }

    public LdapConfig(int id) {
        this(id, "");
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * A port of 0 picks the standard default: setServer(true, host, 0) stores 636 and
     * setServer(false, host, 0) stores 389, while any other port is kept as given.
     */
    public void setServer(boolean useSSL, String server, int port) {
        mUseSSL = useSSL;
        mServer = server;
        mPort = port;
        if (mPort == 0) {
            mPort = useSSL ? 636 : 389;
        }
    }

    public void setAuthentication(int authen, String username, String password) {
        mAuthenticate = authen;
        mUsername = username;
        mPassword = password;
    }

    public void setAttributes(String displayName, String telAttr, String mobileAttr,
            String otherAttr) {
        mNameAttr = displayName;
        mTelAttr = telAttr;
        mMobileAttr = mobileAttr;
        mOtherAttr = otherAttr;
    }

    public void setBaseDN(String baseDN) {
        mBaseDN = baseDN;
    }

    public void setSearchEnabled(boolean enabled) {
        mSearchEnabled = enabled;
    }

    public boolean isSearchEnabled() {
        return mSearchEnabled;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getServer() {
        return mServer;
    }

    public int getPort() {
        return mPort;
    }

    public String getBaseDN() {
        return mBaseDN;
    }

    public boolean useSSL() {
        return mUseSSL;
    }

    public int getAuthenticate() {
        return mAuthenticate;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getTelAttr() {
        return mTelAttr;
    }

    public String getMobileAttr() {
        return mMobileAttr;
    }

    public String getOtherAttr() {
        return mOtherAttr;
    }

    public String getNameAttr() {
        return mNameAttr;
    }

    /**
     * Lists id, title, server, port, base DN and name attributes only, leaving out the username
     * and password.
     */
    @Override
    public String toString() {
        return "LdapConfig(" + mId + "){title:" + mTitle 
                + ", server:" + mServer 
                + ", port:" + mPort
                + ", baseDN:" + mBaseDN 
                + ", nameAttrs:" + mNameAttr 
                + "}";
    }
}
