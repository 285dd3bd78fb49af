/*
 * Stand-in for providers that other apps hold on the device: the contacts provider
 * (com.android.contacts: PhoneLookup, Directory, photo Data, Contacts, a contact by its URI, Phone
 * numbers), the call log (call_log,
 * with its name_net column) and the directory provider com.telvivik.url.directory.provider. As the
 * platform does, it lists in Directory each installed provider that declares
 * "android.content.ContactDirectory" and hands a PhoneLookup of that directory on to it. It
 * answers from one plain data file,
 * stubs/contacts/contacts.conf (or the file named by the system property "telvivik.contacts"),
 * matching the number asked, the text typed for a filter (Contacts.CONTENT_FILTER_URI) and the
 * "column=?" / "column!=value" selections itself. Rows can be added, changed and removed (as the
 * contacts app and the call log do); each change is told to the observers of the row's URI.
 * Device registers it at boot.
 */
package com.telvivik.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ContactsProvider extends ContentProvider {
    static final String URL_DIRECTORY = "com.telvivik.url.directory.provider";
    private static final Pattern TERM = Pattern.compile("(\\w+)\\s*(!=|=)\\s*(\\?|'[^']*'|\\S+)");
    private static final String PHOTO = ContactsContract.CommonDataKinds.Photo.PHOTO;

    private final Map<String, List<Map<String, String>>> mTables = new HashMap<>();

    /** Serves the providers' authorities to the app's ContentResolver. */
    public static void register() {
        ContactsProvider provider = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        for (String authority : new String[] { CallLog.AUTHORITY, URL_DIRECTORY }) {
            ShadowContentResolver.registerProviderInternal(authority, provider);
        }
    }

    @Override
    public boolean onCreate() {
        String path = System.getProperty("telvivik.contacts", "stubs/contacts/contacts.conf");
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            List<Map<String, String>> rows = null;
            String[] header = null;
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    rows = new ArrayList<>();
                    mTables.put(line.substring(1, line.length() - 1), rows);
                    header = null;
                } else if (header == null) {
                    header = line.split("\\s*\\|\\s*");
                } else {
                    String[] cells = line.split("\\s*\\|\\s*");
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 0; i < header.length; i++) {
                        row.put(header[i], i < cells.length ? cells[i] : "");
                    }
                    rows.add(row);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("contacts file " + path, e);
        }
        int flags = PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA;
        for (PackageInfo pkg : getContext().getPackageManager().getInstalledPackages(flags)) {
            for (ProviderInfo info : pkg.providers == null ? new ProviderInfo[0] : pkg.providers) {
                if (info.metaData != null && info.metaData.getBoolean("android.content.ContactDirectory")) {
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Directory.DIRECTORY_AUTHORITY, info.authority);
                    insert(ContactsContract.Directory.CONTENT_URI, values);
                }
            }
        }
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = uri.getAuthority();
        String number = null;
        String filter = null;
        if (ContactsContract.AUTHORITY.equals(table) && path.size() == 3 && "filter".equals(path.get(1))) {
            // Contacts.CONTENT_FILTER_URI: the local contacts whose name or number holds the text
            // typed; the other directories' providers answer only lookups here.
            String directory = uri.getQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY);
            table = directory == null || directory.equals("0") || directory.equals("1") ? "contacts" : "";
            filter = path.get(2).toLowerCase();
        } else if (ContactsContract.AUTHORITY.equals(table) && "phone_lookup".equals(path.get(0))) {
            String directory = uri.getQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY);
            if (directory != null && !directory.equals("0") && !directory.equals("1")) {
                // As the contacts provider does: another directory's lookup goes to its provider.
                List<Map<String, String>> found = select("directories", null, "_id=?", new String[] { directory }, null);
                if (found.isEmpty()) {
                    return null;
                }
                Uri forward = uri.buildUpon().authority(found.get(0).get(ContactsContract.Directory.DIRECTORY_AUTHORITY)).build();
                return getContext().getContentResolver().query(forward, projection, selection, args, sortOrder);
            }
            table = "contacts";
            number = path.get(1);
        } else if (ContactsContract.AUTHORITY.equals(table) && path.size() == 2 && "contacts".equals(path.get(0))) {
            // A contact by its URI, contacts/ID.
            table = "contacts";
            selection = "_id=" + path.get(1);
        } else if (ContactsContract.AUTHORITY.equals(table) || CallLog.AUTHORITY.equals(table)) {
            // Phone.CONTENT_URI (data/phones) is the table "data/phones".
            table = String.join("/", path);
        } else {
            number = uri.getLastPathSegment();
        }
        List<Map<String, String>> rows = select(table, number, selection, args, sortOrder);
        if (filter != null) {
            final String typed = filter;
            rows.removeIf(row -> !(cell(row, "display_name") + " " + cell(row, "number")).toLowerCase().contains(typed));
        }
        String[] columns = projection;
        if (columns == null) {
            columns = rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, String> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String value = cell(row, columns[i]);
                values[i] = PHOTO.equals(columns[i]) ? photo(value) : value;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private List<Map<String, String>> select(String table, String number, String selection, String[] args, String sortOrder) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : mTables.getOrDefault(table, new ArrayList<>())) {
            if ((number == null || holds(cell(row, "number"), number)) && matches(row, selection, args)) {
                rows.add(row);
            }
        }
        Comparator<Map<String, String>> order = null;
        for (String key : sortOrder == null ? new String[0] : sortOrder.split(",")) {
            final String[] words = key.trim().split("\\s+");
            Comparator<Map<String, String>> byKey = (a, b) -> compare(cell(a, words[0]), cell(b, words[0]));
            byKey = words.length > 1 && words[1].equalsIgnoreCase("DESC") ? byKey.reversed() : byKey;
            order = order == null ? byKey : order.thenComparing(byKey);
        }
        if (order != null) {
            rows.sort(order);
        }
        return rows;
    }

    private static boolean holds(String numbers, String number) {
        for (String held : numbers.split("\\s*,\\s*")) {
            if (PhoneNumberUtils.compare(held, number)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(Map<String, String> row, String selection, String[] args) {
        if (selection == null) {
            return true;
        }
        int arg = 0;
        for (String term : selection.split("(?i)\\s+AND\\s+")) {
            Matcher m = TERM.matcher(term.trim());
            if (!m.matches()) {
                throw new IllegalArgumentException("selection not understood: " + selection);
            }
            String value = m.group(3).equals("?") ? args[arg++] : m.group(3).replace("'", "");
            if (value.equals(cell(row, m.group(1))) == m.group(2).equals("!=")) {
                return false;
            }
        }
        return true;
    }

    private static String cell(Map<String, String> row, String column) {
        String value = row.get(column);
        if (value == null) {
            throw new IllegalArgumentException("no such column: " + column);
        }
        return value;
    }

    private static int compare(String a, String b) {
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /** The PNG bytes of a 48x48 photo painted in the colour of the cell. */
    private static byte[] photo(String colour) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.decode(colour.replace("#", "0x"));
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** A new row, as the contacts app or the call service's call log adds one; its URI. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = target(uri)[0];
        List<Map<String, String>> rows = mTables.computeIfAbsent(table, name -> new ArrayList<>());
        Map<String, String> row = new LinkedHashMap<>();
        long id = 1;
        for (Map<String, String> other : rows) {
            other.keySet().forEach(column -> row.put(column, ""));
            id = Math.max(id, Long.parseLong(other.get("_id")) + 1);
        }
        row.put("_id", String.valueOf(id));
        values.keySet().forEach(column -> row.put(column, values.getAsString(column)));
        rows.add(row);
        return changed(uri, table, row);
    }

    /** Removes the rows of a URI (a table or one row) that match the selection. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        List<Map<String, String>> found = rows(uri, selection, args);
        String table = target(uri)[0];
        for (Map<String, String> row : found) {
            mTables.get(table).remove(row);
            changed(uri, table, row);
        }
        return found.size();
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<Map<String, String>> found = rows(uri, selection, args);
        for (Map<String, String> row : found) {
            values.keySet().forEach(column -> row.put(column, values.getAsString(column)));
            changed(uri, target(uri)[0], row);
        }
        return found.size();
    }

    /** The table a URI names and the row id it ends with (or null). */
    private static String[] target(Uri uri) {
        List<String> path = new ArrayList<>(uri.getPathSegments());
        String id = !path.isEmpty() && path.get(path.size() - 1).matches("\\d+") ? path.remove(path.size() - 1) : null;
        return new String[] { String.join("/", path), id };
    }

    private List<Map<String, String>> rows(Uri uri, String selection, String[] args) {
        String[] target = target(uri);
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : mTables.getOrDefault(target[0], new ArrayList<>())) {
            if ((target[1] == null || target[1].equals(row.get("_id"))) && matches(row, selection, args)) {
                found.add(row);
            }
        }
        return found;
    }

    /** Tells the observers of the row's URI (and of its table, which watch descendants) of a change. */
    private Uri changed(Uri uri, String table, Map<String, String> row) {
        Uri rowUri = new Uri.Builder().scheme("content").authority(uri.getAuthority()).path(table)
                .appendPath(row.get("_id")).build();
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }
}
