/*
 * Maps configuration item names of the form "LDAP<n> <key>", with n from 1 to 4, to caller-chosen
 * codes. addConfig keeps one child per base key, each holding its code and an anchored pattern.
 * match tests the children in insertion order, and the first hit stores the digit as that child's
 * id and becomes the current child. getId reads the id of the current child, so it only reflects
 * the latest match call.
 */
package com.telvivik.phone.ldap;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ConfigMatcher {
    public static final int NO_MATCH = -1;
    
    private int mId;
    private int mCode = -1;
    private String mKey = "";
    private Pattern mPattern;
    private ArrayList<ConfigMatcher> mChildren = new ArrayList<>();
    private ConfigMatcher mChild = this;

    /**
     * Negative codes are rejected, so NO_MATCH can never be stored, while zero is accepted. Adding
     * an existing key again replaces that child's code and pattern instead of adding a duplicate.
     */
    public void addConfig(String baseKey, int code) {
        if (code < 0) {
            throw new IllegalArgumentException("code " + code + " is invalid: it must be positive");
        }

        ConfigMatcher child = null;
        int t = mChildren.size();
        for (int i = 0; i < t; i++) {
            child = mChildren.get(i);
            if (baseKey.equals(child.mKey)) {
                break;
            } else {
                child = null;
            }
        }
        if (child == null) {
            child = new ConfigMatcher();
            child.mKey = baseKey;
            mChildren.add(child);
        }
        child.mCode = code;
        child.mPattern = Pattern.compile("^LDAP[1-4] " + baseKey + "$");
    }

    public int getId() {
        return mChild.mId;
    }

    public int match(String key) {
        int ret = NO_MATCH;
        if (key == null) {
            return ret;
        }

        ConfigMatcher child;
        int i, numChildren = mChildren.size();
        for (i = 0; i < numChildren; i++) {
            child = mChildren.get(i);

            Pattern pattern = child.mPattern;
            if (pattern != null && pattern.matcher(key).find()) {
                // The digit after "LDAP" is the config id
                child.mId = Integer.valueOf("" + key.charAt(4));
                mChild = child;
                break;
            }
        }
        // When no child matched, the current child resets to this root, whose id is never set and
        // stays 0, so getId then returns 0.
        if (i == numChildren) {
            mChild = this;
        } else {
            ret = mChild.mCode;
        }

        return ret;
    }
}
