/*
 * Null-tolerant helpers for comparing Uri values and converting them to and from strings.
 */
package com.telvivik.phone.contacts.util;

import android.net.Uri;

public class UriUtils {

    private UriUtils() {
    }

    public static boolean areEqual(Uri uri1, Uri uri2) {
        // Two nulls count as equal; exactly one null gives false.
        return uri1 == null && uri2 == null ? true :
            ((uri1 != null && uri2 != null) ? uri1.equals(uri2) : false);
    }

    public static Uri parseUriOrNull(String uriString) {
        return uriString == null ? null : Uri.parse(uriString);
    }

    public static String uriToString(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
