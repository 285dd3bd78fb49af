/*
 * A serializable launch target: either a package and class name or a URL. Each constructor fills
 * only its own fields and leaves the others null. toString prints only package and class.
 */
package com.telvivik.dsskey;

import java.io.Serializable;

// The app class
public class DssApp implements Serializable {
    /**
     * Fixed value, so serialized instances stay readable as long as the fields are compatible.
     */
    private static final long serialVersionUID = 925841085858901908L;

    private String mPackageName;
    private String mClassName;
    private String mUrl;

    public DssApp(String pkgName, String className) {
        mPackageName = pkgName;
        mClassName = className;
    }

    /**
     * Only the URL is set; getPackageName and getClassName return null.
     */
    public DssApp(String url) {
        mUrl = url;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        StringBuilder strbuf = new StringBuilder();
        strbuf.append("DssApp{mPackageName=");
        strbuf.append(mPackageName);
        strbuf.append(",");
        strbuf.append("mClassName=");
        strbuf.append(mClassName);
        strbuf.append("}");
        return strbuf.toString();
    }
}
