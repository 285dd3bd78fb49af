/*
 * Runs the dialer screen for one dialing session. Intents carry either a DialerInfo parcel or a
 * dial URI, and requests go out to UIManager (openDialer, audio, video, selectCall, cancel). When
 * UIManager reports dialing through a CallStateListener, the screen fills the dialpad and decides
 * whether to show a call-selection list. mDialerInfo is the shared state: resolveDialerInfo sets
 * it and a matching onSessionEnd clears it. Whether it is null decides if a new intent opens a
 * dialer, changes line or appends digits. The lifecycle calls set the UI state in
 * PhoneUiStateManager, track visibility, and register and unregister the listener.
 */
package com.telvivik.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.telvivik.mtservice.CallInfo;
import com.telvivik.mtservice.DialerInfo;
import com.telvivik.mtservice.SelectionInfo;
import com.telvivik.phone.CallStateListener;
import com.telvivik.phone.CustomKeyEvent;
import com.telvivik.phone.PhoneApp;
import com.telvivik.phone.PhoneNumberFormatManager;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;
import com.telvivik.phone.util.NumberUtils;

public class DialerActivity extends Activity {
    /**
     * Gates only the lifecycle log lines; the other Log.i calls in this class log unconditionally.
     */
    public static final boolean DEBUG = true;

    /**
     * Extra key of the DialerInfo parcel, read by resolveIntent and shouldReturnCallScreen.
     */
    private static final String EXTRA_DIALER_INFO = "DialerInfo";
    private static final String TAG = "DialerActivity";

    /**
     * True only between onResume and onPause; isDialerForeground reads it.
     */
    private boolean mVisible;

    private PhoneApp mPhoneApp;
    private View mInnerDelete;
    /**
     * Null until a DialerInfo arrives through an intent or onStateDialing, and reset when
     * onSessionEnd reports the same call id.
     */
    private DialerInfo mDialerInfo;
    private DialerDialpad mDialpad;
    private ListSoftKeyPanel mSoftKey;
    private CallSelectionHelp mCallSelection;
    private PhoneNumberFormatManager mPhoneMgr;

    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * activity.
     */
    private Handler mHandler = new Handler();
    /**
     * Hides the bar; the show-bar button posts it 3000 ms after showing the bar, and
     * setShowCallSelection removes it.
     */
    private Runnable mShowDssKeyBarTask = new Runnable() {
        @Override
        public void run() {
            hideDssKeyBar();
        }
    };

    private CallSelectionHelp.Listener mCallSelectionListener = new CallSelectionHelp.Listener() {
        @Override
        public void itemClicked(int id) {
            UIManager.getDefault().selectCall(id);
        }

        @Override
        public void itemEmpty() {
            setShowCallSelection(false);
        }
    };

    /**
     * Registered with mode 1 in onCreate and mode 0 in onDestroy. onStateDialing replaces
     * mDialerInfo even when one is held, unlike resolveIntent.
     */
    private CallStateListener mCallStateListener = new CallStateListener() {
        @Override
        public void onStateDialing(DialerInfo di) {
            resolveDialerInfo(di);
        }

        @Override
        public void onSessionDialerInput(int sid, String input, int state) {
            mDialpad.postCallbackFromUIS(sid, input, state);
        }

        @Override
        public void onSessionEnd(int sid, int reason, CallInfo callInfo){
            // Ends of other sessions leave the current dialing state alone.
            if (null != mDialerInfo && sid == mDialerInfo.getCallId()) {
                mDialerInfo = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bar's window flag is set before the content view exists; later selection changes
        // clear or set it again.
        showDssKeyBar();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialer_layout);

        mPhoneMgr = PhoneNumberFormatManager.getInstance(this);

        mPhoneApp = PhoneApp.getInstance();
        mPhoneApp.setDialerActivityInstance(this);

        mDialpad = (DialerDialpad) findViewById(R.id.dialer_dialpad);
        mDialpad.setDialpadType(1);
        mSoftKey = (ListSoftKeyPanel) findViewById(R.id.dialer_control);

        mInnerDelete = findViewById(R.id.dialer_delete_inner);
        ListView selection = (ListView) findViewById(R.id.call_selection_list);
        mCallSelection = new CallSelectionHelp(this, selection);
        mCallSelection.setListener(mCallSelectionListener);

        // The mute button is never shown on this screen.
        findViewById(R.id.volume_mute).setVisibility(View.GONE);

        findViewById(R.id.dialer_call_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIManager.getDefault().audio();
            }
        });
        findViewById(R.id.dialer_call_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIManager.getDefault().video();
            }
        });
        // The video button stays only when PhoneApp reports video support.
        if (!PhoneApp.supportVideo()) {
            findViewById(R.id.dialer_call_video).setVisibility(View.GONE);
        }

        // If the app wants the call screen back and this intent has neither a data URI nor a
        // DialerInfo extra, the activity sets UI state 0 and finishes. It then never registers the
        // listener and never reads the intent.
        if (mPhoneApp.shouldReturnCallScreen() && shouldReturnCallScreen()) {
            UIManager.getDefault().setUIState(0);
            finish();
        } else {
            // Registering before resolveIntent lets the onStateDialing reply to an openDialer
            // request made there reach this activity.
            UIManager.getDefault().listen(mCallStateListener, 1);

            resolveIntent(getIntent());
            // The window is fullscreen while the dialpad's input is shown and leaves fullscreen
            // when it hides.
            mDialpad.setInputActionCallback(new DialerDialpad.InputActionCallback() {
                @Override
                public void onShown() {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                @Override
                public void onHide() {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            });

            // Reports input-method visibility to UIManager as 1 or 0 for the current call; with no
            // session it reports nothing.
            mDialpad.setInputMethodCallback(new DialerDialpad.InputMethodCallback() {
                @Override
                public void onInputMethod(boolean shown) {
                    if (mDialerInfo != null) {
                        UIManager.getDefault().setInputMethod(
                                mDialerInfo.getCallId(), shown ? 1 : 0);
                    }
                }
            });
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // From here on, getIntent returns the newest intent.
        setIntent(newIntent);
        resolveIntent(newIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (DEBUG) {
            Log.i(TAG, "onStart()");
        }
        // UI state is 0 while the activity is started; onStop sets 1.
        setUIState(0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The screen is turned on as soon as the window is attached.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (DEBUG) {
            Log.i(TAG, "onResume()");
        }
        mSoftKey.resume();

        mVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (DEBUG) {
            Log.i(TAG, "onPause()");
        }

        mVisible = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (DEBUG) {
            Log.i(TAG, "onStop()");
        }
        setUIState(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the listener, then releases the app's reference and the helper views.
        UIManager.getDefault().listen(mCallStateListener, 0);
        mPhoneApp.releaseDialerActivityInstance(this);
        mCallSelection.release();
        mDialpad.release();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default handling finishes the activity, UIManager is told to cancel dialing.
        UIManager.getDefault().cancel();
    }

    /**
     * Whether the dialer is in the foreground.
     *
     * @return Returns <code>true</code> if the dialer is in the foreground, <code>false</code>
     * otherwise.
     */
    public boolean isDialerForeground() {
        // Foreground means resumed and not finishing, so a resumed activity that has called
        // finish() counts as background.
        boolean isForeground = mVisible && !isFinishing();

        Log.i("DialerActivity", "isDialerForeground isForeground = " + isForeground);
        return mVisible && !isFinishing();
    }

    /**
     * With a DialerInfo extra, it is adopted only when none is held; otherwise it is ignored.
     * Without one, the choice is: no session opens a dialer, a different line protocol reopens it
     * on that line, and anything else appends digits. If mDialerInfo is still null afterwards, the
     * activity finishes.
     */
    private void resolveIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            Log.i("DialerActivity", "Start Dialer intent = " + intent.getAction());
        }

        // A null intent gives null extras and no DialerInfo, so it takes the no-info branch.
        Bundle extras = intent != null ? intent.getExtras() : null;
        DialerInfo dialerInfo = extras != null ? (DialerInfo) extras.getParcelable(EXTRA_DIALER_INFO) : null;
        boolean hasInfo = dialerInfo != null;
        if (!hasInfo) {
            if (mDialerInfo == null) {
                requestOpenDialer(intent);
            } else {
                if (isLineChanged(intent)) {
                    requestLineChanged(intent);
                } else {
                    appendDialNumber(intent);
                }
            }

            if (mDialerInfo == null) {
                finish();
            }
        } else {
            if (mDialerInfo == null) {
                resolveDialerInfo(dialerInfo);
            }
        }
    }

    /**
     * Precondition: dialerInfo is non-null, because toString is called on it unguarded. A null
     * number leaves the dialpad input untouched.
     */
    private void resolveDialerInfo(DialerInfo dialerInfo) {
        mDialerInfo = dialerInfo;
        Log.i("DialerActivity", "resolveDialerInfo mDialerInfo:"+mDialerInfo.toString());
        String number = mDialerInfo.getNumber();
        if (null != number) {
            mDialpad.setInitInput(number);
        }

        mCallSelection.updateType(mDialerInfo.getType());
        mSoftKey.updateSoftKey();
        if (shouldShowCallSelection()) {
            Log.i("DialerActivity", "show call selection views!");
            setShowCallSelection(true);
            // shouldShowCallSelection has already checked that the SelectionInfo and its call
            // array are present and non-empty.
            SelectionInfo si = dialerInfo.getSelectionInfo();
            CallInfo[] calls = si.getCalls();
            mCallSelection.updateSelections(calls);
        } else {
            setShowCallSelection(false);
        }
        // Type 4 hides the send panel; every other type shows it.
        if (mDialerInfo.getType() == 4) {
            findViewById(R.id.dialer_send_panel).setVisibility(View.GONE);
        } else {
            findViewById(R.id.dialer_send_panel).setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when a session exists, the intent's "line" extra is above 0, and the two protocol
     * strings differ. A missing extra reads as 0, giving false, and TextUtils.equals counts two
     * nulls as equal.
     */
    public boolean isLineChanged(Intent intent) {
        boolean isChanged = false;
        if (mDialerInfo != null) {
            int line = intent.getIntExtra("line", 0);
            if (line > 0) {
                String protocol = NumberUtils.getExternLineCharacter(line);
                String mDialerInfoProtocol = NumberUtils.getExternLineCharacter(mDialerInfo.getDefaultLine());
                if (!TextUtils.equals(protocol, mDialerInfoProtocol)) {
                    isChanged = true;
                }
            }
        }

        return isChanged;
    }

    /**
     * A null intent opens the dialer with "". A result that is exactly one character of
     * "0123456789*#" goes as a key code, so "5" is sent as getDialPadKeyCode("5"). Because the
     * protocol prefix is added first, a line with a protocol turns "5" into a longer string, which
     * goes as plain text.
     */
    public void requestOpenDialer(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            String number = getDialUriNumber(uri);
            number = mPhoneMgr.dialerProcessNumber(number);
            int line = intent.getIntExtra("line", 0);
            if (line > 0) {
                String protocol = NumberUtils.getExternLineCharacter(line);

                Log.i("DialerActivity", "requestOpenDialer protocol="+protocol + ",line=" +line);

                // Prefixes the line's protocol, so protocol P and number "123" become "P:123". A line
                // of unknown type has no protocol and adds no prefix.
                number = TextUtils.isEmpty(protocol) ? number : protocol + ":" + number;
            }
            if (number != null && number.length() == 1 && "0123456789*#".contains(number)) {
                UIManager.getDefault().openDialer(CustomKeyEvent.getDialPadKeyCode(number));
            } else {
                UIManager.getDefault().openDialer(number);
            }
        } else {
            UIManager.getDefault().openDialer("");
        }
    }

    /**
     * An absent URI gives "", so nothing is appended; only a non-empty processed number reaches
     * the dialpad.
     */
    public void appendDialNumber(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            String number = getDialUriNumber(uri);
            number = mPhoneMgr.dialerProcessNumber(number);
            Log.i("DialerActivity", "**** appendDialNumber number = " + number);
            if (number != null && number.length() > 0) {
                mDialpad.appendInput(number);
            }
        }
    }

    /**
     * The raw URI number is appended first, then the whole dialpad text is processed and prefixed.
     * With "12" on the dialpad, URI "tel:34" and protocol P, the dialer reopens with "P:1234", if
     * processing leaves the digits as they are. With "line" at 0 or below, digits are appended but
     * no dialer is opened.
     */
    public void requestLineChanged(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            String number = getDialUriNumber(uri);
            mDialpad.appendInput(number);
            number = mDialpad.getInputText();
            number = mPhoneMgr.dialerProcessNumber(number);
            int line = intent.getIntExtra("line", 0);
            if (line > 0) {
                String protocol = NumberUtils.getExternLineCharacter(line);
                number = TextUtils.isEmpty(protocol) ? number : protocol + ":" + number;
                Log.i("DialerActivity", "**** requestLineChanged number = " + number);
                UIManager.getDefault().openDialer(number);
            }
        }
    }

    public String getDialNumber() {
        return mDialpad.getInputText();
    }

    /**
     * In a URI, "#" starts the fragment, so "tel:#" would give an empty scheme-specific part; the
     * whole-string match returns "#" for the four schemes instead. "tel:123" gives "123".
     */
    private String getDialUriNumber(Uri uri) {
        if (uri == null) {
            return "";
        }

        final String scheme = uri.getScheme();
        return uri.toString().matches("(tel|sip|pstn|iax2):#") ? "#" : uri.getSchemeSpecificPart();
    }

    /**
     * Always returns true.
     */
    private boolean setUIState(int uiState) {
        PhoneUiStateManager.getInstance().setUiState(uiState);
        return true;
    }

    /////////////////////////////////////////
    ///// Show/Hide call selection views ////
    /////////////////////////////////////////
    private boolean shouldShowCallSelection() {
        // True only for types 5 or 6 with a non-empty call array; any other type, a missing
        // SelectionInfo or an empty array gives false.
        boolean show = false;
        if (mDialerInfo != null) {
            int type = mDialerInfo.getType();
            if (5 == type
                    || 6 == type) {
                SelectionInfo si = mDialerInfo.getSelectionInfo();
                CallInfo[] calls = si != null ? si.getCalls() : null;
                show = calls != null && calls.length > 0;
            }
        }

        return show;
    }

    /**
     * Showing the list hides the extension controls and the bar; hiding it restores both. Every
     * call also cancels the pending hide and re-installs the show-bar button listener.
     */
    private void setShowCallSelection(boolean showSelection) {
        View selectionView = findViewById(R.id.call_selections);
        if (showSelection) {
            hideExtensionControl();
            hideDssKeyBar();
            selectionView.setVisibility(View.VISIBLE);
        } else {
            showExtensionControl();
            showDssKeyBar();
            selectionView.setVisibility(View.GONE);
        }

        // Stops an earlier tap's delayed hide from overriding the bar state just set.
        mHandler.removeCallbacks(mShowDssKeyBarTask);
        View showBarBtn = findViewById(R.id.dialer_btn_show_dsskey_bar);
        showBarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the bar briefly, then hide it again
                showDssKeyBar();
                mHandler.postDelayed(mShowDssKeyBarTask, 3000);
            }
        });
    }

    /**
     * With the extension controls gone, the dialpad's delete action moves to the inner delete
     * view, if one exists.
     */
    private void hideExtensionControl() {
        ((ViewGroup) findViewById(R.id.dialer_extension_control)).setVisibility(View.GONE);

        View del = mInnerDelete;
        if (del != null) {
            del.setVisibility(View.VISIBLE);
            mDialpad.setupDelete(del);
        }
    }

    /**
     * Reverses hideExtensionControl: the inner delete view is hidden and delete binds to the one
     * inside the extension controls, when present.
     */
    private void showExtensionControl() {
        ViewGroup view = (ViewGroup) findViewById(R.id.dialer_extension_control);
        view.setVisibility(View.VISIBLE);
        mInnerDelete.setVisibility(View.GONE);

        View del = view.findViewById(R.id.dialer_delete);
        if (del != null) {
            mDialpad.setupDelete(del);
        }
    }

    /**
     * The bar is hidden by clearing this window flag and shown by adding it back; nothing else
     * here tracks its state.
     */
    private void hideDssKeyBar() {
        getWindow().clearFlags(Integer.MIN_VALUE);
    }

    private void showDssKeyBar() {
        getWindow().addFlags(Integer.MIN_VALUE);
    }

    /**
     * True only when the current intent carries neither a data URI nor a DialerInfo extra.
     */
    private boolean shouldReturnCallScreen() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        DialerInfo dialerInfo = intent.getParcelableExtra(EXTRA_DIALER_INFO);

        return uri == null && dialerInfo == null;
    }

}
