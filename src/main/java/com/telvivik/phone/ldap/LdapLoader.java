/*
 * Looks up a caller name for one phone number against a single LDAP server config, off the main
 * thread. Each load creates a fresh client, searches the number set by setSearchNumber, turns the
 * first result entry into a display name and releases the client in a finally block. The result is
 * a ContactInfo carrying that name, or null when nothing usable is found. Starting always forces a
 * new load and stopping cancels it.
 */
package com.telvivik.phone.ldap;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.text.TextUtils;

import com.telvivik.phone.ui.ContactInfo;
import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPSearchResults;

import java.util.HashMap;
import java.util.Map;

public class LdapLoader extends AsyncTaskLoader<ContactInfo> {
    private static final String TAG = "LdapLoader";
    private LdapClient mClient;
    private LdapConfig mConfig;
    private String mSearchNumber;

    public LdapLoader(Context context, LdapConfig config) {
        super(context);
        mConfig = config;
    }

    /**
     * Must be called before the loader starts, since loadInBackground searches whatever number is
     * set at that time.
     */
    public void setSearchNumber(String number) {
        mSearchNumber = number;
    }

    @Override
    public ContactInfo loadInBackground() {
        ContactInfo info = null;
        mClient = LdapClient.newClient(getContext(), mConfig);
        try {
            // Only the first entry is used. A failure reading it is printed and leaves the result
            // null, and an empty name also gives null.
            LDAPSearchResults searchResults = mClient.searchNumber(mSearchNumber);
            if (searchResults != null && searchResults.hasMore()) {
                try {
                    LDAPEntry entry = searchResults.next();
                    String nameFound = parseContactName(entry);
                    if (!TextUtils.isEmpty(nameFound)) {
                        info = new ContactInfo(mSearchNumber);
                        info.setName(nameFound);
                    }
                } catch (LDAPException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            mClient.release();
        }
        return info;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // No result is cached, so every start runs a new search.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        onReleaseResources(null);
    }

    @Override
    public void onCanceled(ContactInfo data) {
        super.onCanceled(data);
        onReleaseResources(data);
    }

    private void onReleaseResources(ContactInfo info) {
    }

    private String parseContactName(LDAPEntry entry) {
        // Attributes absent from the entry are left out of the map, which constructName treats the
        // same as an empty value.
        String[] searchAttrs = LdapUtils.getSearchAttribute(mConfig);

        Map<String, String[]> attrsMap = new HashMap<String, String[]>();
        for (String attr : searchAttrs) {
            LDAPAttribute ldapAttr = entry.getAttribute(attr);
            if (ldapAttr != null) {
                String[] values = ldapAttr.getStringValueArray();
                attrsMap.put(attr, values);
            }
        }
        String displayName = constructName(attrsMap);
        return displayName;
    }

    /**
     * Generic function to build displayed name
     * 
     * @param attrsMap
     *            the attributes map of name
     * @return String the constructed display name
     */
    private String constructName(Map<String, String[]> attrsMap) {
        String baseNameAttrs = mConfig.getNameAttr();
        String displayName = "";
        // For a space-separated list, the first value of each attribute is joined with single
        // spaces, and a missing value still gets its separator. With "givenName sn", the values
        // John and Smith give "John Smith", while a missing sn gives "John ".
        if (baseNameAttrs.contains(" ")) {
            String[] splitedAttr = baseNameAttrs.split(" ");
            int length = splitedAttr.length;
            for (int index = 0; index < splitedAttr.length; index++) {
                String attr = splitedAttr[index];
                String[] subNameValues = attrsMap.get(attr);
                if ((subNameValues != null) && (subNameValues.length > 0) && !TextUtils.isEmpty(subNameValues[0])) {
                    displayName += subNameValues[0];
                }
                displayName += (index == length - 1) ? "" : " ";
            }
        } else {
            String[] nameValues = attrsMap.get(baseNameAttrs);
            if ((nameValues != null) && (nameValues.length > 0) && !TextUtils.isEmpty(nameValues[0])) {
                displayName = nameValues[0];
            }
        }
        return displayName;
    }
}
