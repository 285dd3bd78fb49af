/*
 * Dialpad view that turns on-screen key taps, long presses, hardware keys and typed text into key
 * codes and passes them, one at a time, to UIManager: in dialer mode as the whole pre-dial number
 * with cursor position, in DTMF mode as single key presses, and in NONE mode only as edits to the
 * text, which is dialed through the editor action. Key events go through InputHandler, which
 * queues them on a background thread and runs each edit on the main thread. In dialer mode it then
 * blocks the queue until postCallbackFromUIS calls unlock or one second passes. Changes made by
 * the code itself set mIgnoreTextChange so that afterTextChanged does not send them again. The
 * view must be inflated before any input method is called, and release stops the background
 * thread.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;
import com.telvivik.phone.PhoneNumberFormatManager;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;
import com.telvivik.phone.util.NumberUtils;

public class DialerDialpad
    extends LinearLayout
    implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener,
        View.OnTouchListener, TextWatcher, TextView.OnEditorActionListener {

    private static final String TAG = "DialerDialpad";
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_ASYNC = false;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_DIALER = 1;
    public static final int TYPE_DTMF = 2;

    /**
     * Longest text accepted, enforced by the LengthFilter on non-DTMF input and by
     * processKeyClick, which drops further keys once the text reaches this many characters.
     */
    private static final int MAX_LENGTH = 31;

    /**
     * One of the TYPE_ constants; it chooses formatting, input type, long-click wiring and whether
     * edits reach UIManager as a pre-dial number (DIALER), as key presses (DTMF) or stay in the
     * text (NONE).
     */
    private int mDialpadType = TYPE_NONE;

    private EditText mInputView;
    /**
     * Last text seen by afterTextChanged, used to skip callbacks that leave the content unchanged.
     */
    private String mInputNumber;
    /**
     * Set before the code itself changes the text, so that the next afterTextChanged does not send
     * the change back through InputHandler; that callback or handleSendToUIS clears it again.
     */
    private boolean mIgnoreTextChange;
    /**
     * When false, long presses on star, zero and pound keep their own key code, but a long press
     * on delete still clears.
     */
    private boolean mLongClickEnabled = true;

    private PhoneNumberFormatManager mFormatMgr;
    private InputHandler mInputHandler;

    private InputActionCallback mActionCallback;
    private InputMethodCallback mInputMethodCallback;

    public DialerDialpad(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DialerDialpad);
        // Index 0 is the first attribute of the DialerDialpad styleable; the type falls back to
        // TYPE_NONE when the attribute is absent.
        mDialpadType = ta.getInt(0, TYPE_NONE);
        ta.recycle();

        mFormatMgr = PhoneNumberFormatManager.getInstance(context);
        // The worker thread starts here, so each dialpad keeps a thread running until release is
        // called.
        mInputHandler = createInputHandler();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ViewGroup keypad = (ViewGroup)findViewById(R.id.keypad_container);
        mInputView = (EditText)findViewById(R.id.dialer_input);
        setupInputView();

        int count = keypad.getChildCount();
        for (int i = 0; i < count; i++) {
            View key = keypad.getChildAt(i);

            // Children are mapped by position: 0 to 8 become KEYCODE_1 to KEYCODE_9 (child 4 gets
            // KEYCODE_1 + 4 = KEYCODE_5), 9 becomes star, 10 zero and 11 pound; onClick and
            // onLongClick read the id back as the key code.
            if (i == 9) {
                key.setId(KeyEvent.KEYCODE_STAR);
            } else if (i == 10) {
                key.setId(KeyEvent.KEYCODE_0);
            } else if (i == 11) {
                key.setId(KeyEvent.KEYCODE_POUND);
            } else {
                key.setId(i + KeyEvent.KEYCODE_1);
            }
            key.setOnClickListener(this);
            // DTMF keys get no long-click listener, so holding one of them never produces comma,
            // plus or semicolon.
            if (mDialpadType != TYPE_DTMF) {
                key.setOnLongClickListener(this);
            }
        }
    }

    public void setDialpadType(int type) {
        // Re-runs setupInputView only when the type actually changes.
        if (mDialpadType != type) {
            mDialpadType = type;
            setupInputView();
        }
    }

    public void setInput(String input) {
        // Passes the raw length as the cursor position; checkPosition clamps it against the
        // formatted text.
        setInput(input, input.length());
    }

    public void setInput(String input, int pos) {
        // Does nothing for null or for text equal to what is shown, so no text-change event is
        // produced.
        if (input != null && !TextUtils.equals(input, mInputView.getText())) {
            CharSequence formated = input;
            if (mDialpadType != TYPE_DTMF) {
                // Non-DTMF input is shown in the form returned by PhoneNumberFormatManager; DTMF
                // digits are shown as given.
                formated = mFormatMgr.formatDialedNumber(input);
            }

            // Marks the change as made by the code so that afterTextChanged records it without
            // queuing a key.
            mIgnoreTextChange = true;
            mInputView.setText(formated);
            // Selection is set after setText so that the position is checked against the new,
            // possibly formatted, length.
            mInputView.setSelection(checkPosition(pos));
        }
    }

    public void setInitInput(String input) {
        // Shows the text first; a key event is queued only when getKeyCodeFromNumber maps the
        // text, such as a single digit or a number matching the P1 Psw Dial settings.
        setInput(input);

        // Send the digit events finally to adapt the input text to UIS
        if (getKeyCodeFromNumber(input) > -1) {
            mInputHandler.processInitInput(input);
        }
    }

    public void appendInput(String appended) {
        // Appends to the text read back from the view, then re-formats the whole string through
        // setInput.
        String input = getInputText();
        input += appended;
        setInput(input);

        // The appended string is also sent to UIS; handleAppendInput maps its first character, or
        // uses key code 0 if it is unmapped.
        mInputHandler.processAppendInput(appended);
    }

    public void setupDelete(View del) {
        if (del != null) {
            // Delete takes KEYCODE_DEL as its id: a click removes one character, and a long click
            // becomes KEYCODE_CLEAR in getKeyFromLongClick.
            del.setId(KeyEvent.KEYCODE_DEL);
            del.setOnClickListener(this);
            del.setOnLongClickListener(this);
        }
    }

    public void postCallbackFromUIS(int callId, String number, int pos) {
        // Shows the number and cursor position returned for a pre-dial update, then unlocks
        // InputHandler so it can process the next queued key.
        setInput(number, pos);
        mInputHandler.unlock();
    }

    public void release() {
        // Stops the worker looper; keys queued after this are never handled.
        mInputHandler.quit();
    }

    public void setLongClickEnabled(boolean enabled) {
        mLongClickEnabled = enabled;
    }

    public void setInputActionCallback(InputActionCallback callback) {
        mActionCallback = callback;
    }

    public void setInputMethodCallback(InputMethodCallback callback) {
        mInputMethodCallback = callback;
    }

    public String getInputText() {
        return mInputView.getText().toString();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true for dialpad keys keeps the EditText from handling them itself, including
        // key-up and repeat events; other keys fall through to it.
        boolean handled = true;

        if (isDialpadKey(keyCode)) {
            boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;

            if (isDown && (event.getRepeatCount() == 0 || event.isLongPress())) {
                // Only the first key-down event is forwarded, not auto-repeats. A down event
                // flagged as a long press is sent as its alternate key.
                int key = event.isLongPress() ? getKeyFromLongClick(keyCode) : keyCode;
                mInputHandler.processKeyClick(key);
            }
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void onClick(View v) {
        // The id assigned in onFinishInflate or setupDelete is the key code.
        int keyCode = v.getId();

        mInputHandler.processKeyClick(keyCode);
    }

    @Override
    public boolean onLongClick(View v) {
        int keyCode = v.getId();

        keyCode = getKeyFromLongClick(keyCode);

        mInputHandler.processKeyClick(keyCode);

        // Returning true consumes the long press, so no click follows.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch held for at least the long-press timeout counts as long and does not open the
        // soft keyboard.
        boolean isLongPress = event.getEventTime() - event.getDownTime()
            >= ViewConfiguration.getLongPressTimeout();

        if (MotionEvent.ACTION_UP == event.getAction() && !isLongPress) {
            // The callback is told the keyboard is shown only when showSoftInput accepted the
            // request; DTMF mode never asks for it.
            if (mDialpadType != TYPE_DTMF && showInputMethod() && mInputMethodCallback != null) {
                mInputMethodCallback.onInputMethod(true);
            }
        }

        // Returning false leaves the touch to the EditText for cursor and selection handling.
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // In dialer mode the editor action sends a fixed key code to UIManager, and in NONE mode
        // it dials the current text directly; in DTMF mode nothing is sent, but the action is
        // still consumed.
        if (mDialpadType == TYPE_DIALER) {
            UIManager.getDefault().pressKey(0x000F0009);
        } else if (mDialpadType == TYPE_NONE) {
            UIManager.getDefault().makeCall(getInputText(), 0);
        }

        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Comparing with the last recorded text skips callbacks that leave the content unchanged.
        if (!TextUtils.equals(s, mInputNumber)) {
            mInputNumber = s.toString();
            if (!mIgnoreTextChange) {
                // An edit not tied to a dialpad key is queued as key code -1, so that in dialer
                // mode the current text and cursor are sent to UIS.
                mInputHandler.processKeyClick(-1);
            } else {
                // The flag covers only one change; clearing it here lets the next user edit
                // through.
                mIgnoreTextChange = false;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
        int keyCode = event.getKeyCode();

        // Back pressed while the soft keyboard is active is reported as the keyboard closing, and
        // the event is still passed on to the default handling.
        if (isDown && keyCode == KeyEvent.KEYCODE_BACK && isInputMethodActive()
                && mInputMethodCallback != null) {
            mInputMethodCallback.onInputMethod(false);
        }

        return super.dispatchKeyEventPreIme(event);
    }

    private void setupInputView() {
        // Attach listeners to the input text
        mInputView.setOnKeyListener(this);
        mInputView.setOnTouchListener(this);
        mInputView.addTextChangedListener(this);
        mInputView.setOnEditorActionListener(this);
        mInputView.requestFocus();

        // TYPE_NULL and a hidden cursor leave DTMF text to be changed only through the dialpad.
        if (mDialpadType == TYPE_DTMF) {
            mInputView.setInputType(InputType.TYPE_NULL);
            mInputView.setCursorVisible(false);
        } else {
            // Restrict the input length for dialer
            mInputView.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(MAX_LENGTH) });
            mInputView.setCursorVisible(true);

            // Restrict input for non dial-plan dialer
            if (!NumberUtils.useSipNumberingPlan()) {
                // Phone-class input that shows no keyboard on focus; the keyboard opens only from
                // onTouch.
                mInputView.setInputType(InputType.TYPE_CLASS_PHONE);
                mInputView.setShowSoftInputOnFocus(false);
            }

            // Tells mActionCallback when the selection menu opens and closes; menu items keep
            // their default handling because onActionItemClicked returns false.
            mInputView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    if (mActionCallback != null) mActionCallback.onShown();
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    if (mActionCallback != null) mActionCallback.onHide();
                }
            });
        }
    }

    private int checkPosition(int pos) {
        String input = getInputText();

        // Out-of-range positions move the cursor to the end: with text "123", a pos of -1 or 9
        // gives 3, while 2 stays 2.
        if (pos < 0 || pos > input.length()) {
            pos = input.length();
        }

        return pos;
    }

    private int getInputPosition() {
        return mInputView.getSelectionStart();
    }

    private boolean isDialpadKey(int keyCode) {
        // Keys that onKey consumes; plus, semicolon and clear appear here although the on-screen
        // pad produces them only through long presses.
        return (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
            || keyCode == KeyEvent.KEYCODE_STAR
            || keyCode == KeyEvent.KEYCODE_POUND
            || keyCode == KeyEvent.KEYCODE_PLUS
            || keyCode == KeyEvent.KEYCODE_SEMICOLON
            || keyCode == KeyEvent.KEYCODE_DEL
            || keyCode == KeyEvent.KEYCODE_CLEAR;
    }

    private int getKeyFromLongClick(int keyCode) {
        // Alternate codes apply only while long click is enabled: star becomes comma, zero becomes
        // plus and pound becomes semicolon, while other keys keep their code.
        if (mLongClickEnabled) {
            if (keyCode == KeyEvent.KEYCODE_STAR) {
                keyCode = KeyEvent.KEYCODE_COMMA;
            } else if (keyCode == KeyEvent.KEYCODE_0) {
                keyCode = KeyEvent.KEYCODE_PLUS;
            } else if (keyCode == KeyEvent.KEYCODE_POUND) {
                keyCode = KeyEvent.KEYCODE_SEMICOLON;
            }
        }

        // Long press on delete clears the whole input
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            keyCode = KeyEvent.KEYCODE_CLEAR;
        }

        return keyCode;
    }

    private int getKeyCodeFromNumber(String oneNumber) {
        ConfigManager c = ConfigManager.getInstance();
        // Reads the P1 Psw Dial mode, length and prefix settings; a multi-character string is
        // converted only when the mode is on, the length is positive and the string starts with
        // the prefix or no prefix is set.
        boolean configEnabled = c.getIntConfig("EUI CONFIG MODULE", "Port Config",
                "P1 Psw Dial Mode") > 0;
        int configLength = c.getIntConfig("EUI CONFIG MODULE", "Port Config",
                "P1 Psw Dial Length");
        String configPrefix = c.getStringConfig("EUI CONFIG MODULE", "Port Config",
                "P1 Psw Dial Prefix");
        boolean isValidPsw = configEnabled && configLength > 0 && !TextUtils.isEmpty(oneNumber) &&
                ((!TextUtils.isEmpty(configPrefix) && oneNumber.startsWith(configPrefix))
                        || TextUtils.isEmpty(configPrefix));

        int keyCode = -1;
        // Only the first character is mapped: "7" gives KEYCODE_0 + 7 = KEYCODE_7, and "*12" under
        // a matching setting gives KEYCODE_STAR; letters and other characters leave -1.
        if (oneNumber != null && (isValidPsw || oneNumber.length() == 1)) {
            char digit = oneNumber.charAt(0);
            if (digit == '*') {
                keyCode = KeyEvent.KEYCODE_STAR;
            } else if (digit == '#') {
                keyCode = KeyEvent.KEYCODE_POUND;
            } else if (digit == '+') {
                keyCode = KeyEvent.KEYCODE_PLUS;
            } else if (digit == ',') {
                keyCode = KeyEvent.KEYCODE_COMMA;
            } else if (digit == ';') {
                keyCode = KeyEvent.KEYCODE_SEMICOLON;
            } else if (Character.isDigit(digit)) {
                keyCode = Character.getNumericValue(digit) + KeyEvent.KEYCODE_0;
            }
        }

        return keyCode;
    }

    private boolean isDialByPoundEnabled() {
        return ConfigManager.getInstance().getIntConfig("EUI CONFIG MODULE", "Tele Config",
                "Dial by Pound") == 1;
    }

    private boolean shouldIgnorePoundKey() {
        boolean shouldIgnore = false;

        if (mDialpadType == TYPE_DIALER) {
            String number = getInputText();
            int position = getInputPosition();
            // In dialer mode, pound is not typed into the view when the text is non-empty, the
            // cursor is at its end and Dial by Pound is 1; handleClick then adds it only to the
            // number sent to UIS.
            shouldIgnore = number.length() > 0 && position == number.length()
                    && isDialByPoundEnabled();
        }

        return shouldIgnore;
    }

    private boolean showInputMethod() {
        boolean hasFocus = false;

        InputMethodManager imm = getInputMethodManager();
        if (imm != null) {
            // Returns the result of showSoftInput, or false when the service is unavailable.
            hasFocus = imm.showSoftInput(mInputView, 0);
        }

        return hasFocus;
    }

    private boolean isInputMethodActive() {
        boolean active = false;

        InputMethodManager imm = getInputMethodManager();
        if (imm != null) {
            active = imm.isActive(mInputView);
        }

        return active;
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private InputHandler createInputHandler() {
        // A dedicated looper thread lets handleMessage block in wait without freezing the UI.
        HandlerThread workThread = new HandlerThread("InputHandler");
        workThread.start();

        return new InputHandler(workThread.getLooper());
    }

    /**
     * Serializes dialpad input: the process methods queue messages, handleMessage runs on the
     * worker and hands each edit to the main thread, and in dialer mode it blocks the worker, so
     * the next key waits for UIS to answer the previous one for up to one second.
     */
    private class InputHandler extends Handler {

        private final int MSG_INIT = 0;
        private final int MSG_APPEND = 1;
        private final int MSG_CLICK = 2;

        private Handler mMainHandler;

        private InputHandler(Looper looper) {
            super(looper);
            // A Handler created without a looper binds to the constructing thread, the one that
            // created the dialpad, and the edits run there.
            mMainHandler = new Handler();
        }

        public void processInitInput(String input) {
            Message msg = obtainMessage(MSG_INIT);
            msg.obj = input;
            msg.sendToTarget();
        }

        public void processAppendInput(String append) {
            Message msg = obtainMessage(MSG_APPEND);
            msg.obj = append;
            msg.sendToTarget();
        }

        public void processKeyClick(int keyCode) {
            // The length limit applies only outside DTMF and not to delete or clear: with 31
            // characters shown, another digit is logged and dropped, but delete still goes
            // through.
            if (mDialpadType == TYPE_DTMF || getInputText().length() < MAX_LENGTH ||
                    keyCode == KeyEvent.KEYCODE_CLEAR || keyCode == KeyEvent.KEYCODE_DEL) {
                Message msg = obtainMessage(MSG_CLICK);
                msg.arg1 = keyCode;
                msg.sendToTarget();
            } else {
                Log.i(TAG, "processKeyClick reach limit " + MAX_LENGTH + "!");
            }
        }

        public void unlock() {
            // Wakes the worker blocked in handleMessage and must lock the same monitor that it
            // waits on.
            synchronized (this) {
                notifyAll();
            }
        }

        public void quit() {
            getLooper().quit();
        }

        @Override
        public void handleMessage(Message msg) {
            // Holding the monitor allows wait to be called; wait releases it, which lets unlock
            // get in.
            synchronized (this) {
                // Message fields are copied into finals because the runnable runs later on the
                // main thread, after this method has returned.
                final int what = msg.what;
                final String input = (String)msg.obj;
                final int keyCode = msg.arg1;

                mMainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        switch (what) {
                            case MSG_INIT:
                                handleInitInput(input);
                                break;
                            case MSG_APPEND:
                                handleAppendInput(input);
                                break;
                            case MSG_CLICK:
                                handleClick(keyCode);
                                break;
                        }
                    }
                });

                // Wait until UIS calls back with the number, or at most 1 second
                if (mDialpadType == TYPE_DIALER) {
                    try {
                        // Only dialer mode waits, because only it expects postCallbackFromUIS; a
                        // timeout simply moves on to the next message.
                        wait(1000);
                    } catch (InterruptedException e) {
                        Log.w(TAG, String.format("handleMessage wait exception: %s", e.getMessage()));
                    }
                }
            }
        }

        private void handleInitInput(String input) {
            int keyCode = getKeyCodeFromNumber(input);
            if (keyCode > -1) {
                // Send digit event to UIS
                handleSendToUIS(keyCode);
            }
        }

        private void handleAppendInput(String appended) {
            int keyCode = getKeyCodeFromNumber(appended);
            // An unmapped string, such as "12" with Psw dial mode off, is sent as key code 0.
            if (keyCode == -1) {
                keyCode = 0;
            }

            // Send digit event to UIS
            handleSendToUIS(keyCode);
        }

        private void handleClick(int keyCode) {
            String append = ""; // Value string need to append to the input text

            if (mDialpadType != TYPE_DTMF) {
                // Set before editing the view so that the resulting text change is not queued
                // again; handleSendToUIS clears it in dialer mode.
                mIgnoreTextChange = true;

                if (keyCode == KeyEvent.KEYCODE_CLEAR) { // Note only used for NONE or DIALER type
                    setInput(""); // Clear text
                } else if (keyCode == KeyEvent.KEYCODE_POUND && shouldIgnorePoundKey()) {
                    append = "#";
                } else {
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                    // Other keys are fed to the EditText as key-down events, so it inserts or
                    // deletes at the cursor as it would for typed input.
                    mInputView.onKeyDown(keyCode, event);
                }
            }

            handleSendToUIS(keyCode, append);
        }

        private void handleSendToUIS(int keyCode) {
            handleSendToUIS(keyCode, "");
        }

        private void handleSendToUIS(int keyCode, String append) {
            if (mDialpadType == TYPE_DIALER) {
                // Sends the full text with the pending append inserted at the cursor: text "123",
                // cursor 3 and append "#" give "123#" with position 4.
                String number = getInputText();
                int pos = getInputPosition();

                // Insert to the input string
                StringBuilder builder = new StringBuilder(number);
                builder.insert(pos, append);

                number = builder.toString();
                pos += append.length();

                UIManager.getDefault().setPreDialNumber(number, keyCode, pos);
                mIgnoreTextChange = false;
            } else if (mDialpadType == TYPE_DTMF) {
                // DTMF sends only the key code, and the append is ignored.
                UIManager.getDefault().pressKey(keyCode);
            }
        }

    }

    /**
     * Told when the text selection action mode opens and closes, which happens only for non-DTMF
     * input.
     */
    public interface InputActionCallback {

        public void onShown();

        public void onHide();
    }

    /**
     * Receives true when a tap opened the soft keyboard and false when back is pressed while it is
     * active.
     */
    public interface InputMethodCallback {

        public void onInputMethod(boolean show);
    }

}
