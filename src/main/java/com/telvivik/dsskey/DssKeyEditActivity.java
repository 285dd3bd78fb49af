/*
 * Provides the screen for editing one programmable key, chosen by the integer id in the starting
 * intent. onCreate loads that key from DssKeyManager, or a default memory key when the key is
 * missing or has type 0, and passes it to setupByDssKey. setupByDssKey picks one KeySettings
 * subclass for the key's type and runs its setup methods in a fixed order over views that every
 * key type shares. The type spinner's listener sends each new type back through setupByDssKey, and
 * the active KeySettings becomes mKeySettings. Save asks that object for a DssKey and sends it to
 * DssKeySaveService.
 */
package com.telvivik.dsskey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.dsskey.IDssKeyBarService;
import com.telvivik.config.ConfigManager;
import com.telvivik.config.SipManager;
import com.telvivik.dsskey.util.ContactUtils;
import com.telvivik.phone.PhoneApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * You can add more settings look at DssKeyEditActivity.KeySettings to
 * support more key type.
 */
public class DssKeyEditActivity extends Activity {
    /**
     * Intent extra names and the request code for the contact picker; onActivityResult only
     * handles results that carry REQUEST_PICK_CONTACTS.
     */
    private static final String TAG  = "DssKeyEdit";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_KEY = "key";
    private static final int REQUEST_PICK_CONTACTS = 1;

    /**
     * The views below are looked up once in onCreate and then shared by every KeySettings
     * subclass, each of which rewrites their contents, limits and enabled state for its own key
     * type.
     */
    private Spinner mTypeSpinner;
    private Spinner mSubtypeSpinner;
    private Spinner mLineSpinner;

    private EditText mTitleText;
    private AutoCompleteContactTextView mValueText;
    private EditText mPickupText;
    private RadioGroup mMediaGroup;
    private ImageButton mPickerContacts;

    private Context mContext;
    /**
     * Settings object for the type shown now; onSaveDssKey reads the key to save from it, and each
     * call to setupByDssKey replaces it.
     */
    private KeySettings mKeySettings;

    /**
     * Index of the key being edited; it sets the heading and is the slot that the save service
     * writes to.
     */
    private int mId;
    /**
     * Key shown on entry, which the type spinner listener then reuses with a new type; the key's
     * param is left alone, so settings classes check its class before they cast it.
     */
    private DssKey mDssKey;

    private IDssKeyBarService mDssKeyBarService;
    /**
     * Set only when the current settings implement PickerListener, so a picked contact goes to the
     * settings that asked for it.
     */
    private PickerListener mPickerListener;
    /**
     * True from the moment the contact picker starts until its result arrives, so that onPause
     * leaves the key bar hidden while the picker is open.
     */
    private boolean mStartPicker;
    private LinearLayout mEditPortValue;
    private AutoCompleteContactTextView mPortText;
    private TextView mEditLabel;
    private TextView mEditPortLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dsskey_edit_layout);
        mContext = this;

        mTypeSpinner = (Spinner) findViewById(R.id.edit_type_spinner);
        mSubtypeSpinner = (Spinner) findViewById(R.id.edit_subtype_spinner);
        mLineSpinner = (Spinner) findViewById(R.id.edit_line_spinner);

        mTitleText = (EditText) findViewById(R.id.edit_title_text);
        mValueText = (AutoCompleteContactTextView) findViewById(R.id.edit_value_text);
        mPickupText = (EditText) findViewById(R.id.edit_pickup_number_text);
        mMediaGroup = (RadioGroup) findViewById(R.id.edit_media_radio);
        mPickerContacts = (ImageButton) findViewById(R.id.edit_picker_contacts);
        mEditPortValue = (LinearLayout) findViewById(R.id.edit_port_value);
        mPortText = (AutoCompleteContactTextView) findViewById(R.id.edit_port_text);
        mEditLabel = (TextView) findViewById(R.id.edit_label);
        mEditPortLabel = (TextView) findViewById(R.id.edit_port_label);

        // The media row is removed from the layout on devices without video support; the media
        // radio group is still set up and read by MemoryKeySettings.
        if (!PhoneApp.supportVideo()) {
            findViewById(R.id.edit_media).setVisibility(View.GONE);
        }

        // A missing intent or missing extra leaves id at -1, which ends the activity before any
        // view is filled.
        int id = -1;
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getIntExtra(EXTRA_ID, -1);
        }
        if (id == -1) {
            Log.w(TAG, "edit id is invalid!");
            finish();
        } else {
            mId = id;
            setupTitle();
            setupType();
            // Ids below -1 pass the check above but skip the lookup, so they start from the
            // default key.
            if (mId > -1) {
                mDssKey = DssKeyManager.getInstance().getDssKey(mId);
            }
            // A stored key of type 0 is an empty slot, so it opens as the default memory key
            // instead of the empty settings.
            if (mDssKey == null || mDssKey.getType() == 0) {
                mDssKey = getDefaultDssKey();
            }
            Log.i(TAG, "Edit dsskey: " + mDssKey);
            setupByDssKey(mDssKey);
        }
    }

    /**
     * Builds the key that stands for a cleared slot: type 1 with a memory param of subtype 1 whose
     * Blf param holds an empty number and zero fields. Both onClearDssKey and
     * EmptyKeySettings.getDssKey return this value.
     */
    private DssKey getDefaultDssKey() {
        DssMemoryKey param = new DssMemoryKey();
        param.setType(1);
        param.setParam(new DssMemoryKey.Blf("", 0, 0));
        DssKey dsskey = new DssKey(1, "");
        dsskey.setParam(param);
        return dsskey;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bar and its panel lie over activities: they are hidden while the editor shows.
        hideDssKeyBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!mStartPicker) {
            // Show back dsskeybar after some activity.
            showDssKeyBar();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code, or a cancelled pick, are ignored, but the picker
        // flag is cleared in every case so the next onPause shows the bar again.
        if (requestCode == REQUEST_PICK_CONTACTS && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (mPickerListener != null) {
                mPickerListener.onPick(uri);
            }
        }
        mStartPicker = false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a caller that is not an activity start the editor. onCreate
     * reads only the id extra and loads the key from DssKeyManager.
     */
    public static Intent createDssKeyEditIntent(Context context, int id, DssKey dsskey) {
        Intent intent = new Intent(context, DssKeyEditActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_KEY, dsskey);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public void onCancelDssKey(View view) {
        finish();
    }

    /**
     * Resets the form to the default key and sends it to the save service right away, without
     * finishing, so the slot is cleared even if the user then cancels.
     */
    public void onClearDssKey(View view) {
        mDssKey = getDefaultDssKey();
        setupByDssKey(mDssKey);
        startService(DssKeySaveService.createSetIntent(this, mId, mDssKey));
    }

    /**
     * Two requests go to the save service: first the new key for this slot, then a save request
     * with argument 1. When no settings exist, the screen closes with nothing sent.
     */
    public void onSaveDssKey(View view) {
        if (mKeySettings != null) {
            DssKey dsskey = mKeySettings.getDssKey();
            startService(DssKeySaveService.createSetIntent(this, mId, dsskey));
            startService(DssKeySaveService.createSaveIntent(this, 1));
        }
        finish();
    }

    /**
     * Ids run in groups of 28. For example, id 30 gives group 30 / 28 = 1 and index 30 - 28 + 1 =
     * 3, so the heading is "F 3 / " followed by the group string formatted with 2.
     */
    private void setupTitle() {
        int group = mId / 28;
        int index = mId - group * 28 + 1;
        String value = String.format(getString(R.string.edit_group_index), group + 1);
        String title = "F " + index + " / " + value;
        TextView tv = (TextView) findViewById(R.id.label);
        tv.setText(title);
    }

    private void setupType() {
        // A new type reuses mDssKey with only its type changed, so the old param is handed to the
        // new settings; their constructors ignore a param of the wrong class.
        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int type = getTypeByPosition(position);
                DssKey newDsskey = null;
                if (mDssKey == null) {
                    String title = mTitleText.getText().toString();
                    newDsskey = new DssKey(type, title);
                } else {
                    newDsskey = mDssKey;
                    newDsskey.setType(type);
                }
                setupByDssKey(newDsskey);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mPickerContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the picker starts, because starting it pauses this activity and
                // onPause reads the flag.
                mStartPicker = true;
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_CONTACTS);
            }
        });
    }

    // Init settings by dsskey
    private void setupByDssKey(DssKey dsskey) {
        // A null key is treated as type 0, which shows the empty settings. Setting the spinner
        // here keeps it matched to the type when the key comes from onCreate or the clear button.
        int type = 0;
        if (dsskey != null) {
            type = dsskey.getType();
        }
        mTypeSpinner.setSelection(getPositionByType(type));
        KeySettings settings = null;
        switch(type) {
        case 1:
            settings = new MemoryKeySettings(dsskey);
            break;
        case 2:
            settings = new LineSettings(dsskey);
            break;
        case 3:
            settings = new HardKeySettings(dsskey);
            break;
        case 4:
            settings = new DtmfSettings(dsskey);
            break;
        case 7:
            settings = new UrlSettings(dsskey);
            break;
        case 13:
            settings = new BlfListSettings(dsskey);
            break;
        case 14:
            settings = new MCastSettings(dsskey);
            break;
        case 15:
            settings = new AppSettings(dsskey);
            break;
        default:
            // Includes type 0 (no key)
            settings = new EmptyKeySettings(dsskey);
            break;
        }
        // The order matters: each setup call works on views that earlier calls may have changed,
        // and subclasses that call the base setupValue or setupPickup have the shared text cleared
        // and its limits reset before they fill in their own values.
        if (settings != null) {
            settings.setupTitle();
            settings.setupSubType();
            settings.setupLine();
            settings.setupValue();
            settings.setupPickup();
            settings.setupMedia();
            settings.setupVisibility();

            // The contact button is made invisible rather than gone, so the row keeps its layout
            // for types that cannot pick contacts.
            if (settings instanceof PickerListener) {
                mPickerListener = (PickerListener) settings;
                mPickerContacts.setVisibility(View.VISIBLE);
            } else {
                mPickerListener = null;
                mPickerContacts.setVisibility(View.INVISIBLE);
            }
        }
        mKeySettings = settings;
    }

    /**
     * Three overloads fill a spinner from a string array resource, a String array or a
     * CharSequence array, each with the platform's plain item and drop-down layouts.
     */
    private void setSpinnerEntries(Spinner spinner, int resId) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, resId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private void setSpinnerEntries(Spinner spinner, String[] entries) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private void setSpinnerEntries(Spinner spinner, CharSequence[] entries) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Maps a key type to its spinner position through the type values array, whose order matches
     * the spinner entries. A type that is not in the array gives position 0.
     */
    private int getPositionByType(int type) {
        int[] values = getResources().getIntArray(R.array.dsskey_types_values);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == type) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Reverse of getPositionByType; the position must lie inside the values array.
     */
    private int getTypeByPosition(int position) {
        int[] values = getResources().getIntArray(R.array.dsskey_types_values);
        return values[position];
    }

    /**
     * A RemoteException drops the cached binder, so the next call looks the service up again.
     */
    private void hideDssKeyBar() {
        IDssKeyBarService service = getDssKeyBarService();
        if (service != null) {
            try {
                service.hideBar();
            } catch (RemoteException e) {
                mDssKeyBarService = null;
            }
        }
    }

    private void showDssKeyBar() {
        IDssKeyBarService service = getDssKeyBarService();
        if (service != null) {
            try {
                service.showBar();
            } catch (RemoteException e) {
                mDssKeyBarService = null;
            }
        }
    }

    /**
     * Looks up the "dsskeybar" system service only when nothing is cached; the lock keeps two
     * callers from replacing the cached binder at the same moment.
     */
    private IDssKeyBarService getDssKeyBarService() {
        synchronized (this) {
            if (mDssKeyBarService == null) {
                mDssKeyBarService = IDssKeyBarService.Stub.asInterface(ServiceManager.getService("dsskeybar"));
            }
            return mDssKeyBarService;
        }
    }

    /**
     * Walks the whole view tree, so radio buttons nested inside layouts are also switched on or
     * off.
     */
    private void setViewGroupEnabled(ViewGroup viewGroup, boolean enabled) {
        viewGroup.setEnabled(enabled);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                setViewGroupEnabled((ViewGroup)v, enabled);
            } else {
                v.setEnabled(enabled);
            }
        }
    }

    /**
     * Replaces every input filter on the view with a single length filter, so each call undoes the
     * limit that was set before.
     */
    private void setTextMaxLength(TextView textView, int length) {
        textView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
    }

    /**
     * True only when this configuration value equals 3. The answer is read again on each call, so
     * it can differ between two setups of the same screen.
     */
    private static boolean hasLocalPresence() {
        ConfigManager cm = ConfigManager.getInstance();
        int agent = cm.getIntConfig("EUI CONFIG MODULE", "Net Config", "Agent Customize");
        Log.i(TAG, "hasLocalPresence agent=" + agent);
        return agent == 3;
    }

    /**
     * Settings for type 15. The subtype spinner lists one URL entry followed by launcher apps;
     * choosing an app stores its package and class, and choosing the URL entry stores the typed
     * value.
     */
    private class AppSettings extends KeySettings {
        private  PackageManager mPackageManager;
        private ArrayList<AppInfo> mListAppInfo;
        private List<ResolveInfo> mAllApps;

        private AppAdapter mAppAdapter;
        /**
         * Spinner position of the saved app, found in initAppInfo; it stays 0, the URL entry, when
         * no app matches.
         */
        private int mDefaultSelection = 0;
        private String mAppSupport = "";

        private DssApp mApp;

        public AppSettings(DssKey dsskey) {
            super(dsskey);

            // Only a DssApp param is kept; a param left over from another type leaves mApp null,
            // which selects the URL entry.
            if (dsskey != null && dsskey.getParam() instanceof DssApp) {
                mApp = (DssApp) dsskey.getParam();
            }

            // The app list has to be queried before initAppInfo filters it and works out
            // mDefaultSelection.
            getAllApps();
            initAppInfo();
         }

        @Override
        public void setupTitle() {
            String title = mDssKey != null ? mDssKey.getTitle() : "";
            mTitleText.setText(title);
        }

        @Override
        public void setupValue() {
            // The spinner listener from setupSubType decides the final enabled state when it
            // reports the selection: it is on for the URL entry and off for an app.
            mValueText.setEnabled(false);
            setTextMaxLength(mValueText, 128);

            // The text is set before the watcher below is installed, so loading a saved URL does
            // not overwrite the saved title.
            if (mApp != null) {
                mValueText.setText(mApp.getUrl());
            }

            // When the value text changes, the title follows it
            setTextWatcher(mValueText, new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    mTitleText.setText(s.toString());
                }
            });
        }

        @Override
        public void setupSubType() {
            // The adapter is built over mListAppInfo, so its position i is entry i of that list,
            // with position 0 the null URL entry.
            mAppAdapter = new AppAdapter(mContext, mListAppInfo);
            mSubtypeSpinner.setAdapter(mAppAdapter);
            mSubtypeSpinner.setEnabled(true);
            mSubtypeSpinner.setSelection(mDefaultSelection);

            mSubtypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) {
                    // A null item is the URL entry: the title copies the typed URL and the value
                    // becomes editable. An app entry puts the app's label into the title.
                    AppInfo appInfo = (AppInfo) mAppAdapter.getItem(position);
                    if (appInfo != null) {
                        mTitleText.setText(appInfo.getAppName());
                        mValueText.setEnabled(false);
                    } else {
                        mTitleText.setText(mValueText.getText().toString());
                        mValueText.setEnabled(true);
                    }

                }
            });

        }

        @Override
        public DssKey getDssKey() {
            // The list always starts with the URL entry, so the count is at least one whenever
            // initAppInfo has run.
            if (mAppAdapter.getCount() <= 0) {
                return new DssKey(0, "");
            }

            int position = mSubtypeSpinner.getSelectedItemPosition();
            String url = "";

            // The choice is read from the spinner at save time; mApp is replaced so that it
            // matches what is returned.
            AppInfo appInfo = (AppInfo) mAppAdapter.getItem(position);
            if (appInfo != null) {
                String packName = appInfo.getPackageName();
                String className = appInfo.getClassName();
                mApp = new DssApp(packName, className);
            } else {
                url = mValueText.getText().toString();
                mApp = new DssApp(url);
            }
            Log.i(TAG, mApp.toString());

            String title = mTitleText.getText().toString();
            DssKey dsskey = new DssKey(15, title);
            dsskey.setParam(mApp);
            return dsskey;
        }

        /**
         * Queries every activity that appears in the launcher and sorts it by display label, which
         * sets the order of the app entries in the spinner.
         */
        private void getAllApps() {
            mPackageManager = getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mAllApps = mPackageManager.queryIntentActivities(mainIntent, 0);
            Collections.sort(mAllApps, new ResolveInfo.DisplayNameComparator(mPackageManager));
        }

        /**
         * Builds the spinner's data. Each comma-separated entry of mAppSupport that occurs,
         * ignoring case, in an app's package, label or class name adds that app once more, so an
         * app that matches several entries appears several times.
         */
        public void initAppInfo(){
            mListAppInfo = new ArrayList<AppInfo>();
            // The first entry (null) stands for a URL
            mListAppInfo.add(null);

            String packName;
            String appName;
            String className;
            Drawable icon;

            for (int i = 0; i < mAllApps.size(); i++) {
                ResolveInfo resInfo = mAllApps.get(i);
                packName = resInfo.activityInfo.packageName;
                appName = resInfo.loadLabel(mPackageManager).toString();
                className = resInfo.activityInfo.name;
                icon = resInfo.loadIcon(mPackageManager);
                // This one activity gets an icon that reflects two port configuration values in
                // place of its launcher icon: the disabled icon when the first value is 0,
                // otherwise the checked or normal icon according to the second.
                if ("com.telvivik.mtservice.DndActivity".equals(className)) {
                    ConfigManager cm = ConfigManager.getInstance();
                    int dndState = cm.getIntConfig("EUI CONFIG MODULE", "Port Config", "P1 DND Mode");
                    int dnd = cm.getIntConfig("EUI CONFIG MODULE", "Port Config", "P1 Enable DND");

                    if (dndState != 0) {
                        if (dnd != 0) { //on
                            icon = getResources().getDrawable(R.drawable.ic_dnd_checked);
                        } else { //off
                            icon = getResources().getDrawable(R.drawable.ic_dnd_normal);
                        }
                    } else {
                        icon = getResources().getDrawable(R.drawable.ic_dnd_disabled);
                    }
                }
                String [] resStr = mAppSupport.split(",");
                for (int j = 0; j < resStr.length; j++) {
                    if (packName.toLowerCase().contains(resStr[j]
                            .toLowerCase())
                            || appName.toLowerCase().contains(
                                    resStr[j].toLowerCase())
                            || className.toLowerCase().contains(
                                        resStr[j].toLowerCase())) {
                        AppInfo appInfo = new AppInfo();
                        appInfo.setAppName(appName);
                        appInfo.setClassName(className);
                        appInfo.setPackageName(packName);
                        appInfo.setIcon(icon);
                        mListAppInfo.add(appInfo);
                    }
                }
            }
            // The last entry whose package and class both equal the saved app wins. The null URL
            // entry is skipped, so a URL key keeps position 0.
            for (int i = 0; i < mListAppInfo.size(); i++) {
                AppInfo info = mListAppInfo.get(i);
                if (mApp != null && info !=null) {
                    if (info.getPackageName().equals(mApp.getPackageName())
                            && info.getClassName().equals(mApp.getClassName())) {
                        mDefaultSelection = i;
                    }
                }
            }
        }
    }
    /**
     * Plain holder for one launcher entry in the app spinner; the null URL entry has no AppInfo at
     * all.
     */
    public static class AppInfo {
        private String mPackageName;
        private String mClassName;
        private String mAppName;
        private Drawable mIcon;

        public void setPackageName(String packagename) {
            this.mPackageName = packagename;
        }
        public String getPackageName() {
            return mPackageName;
        }

        public void setClassName(String classname) {
            this.mClassName = classname;
        }
        public String getClassName() {
            return mClassName;
        }

        public void setAppName(String appname) {
            this.mAppName = appname;
        }
        public String getAppName() {
            return mAppName;
        }
        public void setIcon(Drawable icon) {
            this.mIcon = icon;
        }
        public Drawable getIcon() {
            return mIcon;
        }
    }

    /**
     * Adapter over the list built in initAppInfo; item ids are simply positions.
     */
    public class AppAdapter extends BaseAdapter {
        private Context mContext;
        List<AppInfo> mList;
        public AppAdapter(Context context, List<AppInfo> list) {
            mContext = context;
            mList = list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            // A recycled row is reused, so every field of it is set on both branches to clear what
            // an earlier row left behind.
            if(convertView == null) {
                convertView = layoutInflater.inflate(R.layout.dss_key_app_item, null);
            }

            ImageView iconImg = (ImageView)convertView.findViewById(R.id.app_icon);
            TextView labelText = (TextView) convertView.findViewById(R.id.app_label);
            AppInfo info = mList.get(position);
            if (info != null) {
                iconImg.setImageDrawable(info.getIcon());
                labelText.setText(info.getAppName());
            } else {
                iconImg.setImageDrawable(null);
                labelText.setText(R.string.dsskey_app_url);
            }

            return convertView;
        }
    }


    /**
     * Settings for type 13, which has no value, line or subtype. The title is not touched on
     * setup, so it keeps whatever the previous type left.
     */
    private class BlfListSettings extends KeySettings {
        public BlfListSettings(DssKey dsskey) {
            super(dsskey);
        }

        @Override
        public void setupTitle() {
            // Do nothing.
        }

        @Override
        public DssKey getDssKey() {
            String title = mTitleText.getText().toString();
            // The value is always empty; only the title typed in is kept.
            return new DssKey(13, title, "");
        }
    }

    /**
     * Settings for type 7: an editable value up to 128 characters, saved with the title as the
     * key's value.
     */
    private class UrlSettings extends KeySettings {

        public UrlSettings(DssKey dsskey) {
            super(dsskey);
        }

        @Override
        public void setupTitle() {
            String title = mDssKey != null ? mDssKey.getTitle() : "";
            mTitleText.setText(title);
        }

        @Override
        public void setupValue() {
            // The base call clears the value and its watcher first, so the saved URL is set after
            // it.
            super.setupValue();
            setTextMaxLength(mValueText, 128);
            mValueText.setEnabled(true);
            String value = mDssKey != null ? mDssKey.getValue() : "";
            if (value != null) {
                mValueText.setText(value);
            }
        }

        @Override
        public DssKey getDssKey() {
            String value = mValueText.getText().toString();
            String title = mTitleText.getText().toString();
            DssKey dsskey = new DssKey(7, title, value);
            return dsskey;
        }
    }

    /**
     * Settings for type 4. The value field keeps only DTMF characters, and it is saved as the
     * key's value.
     */
    private class DtmfSettings extends KeySettings {
        public DtmfSettings(DssKey dsskey) {
            super(dsskey);
        }

        @Override
        public void setupTitle() {
            String title = mDssKey != null ? mDssKey.getTitle() : "";
            mTitleText.setText(title);
        }

        @Override
        public void setupValue() {
            super.setupValue();
            mValueText.setEnabled(true);
            mValueText.setInputType(InputType.TYPE_CLASS_TEXT);
            setTextWatcher(mValueText, new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                // Removes every character other than the digits, upper-case A to D, * and #; for
                // example "12a#x" becomes "12#". Replacing the text runs this watcher again, and
                // the equality check ends that second pass.
                public void afterTextChanged(Editable s) {
                    String value = s.toString();
                    String matchRegex = "[^\\dA-D*#]";
                    value = value.replaceAll(matchRegex, "");
                    if (!TextUtils.equals(s.toString(), value)) {
                        s.replace(0, s.length(), value);
                    }
                }
            });
            // The saved value is set after the watcher is installed, so a stored value also goes
            // through the filter.
            String value = mDssKey != null ? mDssKey.getValue() : "";
            mValueText.setText(value);
        }

        @Override
        public DssKey getDssKey() {
            String value = mValueText.getText().toString();
            String title = mTitleText.getText().toString();
            DssKey dsskey = new DssKey(4, title, value);
            return dsskey;
        }
    }

    /**
     * Settings for type 14: the subtype spinner picks a codec, the value holds the address, and
     * the extra port row holds the port.
     */
    private class MCastSettings extends KeySettings {
        private DssMCast mMCast;

        public MCastSettings(DssKey dsskey) {
            super(dsskey);
            if (dsskey != null && dsskey.getParam() instanceof DssMCast) {
                mMCast = (DssMCast) dsskey.getParam();
            }
        }

        @Override
        public void setupTitle() {
            String title = mDssKey != null ? mDssKey.getTitle() : "";
            mTitleText.setText(title);
        }

        @Override
        public void setupSubType() {
            setSpinnerEntries(mSubtypeSpinner, R.array.dsskey_multicast_subtypes);
            mSubtypeSpinner.setEnabled(true);
            // The codec maps to a spinner position through the values array; with no saved param,
            // or a codec not in that array, position 0 is used.
            int position = getPositionBySubtype(mMCast != null ? mMCast.getCodec() : 0);
            mSubtypeSpinner.setSelection(position);
            mSubtypeSpinner.setOnItemSelectedListener(null);
        }

        @Override
        public void setupValue() {
            super.setupValue();
            mValueText.setEnabled(true);
            String addr = mMCast != null ? mMCast.getAddress() : "";
            int port = mMCast != null ? mMCast.getPort() : 0;
            // A port of 0 or less is not written, so a new key starts with an empty port field.
            if (port > 0) {
                mPortText.setText(String.valueOf(port));
            }
            mValueText.setText(addr);
        }

        @Override
        public DssKey getDssKey() {
            int position = mSubtypeSpinner.getSelectedItemPosition();
            int subtype = getSubtypeByPosition(position);
            String addr = mValueText.getText().toString();
            int port = 0;
            // An empty or unparsable port is saved as 0; for example "abc" fails to parse and
            // leaves port at 0.
            if (!TextUtils.isEmpty(mPortText.getText().toString())) {
                try {
                    port = Integer.valueOf(mPortText.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            mMCast = new DssMCast(subtype, addr, port);
            Log.i(TAG, mMCast.toString());

            String title = mTitleText.getText().toString();
            DssKey dsskey = new DssKey(14, title);
            dsskey.setParam(mMCast);
            return dsskey;
        }

        private int getPositionBySubtype(int subtype) {
            int[] values = getResources().getIntArray(R.array.dsskey_multicast_subtypes_values);
            for (int i = 0; i < values.length; i++) {
                if (subtype == values[i]) {
                    return i;
                }
            }
            return 0;
        }

        public int getSubtypeByPosition(int position) {
            int[] values = getResources().getIntArray(R.array.dsskey_multicast_subtypes_values);
            return values[position];
        }

        private String getSubtypeName(int position) {
            String[] names = getResources().getStringArray(R.array.dsskey_multicast_subtypes);
            return names[position];
        }

        /**
         * Shows the port row and relabels the value field as an address; the base version hides
         * the row again for every other type.
         */
        @Override
        public void setupVisibility() {
            mEditPortValue.setVisibility(View.VISIBLE);
            mEditLabel.setText(getString(R.string.edit_label_address));
            mValueText.setHint(getString(R.string.edit_label_address));
        }
    }

    /**
     * Settings for type 3: the subtype spinner picks a key event, and only subtype 138 takes a
     * number of up to 31 characters.
     */
    private class HardKeySettings extends KeySettings {
        private DssHardKey mHardKey;

        public HardKeySettings(DssKey dsskey) {
            super(dsskey);
            if (dsskey != null && dsskey.getParam() instanceof DssHardKey) {
                mHardKey = (DssHardKey) dsskey.getParam();
            }
        }

        @Override
        public void setupTitle() {
            String title = mDssKey != null ? mDssKey.getTitle() : "";
            mTitleText.setText(title);
        }

        @Override
        public void setupValue() {
            super.setupValue();
            mValueText.setEnabled(true);
            // The limit is set before the text, so a longer stored number is not cut by this call.
            setTextMaxLength(mValueText, 31);
            if (mHardKey != null) {
                String number = mHardKey.getNumber();
                mValueText.setText(number);
            }
        }

        @Override
        public void setupSubType() {
            setSpinnerEntries(mSubtypeSpinner, R.array.dsskey_keyevent_subtypes);
            mSubtypeSpinner.setEnabled(true);
            // The saved key value is mapped back to a spinner position; with no saved param, or a
            // value not in the list, position 0 is used.
            int position = getPositionBySubtype(mHardKey != null ? mHardKey.getKey() : 0);
            mSubtypeSpinner.setSelection(position);
            mSubtypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int subtype = getSubtypeByPosition(position);
                    // Only key 138 takes a number
                    if (138 == subtype) {
                        mValueText.setEnabled(true);
                    } else {
                        mValueText.setEnabled(false);
                    }
                }});
        }

        @Override
        public DssKey getDssKey() {
            int position = mSubtypeSpinner.getSelectedItemPosition();
            int subtype = getSubtypeByPosition(position);
            String number = "";
            // For any other subtype the number is stored empty, even if the field still shows
            // text.
            if (138 == subtype) {
                number = mValueText.getText().toString();
            }
            mHardKey = new DssHardKey(subtype, number);

            String title = mTitleText.getText().toString();
            DssKey dsskey = new DssKey(3, title);
            dsskey.setParam(mHardKey);
            return dsskey;
        }

        /**
         * Position lookups use the key event values array, whose order is assumed to match the
         * subtype name array shown in the spinner.
         */
        private int getPositionBySubtype(int subtype) {
            int[] values = getResources().getIntArray(R.array.dsskey_keyevent_values);
            for (int i = 0; i < values.length; i++) {
                if (values[i] == subtype) {
                    return i;
                }
            }
            return 0;
        }

        private int getSubtypeByPosition(int position) {
            int[] values = getResources().getIntArray(R.array.dsskey_keyevent_values);
            return values[position];
        }

        private String getSubtypeName(int position) {
            String[] names = getResources().getStringArray(R.array.dsskey_keyevent_subtypes);
            return names[position];
        }
    }

    /**
     * Settings for type 2: only the line spinner is active, and its choice is saved as the extern
     * line.
     */
    private class LineSettings extends KeySettings {
        private DssLineKey mLine;

        public LineSettings(DssKey dsskey) {
            super(dsskey);
            if (dsskey != null && dsskey.getParam() instanceof DssLineKey) {
                mLine = (DssLineKey) dsskey.getParam();
            }
        }

        @Override
        public void setupTitle() {
            String title = mDssKey != null ? mDssKey.getTitle() : "";
            mTitleText.setText(title);
        }

        @Override
        public void setupLine() {
            // The base call fills the names and resets the selection; the saved line is then
            // matched by value in the list that includes the automatic entry, and position 0 is
            // used when nothing matches.
            super.setupLine();
            mLineSpinner.setEnabled(true);

            int externLine = mLine != null ? mLine.getExternLine() : 0;
            int[] values = getResources().getIntArray(R.array.dsskey_lines_values);
            int position = 0;
            for (int i = 0; i < values.length; i++) {
                if (externLine == values[i]) {
                    position = i;
                    break;
                }
            }
            mLineSpinner.setSelection(position);
        }

        @Override
        public DssKey getDssKey() {
            // true matches the values array that setupLine used, so the spinner position indexes
            // the same list. The master line is always saved as 0.
            int externLine = getLineValue(true);
            int masterLine = 0;

            mLine = new DssLineKey(externLine, masterLine);

            String title = mTitleText.getText().toString();
            DssKey dsskey = new DssKey(2, title);
            dsskey.setParam(mLine);
            return dsskey;
        }

        /**
         * Builds the line names the same way as the base setupLine: entry 0 is kept from resources
         * and entry i takes account i's display name when it has one.
         */
        private String getSubtypeName(int position) {
            String[] names = getResources().getStringArray(R.array.dsskey_lines);
            for (int i = 0; i < names.length; i++) {
                if (i != 0) {
                    String name = SipManager.getInstance().getSipShowName(i);
                    if (!TextUtils.isEmpty(name)) {
                        names[i] = name;
                    }
                }
            }
            return names[position];
        }
    }

    /**
     * Settings for type 1, the most involved type. The subtype decides which line list is offered,
     * whether the pickup field and media are active, and how long the value may be; a contact
     * picked from the address book can stand in for a typed number.
     */
    private class MemoryKeySettings extends KeySettings implements PickerListener {
        private DssMemoryKey mMemoryKey;
        /**
         * Numbers text last filled in from a picked contact; the value watcher compares against it
         * to notice edits.
         */
        private String mContactNumbers;
        /**
         * Becomes true when the number is edited away from the picked contact's numbers or another
         * subtype is chosen; getDssKey keeps the contact link only while it is false.
         */
        private boolean mChangedContactMemory;

        public MemoryKeySettings(DssKey dsskey) {
            super(dsskey);
            if (dsskey != null && dsskey.getParam() instanceof DssMemoryKey) {
                mMemoryKey = (DssMemoryKey) dsskey.getParam();
            }
        }

        @Override
        public void setupTitle() {
            String title = mDssKey != null ? mDssKey.getTitle() : "";
            mTitleText.setText(title);
        }

        @Override
        public void setupSubType() {
            setSpinnerEntries(mSubtypeSpinner, R.array.dsskey_memorykey_subtypes);
            //Remove local presence
            if (!hasLocalPresence()) {
                int pos = getLocalPresencePosition();
                String[] entries = getResources().getStringArray(R.array.dsskey_memorykey_subtypes);
                String[] newEntries;
                newEntries = new String[entries.length - 1];
                System.arraycopy(entries, 0, newEntries, 0, pos);
                if (pos < newEntries.length) {
                    System.arraycopy(entries, pos + 1, newEntries, pos, entries.length - pos - 1);
                }
                setSpinnerEntries(mSubtypeSpinner, newEntries);
            }
            mSubtypeSpinner.setEnabled(true);
            int subtype = mMemoryKey != null ? mMemoryKey.getType() : 0;
            int position = 0;
            // Subtype 1 finds its position through the BLF type values, so the subtype spinner
            // also encodes the BLF type that getDssKey reads back; a BLF type of 0 falls back to
            // position 1.
            if (subtype == 1) {
                DssMemoryKey.Blf blf = (DssMemoryKey.Blf) mMemoryKey.getParam();
                int blftype = blf.getBlfType();
                if (blftype != 0) {
                    position = getPositionByBlftype(blftype);
                } else {
                    position = 1; //Default as BLF type for blf subtype.
                }
            } else {
                position = getPositionBySubtype(subtype);
            }
            // Installed before the selection is set, so the selection made here is also reported
            // to it.
            mSubtypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int subtype = getSubtypeByPosition(position);
                    if (mMemoryKey == null) {
                        mMemoryKey = new DssMemoryKey();
                    }
                    // The line list depends on the subtype (lineHasAuto): it is filled again for
                    // the new one, keeping the line chosen.
                    mMemoryKey.setExternLine(getLineValue(lineHasAuto()));
                    // Setting the type before setupLine makes lineHasAuto answer for the new
                    // subtype.
                    mMemoryKey.setType(subtype);
                    setupLine();
                    // Choosing any subtype other than 0 breaks the link to a picked contact.
                    if (subtype != 0) {
                        mChangedContactMemory = true;
                    }
                    // The typed number is saved into the key first, because the base setupValue
                    // clears the field before it is filled again.
                    mMemoryKey.setNumber(mValueText.getText().toString());
                    setupValue();
                    setupPickup();
                    setupMedia();
                }});

            mSubtypeSpinner.setSelection(position);
        }

        /**
         * Fills the line spinner according to the subtype: subtypes without an automatic line use
         * the no-auto names and values, and the saved extern line is then matched by value, with
         * position 0 used when it is absent.
         */
        @Override
        public void setupLine() {
            mLineSpinner.setEnabled(true);
            CharSequence[] line = getResources().getStringArray(R.array.dsskey_lines);
            int lineValueArray = R.array.dsskey_lines_values;
            String text;
            if (!lineHasAuto()) {
                lineValueArray = R.array.dsskey_lines_no_auto_values;
                line = getResources().getStringArray(R.array.dsskey_lines_no_auto);
            } else {
                line = getResources().getStringArray(R.array.dsskey_lines);
            }
            for (int i = 0; i < line.length; i++) {
                // Lists with fewer than 7 entries take account name i + 1 for every entry; longer
                // lists keep entry 0 from resources and take name i for the rest. Entries with no
                // name keep their resource text.
                if (line.length < 7) {
                    text = SipManager.getInstance().getSipShowName(i + 1);
                } else {
                    text = "";
                    if (i != 0) {
                        text =  SipManager.getInstance().getSipShowName(i);
                    }
                }
                if (!TextUtils.isEmpty(text)) {
                    line[i] = text;
                }
            }
            setSpinnerEntries(mLineSpinner, line);
            int externLine = mMemoryKey != null ? mMemoryKey.getExternLine() : 0;
            int[] values = getResources().getIntArray(lineValueArray);
            int position = 0;
            for (int i = 0; i < values.length; i++) {
                if (externLine == values[i]) {
                    position = i;
                    break;
                }
            }
            mLineSpinner.setSelection(position);
        }

        @Override
        public void setupValue() {
            super.setupValue();

            // Subtype 8 leaves the value empty and disabled, as the base call left it.
            if (isMemoryLocalPresence()) {
                mValueText.setEnabled(false);
            } else {
                mValueText.setEnabled(true);
                mValueText.setQueryEnabled(true);
                mValueText.setNameView(mTitleText);
                setTextWatcher(mValueText, new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    public void afterTextChanged(Editable s) {
                        // Only an edit after a contact was loaded counts; while mContactNumbers is
                        // null the flag stays as it is.
                        if (mContactNumbers != null && !mContactNumbers.equals(s.toString())) {
                            mChangedContactMemory = true;
                        }
                    }
                });

                // A contact link shows the contact's numbers in place of the stored number, and
                // then no subtype-specific length limit is set.
                if (mMemoryKey != null && isContactMemory()) {
                    Uri data = Uri.parse(mMemoryKey.getUrl());
                    setupContactsUri(data);
                } else {
                    if (mMemoryKey != null) {
                        int subtype = mMemoryKey.getType();
                        // Subtypes 1 and 2 allow 31 characters and all others 63; the limit is set
                        // before the text, so it does not cut a stored number.
                        switch(subtype) {
                        case 1:
                        case 2:
                            setTextMaxLength(mValueText, 31);
                            break;
                        default:
                            setTextMaxLength(mValueText, 63);
                            break;
                        }
                    }

                    if (mMemoryKey != null) {
                        String number = mMemoryKey.getNumber();
                        if (number != null) {
                            mValueText.setText(number);
                        }
                    }
                }
            }
        }

        @Override
        public void setupPickup() {
            // The base call disables and clears the field first, so only subtypes 1 and 2 turn it
            // back on and fill it from their param, and only when the param has the matching
            // class.
            super.setupPickup();
            if (isMemoryLocalPresence()) {
                mPickupText.setEnabled(false);
            } else {
                setTextMaxLength(mPickupText, 31);
                if (mMemoryKey != null) {
                    int subtype = mMemoryKey.getType();
                    switch (subtype) {
                    case 1:
                        mPickupText.setEnabled(true);
                        Object param = mMemoryKey.getParam();
                        if (param instanceof DssMemoryKey.Blf) {
                            DssMemoryKey.Blf blf = (DssMemoryKey.Blf) mMemoryKey.getParam();
                            String number = blf.getNumber();
                            if (number != null) {
                                mPickupText.setText(number);
                            }
                        }
                        break;
                    case 2:
                        mPickupText.setEnabled(true);
                        param = mMemoryKey.getParam();
                        if (param instanceof DssMemoryKey.Presence) {
                            DssMemoryKey.Presence presence = (DssMemoryKey.Presence) mMemoryKey.getParam();
                            String number = presence.getNumber();
                            if (number != null) {
                                mPickupText.setText(number);
                            }
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void setupMedia() {
            // For subtype 8 the media choice is forced to default and locked.
            if (isMemoryLocalPresence()) {
                mMediaGroup.check(R.id.edit_media_radio_default);
                setViewGroupEnabled(mMediaGroup, false);
            } else {
                setViewGroupEnabled(mMediaGroup, true);
                if (mMemoryKey != null) {
                    // Media 0, 1 and 2 select the default, audio and video buttons; any other
                    // value leaves the current check as it is.
                    int media = mMemoryKey.getMedia();
                    if (media == 0) {
                        mMediaGroup.check(R.id.edit_media_radio_default);
                    } else if (media == 1) {
                        mMediaGroup.check(R.id.edit_media_radio_audio);
                    } else if (media == 2) {
                        mMediaGroup.check(R.id.edit_media_radio_video);
                    }
                } else {
                    mMediaGroup.check(R.id.edit_media_radio_default);
                }
            }
        }

        @Override
        public DssKey getDssKey() {
            // Builds a new memory key from the fields rather than changing mMemoryKey, so nothing
            // stored in the old key survives except the contact link below.
            DssMemoryKey memory = new DssMemoryKey();
            String number = mValueText.getText().toString();
            // The position is mapped through getShownSubtypeValues, which matches the names shown
            // whether or not the local presence entry was cut out.
            int subtype = getSubtypeByPosition(mSubtypeSpinner.getSelectedItemPosition());
            memory.setType(subtype);
            memory.setNumber(number);
            memory.setExternLine(getLineValue(lineHasAuto()));
            int media = 0;
            if (mMediaGroup.getCheckedRadioButtonId() == R.id.edit_media_radio_audio) {
                media = 1;
            } else if (mMediaGroup.getCheckedRadioButtonId() == R.id.edit_media_radio_video) {
                media = 2;
            }
            memory.setMedia(media);

            Serializable param = null;
            String pickup = mPickupText.getText().toString();
            // The pickup text goes into the param for subtypes 1 and 2; subtype 8 gets an empty
            // local presence param, and other subtypes save no param.
            switch(subtype) {
            case 1:
                int blftype = getBlfTypeByPosition(mSubtypeSpinner.getSelectedItemPosition());
                param = new DssMemoryKey.Blf(pickup, 0, blftype);
                break;
            case 2:
                param = new DssMemoryKey.Presence(pickup, 0, "");
                break;
            case 8:
                param = new DssMemoryKey.LocalPresence(0, "", "");
                break;
            default:
                break;
            }
            memory.setParam(param);

            // Keep the picked contact unless the number was edited
            if (subtype == 0 && isContactMemory() && !mChangedContactMemory) {
                memory.setUrl(mMemoryKey.getUrl());
                memory.setNumber("");
            }

            String title = mTitleText.getText().toString();
            DssKey dsskey = new DssKey(1, title);
            dsskey.setParam(memory);
            // Kept, so later setup calls and saves work from what was just built.
            mMemoryKey = memory;
            return dsskey;
        }

        /**
         * A null URI leaves the key as it was and only logs. Otherwise the URI is stored in the
         * current memory key (if there is one), the changed flag is cleared, and the spinner moves
         * to position 0 so the key is saved under that position's subtype.
         */
        @Override
        public void onPick(Uri data) {
            Log.i(TAG, "MemoryKeySettings onPick data = " + data);
            if (data != null) {
                String value = data.toString();
                if (mMemoryKey != null) {
                    mMemoryKey.setUrl(value);
                }
                mChangedContactMemory = false;
            }
            setupContactsUri(data);
            mSubtypeSpinner.setSelection(0);
        }

        /**
         * Both lookups use the shown value array, so positions match the entries in the spinner;
         * an unknown subtype gives position 0.
         */
        private int getPositionBySubtype(int subtype) {
            int[] values = getShownSubtypeValues();
            for (int i = 0; i < values.length; i++) {
                if (values[i] == subtype) {
                    return i;
                }
            }
            return 0;
        }

        private int getSubtypeByPosition(int position) {
            int[] values = getShownSubtypeValues();
            return values[position];
        }

        /**
         * Position of value 8 in the full value array, with 0 returned when it is absent.
         */
        private int getLocalPresencePosition() {
            int[] values = getResources().getIntArray(R.array.dsskey_memorykey_subtypes_values);
            for (int i = 0; i < values.length; i++) {
                if (values[i] == 8) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Returns the subtype values in the order they are shown, with the value 8 entry removed
         * when local presence is off; this must match the name list built in setupSubType.
         */
        private int[] getShownSubtypeValues() {
            int[] values = getResources().getIntArray(R.array.dsskey_memorykey_subtypes_values);
            if (hasLocalPresence()) {
                return values;
            }
            int pos = getLocalPresencePosition();
            int[] shown = new int[values.length - 1];
            System.arraycopy(values, 0, shown, 0, pos);
            System.arraycopy(values, pos + 1, shown, pos, values.length - pos - 1);
            return shown;
        }

        /**
         * BLF type lookups index the BLF type values array by subtype spinner position; an unknown
         * BLF type gives position 0.
         */
        private int getPositionByBlftype(int blftype) {
            int[] values = getResources().getIntArray(R.array.dsskey_memorykey_blftype_values);
            for (int i = 0; i < values.length; i++) {
                if (values[i] == blftype) {
                    return i;
                }
            }
            return 0;
        }

        private int getBlfTypeByPosition(int position) {
            int[] values = getResources().getIntArray(R.array.dsskey_memorykey_blftype_values);
            return values[position];
        }

        private void setupContactsUri(Uri data) {
            if (data == null) {
                Log.i(TAG, "setupContactsUri data is NULL!");
            } else {
                // Query is turned off before the numbers are written, because they come from the
                // contact rather than from typing.
                mValueText.setQueryEnabled(false);
                ContactUtils contactUtils = ContactUtils.create(DssKeyEditActivity.this, data);
                String[] numbers = contactUtils.getPhoneNumbers();
                // All numbers of the contact, separated by spaces
                String numberStr = "";
                // Joins every number of the contact with single spaces; for example "100" and
                // "200" become "100 200".
                for (int i = 0; numbers != null && i < numbers.length; i++) {
                    String seg = "";
                    if (!TextUtils.isEmpty(numberStr)) {
                        seg = " ";
                    }
                    numberStr = numberStr + seg + numbers[i];
                }
                // Stored before the text is set, so the value watcher sees equal text and does not
                // mark the key as changed.
                mContactNumbers = numberStr;
                mValueText.setText(numberStr);
            }
        }

        /**
         * A key counts as a contact only when its URL is a content URI, as onPick stores it.
         */
        private boolean isContactMemory() {
            String url = mMemoryKey != null ? mMemoryKey.getUrl() : null;
            return url != null && url.startsWith("content://");
        }

        private boolean isMemoryLocalPresence() {
            return mMemoryKey != null && 8 == mMemoryKey.getType();
        }

        /**
         * Subtypes 1, 2, 6 and 8 use the line lists without the automatic entry; with no memory
         * key the automatic list is used.
         */
        private boolean lineHasAuto() {
            boolean result = true;
            if (mMemoryKey != null) {
                int subtype = mMemoryKey.getType();
                switch(subtype) {
                case 1:
                case 2:
                case 6:
                case 8:
                    result = false;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Settings for the empty slot: the title is cleared, every other field stays in its base
     * state, and saving stores the default key.
     */
    private class EmptyKeySettings extends KeySettings {
        public EmptyKeySettings(DssKey dsskey) {
            super(dsskey);
        }

        @Override
        public void setupTitle() {
            mTitleText.setText("");
        }

        @Override
        public DssKey getDssKey() {
            return getDefaultDssKey();
        }
    }

    /**
     * Shared behaviour for every key type: the default setups disable and clear the shared views,
     * so a subclass overrides only the parts its type uses. Subclasses must fill the title and
     * build the key to save.
     */
    private abstract class KeySettings {
        protected DssKey mDssKey;

        public KeySettings(DssKey dsskey) {
            mDssKey = dsskey;
        }

        public abstract void setupTitle();

        /**
         * The listener is removed so that selections made for another type do not run a stale
         * handler.
         */
        public void setupSubType() {
            mSubtypeSpinner.setEnabled(false);
            mSubtypeSpinner.setSelection(0);
            mSubtypeSpinner.setOnItemSelectedListener(null);
        }

        /**
         * Fills the line spinner with the full list, replacing entry i from 1 onward with account
         * i's display name when it has one, and then locks it at position 0.
         */
        public void setupLine() {
            CharSequence[] items = getResources().getStringArray(R.array.dsskey_lines);
            for (int i = 0; i < items.length; i++) {
                if (i != 0) {
                    String name = SipManager.getInstance().getSipShowName(i);
                    if (!TextUtils.isEmpty(name)) {
                        items[i] = name;
                    }
                }
            }
            setSpinnerEntries(mLineSpinner, items);
            mLineSpinner.setEnabled(false);
            mLineSpinner.setSelection(0);
        }

        /**
         * Clears the value field and removes its watcher, so a subclass that calls this first
         * starts from a clean field with a 63-character limit.
         */
        public void setupValue() {
            mValueText.setEnabled(false);
            setTextWatcher(mValueText, null);
            mValueText.setText("");
            setTextMaxLength(mValueText, 63);
            mValueText.setInputType(InputType.TYPE_CLASS_TEXT);
            mValueText.setKeyListener(TextKeyListener.getInstance());
            mValueText.setQueryEnabled(false);
        }

        public void setupPickup() {
            mPickupText.setEnabled(false);
            mPickupText.setText("");
            setTextMaxLength(mPickupText, 63);
        }

        public void setupMedia() {
            setViewGroupEnabled(mMediaGroup, false);
        }

        public void setupVisibility() {
            mEditPortValue.setVisibility(View.GONE);
            mEditLabel.setText(getString(R.string.edit_label_value));
            mValueText.setHint(getString(R.string.edit_label_value));
        }

        public abstract DssKey getDssKey();

        /**
         * The spinner position indexes the values array, so hasAuto must match the list that was
         * used to fill the spinner; a mismatch would read a different line or go out of range.
         */
        protected int getLineValue(boolean hasAuto) {
            int position = mLineSpinner.getSelectedItemPosition();

            int lineArrayRes = R.array.dsskey_lines_values;
            if (!hasAuto) {
                lineArrayRes = R.array.dsskey_lines_no_auto_values;
            }
            int[] values = getResources().getIntArray(lineArrayRes);
            return values[position];
        }

        // Replaces the watcher kept in the view's tag with the given one
        protected void setTextWatcher(TextView textView, TextWatcher textWatcher) {
            // The view's tag holds the watcher added last, so each call removes that one before
            // adding another; without this, repeated setups would stack watchers. Passing null
            // removes the watcher and clears the tag.
            Object object = textView.getTag();
            if (object instanceof TextWatcher) {
                textView.removeTextChangedListener((TextWatcher) object);
            }
            if (textWatcher != null) {
                textView.addTextChangedListener(textWatcher);
            }
            textView.setTag(textWatcher);
        }
    }

    /**
     * Implemented by settings that can take a contact picked in the address book; setupByDssKey
     * shows the picker button only for those.
     */
    private interface PickerListener {
        void onPick(Uri data);
    }
}
