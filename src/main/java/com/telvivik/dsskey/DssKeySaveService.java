/*
 * Applies and persists DSS key changes off the UI thread as an IntentService. The static factories
 * build set and save intents, and onHandleIntent forwards each one to DssKeyManager, one at a time
 * in arrival order. A set intent replaces one key by id, and a save intent asks the manager to
 * save the keys with a mode. saveContactUri builds a memory key from a contact, sip or tel URI and
 * sends a set intent and then a save intent.
 */
package com.telvivik.dsskey;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

public class DssKeySaveService extends IntentService {

    private static final String TAG = "DssKeySaveService";

    private static final String ACTION_SET_DSSKEY = "setDssKey";

    private static final String ACTION_SAVE_DSSKEY = "saveDssKey";

    private static final String EXTRA_ID = "id";

    private static final String EXTRA_KEY = "key";

    private static final String EXTRA_MODE = "mode";

    public DssKeySaveService() {
        super("DssKeySaveService");
    }

    private Handler mHandler = new Handler();

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_SET_DSSKEY.equals(action)) {
            int id = intent.getIntExtra(EXTRA_ID,-1);
            DssKey key = intent.getParcelableExtra(EXTRA_KEY);
            // The id defaults to -1 when absent, so intents without an id are dropped; the key is
            // null if no key extra was put.
            if (id > -1) {
                setDssKey(id, key);
            }

        } else if (ACTION_SAVE_DSSKEY.equals(action)) {
            // The mode defaults to 0, the same mode cancelEdit sends.
            int mode = intent.getIntExtra(EXTRA_MODE, 0);
            saveDssKey(mode);
        }
    }

    private void setDssKey(int id, DssKey key) {
        Log.i(TAG, "setDssKey to UIS id="+id+",dsskey="+key);
        DssKeyManager.getInstance().setDssKey(id, key);
    }

    private void saveDssKey(int mode) {
        DssKeyManager.getInstance().saveDssKeys(mode);
    }

    /**
     * Pairs with the set branch of onHandleIntent; the key travels as a Parcelable extra and is
     * read back with getParcelableExtra.
     */
    public static Intent createSetIntent(Context context, int id, DssKey key) {
        Intent intent = new Intent(context, DssKeySaveService.class);
        intent.setAction(ACTION_SET_DSSKEY);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_KEY, key);
        return intent;
    }

    public static Intent createSaveIntent(Context context, int mode) {
        Intent intent = new Intent(context, DssKeySaveService.class);
        intent.setAction(ACTION_SAVE_DSSKEY);
        intent.putExtra(EXTRA_MODE, mode);
        return intent;
    }

    /**
     * sip and tel URIs become a type 1 memory key with an empty Blf parameter and a number. Any
     * other URI is resolved, where possible, to a contact content URI and becomes type 0. Video sets media to 2,
     * otherwise 0. The key is then set and saved with mode 1.
     */
    public static void saveContactUri(Context context, int id, Uri uri, String title, int line, boolean video) {
        DssMemoryKey memoryKey = new DssMemoryKey();
        memoryKey.setExternLine(line);
        memoryKey.setMedia(video ? 2 : 0);

        if (isBlfUri(uri)) {
            memoryKey.setType(1);
            // sip and tel keys get an empty Blf parameter; the number carries the address.
            DssMemoryKey.Blf blf = new DssMemoryKey.Blf("",0,0);
            memoryKey.setParam(blf);
            String number = getBlfNumberFromUri(uri);
            memoryKey.setNumber(number);
        } else {
            //contact
            ContentResolver resolver = context.getContentResolver();
            // lookupContact resolves the URI to a contact; if it returns null, the memory key gets
            // no URL but is still stored as type 0.
            Uri lookupUri = ContactsContract.Contacts.lookupContact(resolver, uri);
            if (lookupUri != null) {
                long contactId = ContentUris.parseId(lookupUri);
                Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
                memoryKey.setUrl(contactUri.toString());
            }
            memoryKey.setType(0);
        }
        if (title == null) {
            title = "";
        }
        DssKey dsskey = new DssKey(1, title);
        dsskey.setParam(memoryKey);

        // The set intent is started before the save intent, and the IntentService handles them in
        // that order, so the save runs after the new key has been set.
        Intent set = createSetIntent(context, id, dsskey);
        context.startService(set);
        Intent save = createSaveIntent(context, 1);
        context.startService(save);
    }

    /**
     * The scheme comparison ignores case, and a URI without a scheme matches neither sip nor tel.
     */
    private static boolean isBlfUri(Uri uri) {
        String scheme = uri.getScheme();
        return "sip".equalsIgnoreCase(scheme) || "tel".equalsIgnoreCase(scheme);
    }

    /**
     * For example, sip:100@host gives "100@host" and tel:5551234 gives "tel_5551234"; any other
     * scheme gives an empty string.
     */
    private static String getBlfNumberFromUri(Uri uri) {
        String number = "";
        String scheme = uri.getScheme();
        if ("sip".equalsIgnoreCase(scheme)) {
            number = uri.getEncodedSchemeSpecificPart();
        } else if ("tel".equalsIgnoreCase(scheme)) {
            number = "tel_" + uri.getEncodedSchemeSpecificPart();
        }
        return number;
    }
}
