/*
 * Hosts one DialerDialpad, inflated on first need and kept for the life of the object, inside a
 * phone-type window dialog used as an in-call keypad. Input can be set or cleared whether or not
 * the dialog is up, because each entry point inflates the pad first. show() then wraps that same
 * view in a fresh Dialog each time.
 */
package com.telvivik.phone.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.R;

public class DtmfKeypad {

    private final static String TAG = DtmfKeypad.class.getSimpleName();
    private Context mContext;
    private DialerDialpad mDialpad;
    private Dialog mDialog;

    public DtmfKeypad(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean isShow() {
        return ((mDialog != null) && mDialog.isShowing());
    }

    public void show() {
        if (!isShow()) {
            // The pad must exist before build(), which takes it as the dialog's content view.
            initViewIfNeeded();
            mDialog = build(mDialpad);
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void inputNumber(String str) {
        initViewIfNeeded();
        // Works while hidden: the text is held in the reused pad and is visible at the next
        // show().
        mDialpad.setInput(str);
    }

    public void clearKeypad() {
        initViewIfNeeded();
        mDialpad.setInput("");
    }

    public boolean isKeypadEnabled(CallInfo current) {
        // A null call never enables the keypad.
        if (current != null) {
            int current_callState = current.getCallState();
            // keypad is usable only in call states 4 and 7
            if (4 == current_callState
                    || 7 == current_callState) {
                return true;
            }
        }
        return false;
    }

    private void initViewIfNeeded() {
        if (mDialpad == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDialpad = (DialerDialpad) inflater.inflate(R.layout.dtmf_keypad_layout, null);
            // Runs only once per instance, so the pad keeps its state across dialogs.
            mDialpad.setDialpadType(2);
        }
    }

    private Dialog build(View view) {

        // The reused pad may still be attached to a previous dialog's window; a view can have only
        // one parent, so it is detached before setContentView().
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }

        Dialog dialog = new Dialog(mContext, R.style.CallScreenDialog);
        dialog.setContentView(view);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel is routed through dismiss() so this class's own closing path is used.
                dismiss();
            }
        });

        return dialog;
    }
}
