/*
 * Shows at most one selection dialog and one ring dialog at a time, and always uses the
 * application context. Ring requests that arrive while a ring dialog is up are queued in arrival
 * order. When the shown ring dialog is dismissed, its dismiss listener clears the reference and
 * shows the next queued call. checkAndDismissDialog closes a dialog only if it belongs to the
 * given call, and it also removes that call from the queue so an ended call is not shown later.
 */
package com.telvivik.phone;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.telvivik.mtservice.CallInfo;
import com.telvivik.mtservice.SelectionInfo;
import com.telvivik.phone.dialog.RingDialog;
import com.telvivik.phone.dialog.SelectionDialog;
import com.telvivik.phone.ui.CallScreen;

import java.util.ArrayList;

public class DialogManager {
    public static final String TAG = "DialogManager";

    public static final int DIALOG_SELECTION = 1;

    public static final int DIALOG_RING = 2;

    protected Context mContext;

    private RingDialog mRingDialog;

    private SelectionDialog mSelectionDialog;

    private ArrayList<CallInfo> mPendingRingDialogs = new ArrayList<CallInfo>();

    private DialogManager(Context context) {
        mContext = context;
    }

    public static DialogManager createDialogManager(Context context) {
        Context c = context.getApplicationContext();
        return new DialogManager(c);
    }

    public static DialogManager getInstance(Context context) {
        Context c = context.getApplicationContext();
        // The manager is looked up as a system service named by TAG. If none is returned, a new
        // instance is built on each call, and in that case callers share no state.
        DialogManager instance = (DialogManager) c.getSystemService(TAG);
        if (null == instance) {
            instance = new DialogManager(c);
        }
        return instance;
    }

    public void showMultiSelection(CallScreen callScreen, CallInfo current, SelectionInfo si,
            int status, int maxSelectNum) {
        // removeDialog and isShowing act only on the most recently created selection dialog.
        mSelectionDialog = new SelectionDialog(mContext);
        mSelectionDialog.setMultiSelection(callScreen, current, si, status, maxSelectNum);
        mSelectionDialog.show();
    }

    public void showSingleSelection(CallScreen callScreen, SelectionInfo si) {
        mSelectionDialog = new SelectionDialog(mContext);
        mSelectionDialog.setSingleSelection(callScreen, si);
        mSelectionDialog.show();
    }

    public void showRing(CallInfo ci) {
        this.showRing(ci, true);
    }

    public void showRing(CallInfo ci, boolean isCallWaiting) {
        // A non-null reference means a ring dialog is current, so the new call waits in the queue
        // instead of stacking a second dialog.
        if (null != mRingDialog) {
            Log.i(TAG, String.format("Add ring to pending list:%d", ci.getCallId()));
            mPendingRingDialogs.add(ci);
        } else {
            mRingDialog = new RingDialog(mContext, isCallWaiting);
            mRingDialog.setCall(ci);
            mRingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The field must be cleared before showPendingRingDialog runs; otherwise
                    // showRing would still see a current dialog and would queue the popped call
                    // again instead of showing it.
                    mRingDialog = null;
                    showPendingRingDialog();
                }
            });
            mRingDialog.show();
        }
    }

    public void removeDialog(int dialogId) {
        if (dialogId == DIALOG_SELECTION && mSelectionDialog != null) {
            mSelectionDialog.dismiss();
            mSelectionDialog = null;
        } else if (dialogId == DIALOG_RING && mRingDialog != null) {
            // Dismissing also fires the listener set in showRing, which moves on to the next
            // pending call.
            mRingDialog.dismiss();
            mRingDialog = null;
        }
    }

    public void showPendingRingDialog() {
        if (mPendingRingDialogs.size() <= 0) {
            Log.i(TAG, "Show pending dialog, it's empty!");
            return;
        }

        // A queued call is shown with the default call-waiting flag of true, whatever flag its
        // original request used.
        CallInfo ci = mPendingRingDialogs.remove(0);
        Log.i(TAG, String.format("Show pending dialog:%d", ci.getCallId()));
        showRing(ci);
    }
    
    private void removePendingRingDialog(int callId) {
        CallInfo deleteCi = null;
        // The loop does not stop at the first match, so if the same call ID is queued twice, only
        // the last entry is removed.
        for (CallInfo ci : mPendingRingDialogs) {
            if (ci.getCallId() == callId) {
                deleteCi = ci;
            }
        }

        if (deleteCi != null) {
            mPendingRingDialogs.remove(deleteCi);
        }
    }

    public void checkAndDismissDialog(int dialogId, int callId) {
        if (isShowing(dialogId, callId)) {
            removeDialog(dialogId);
        }

        // The queue is cleaned even when the shown dialog belongs to another call, so a waiting
        // call that has ended is dropped.
        if (dialogId == DIALOG_RING) {
            removePendingRingDialog(callId);
            Log.i(TAG, String.format("Remove pending dialog:%d", callId));
        }
    }

    public boolean isShowing(int dialogId) {
        return isShowing(dialogId, -1);
    }

    public boolean isShowing(int dialogId, int callId) {
        if (dialogId == DIALOG_SELECTION && mSelectionDialog != null) {
            return mSelectionDialog.isShowing();
        } else if (dialogId == DIALOG_RING && mRingDialog != null) {
            return mRingDialog.isShowing(callId);
        }
        return false;
    }
}
