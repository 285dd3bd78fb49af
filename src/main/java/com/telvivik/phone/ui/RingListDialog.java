/*
 * Shows a system-level dialog listing ringing calls, one of which is the current call that the
 * soft keys act on. show() adds a call, builds the dialog and starts telephony call-state
 * listening on first use. dismiss() removes a call and promotes the oldest remaining one to
 * current; when the list empties it tears down the dialog, the current id and the listener.
 * MyCallStateListener removes calls that reach talking, are forwarded or end. mCalls and
 * mCurrentId are shared by the adapter, the soft-key setup and the action factory, and soft keys
 * are rebuilt when the current call changes or the ringing state flips.
 */
package com.telvivik.phone.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivik.config.SipManager;
import com.telvivik.dsskey.Action;
import com.telvivik.dsskey.SoftKey;
import com.telvivik.dsskey.SoftKey.ActionFactory;
import com.telvivik.dsskey.SoftKey.Mark;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.mtservice.DialerInfo;
import com.telvivik.phone.CallStateListener;
import com.telvivik.phone.ContactManager;
import com.telvivik.phone.ContactManager.ContactInfo;
import com.telvivik.phone.PhoneApp;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;
import com.telvivik.phone.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class RingListDialog {
    private static final String TAG = "RingListDialog";
    /**
     * Delay in milliseconds (15 s) before mDelayDismiss closes the window; show() schedules it
     * only when the app phone state equals 2.
     */
    private static final long TIME_DELAYED_DISMISS = 15000;

    /**
     * Key set used when the screen is unlocked; setupSoftKeys may null out the VIDEO and MUTE
     * entries before the panel gets them.
     */
    private static final SoftKey.Mark[] SOFTKEYS = {
        Mark.MUTE, Mark.CFWD, Mark.REJECT, Mark.VIDEO, Mark.AUDIO
    };

    /**
     * Same set without CFWD, used while PhoneApp reports the screen locked.
     */
    private static final SoftKey.Mark[] LOCKED_SOFTKEYS = {
        Mark.MUTE, Mark.REJECT, Mark.VIDEO, Mark.AUDIO
    };

    /**
     * Closes the window only: mCalls, mCurrentId, mDialog and the telephony listener are kept, so
     * a later show() for a new call re-shows the same dialog.
     */
    private Runnable mDelayDismiss = new Runnable() {
        @Override
        public void run() {
            mDialog.dismiss();
        }
    };
    private Context mContext;
    /**
     * Created by the first show() and set back to null when the last call is dismissed.
     */
    private Dialog mDialog;
    private LayoutInflater mInflater;
    private MyActionFactory mActionFactory;
    private Handler mHandler;
    /**
     * Inflated by build() and non-null only while a dialog exists, which is why callers check it
     * before setupSoftKeys().
     */
    private View mView;
    private RingAdapter mAdapter;
    /**
     * Calls in arrival order; ids are unique because show() skips a call whose id is already
     * listed.
     */
    private List<CallInfo> mCalls;
    /**
     * Id of the call the soft keys act on and the adapter draws with the current-item layout; -1
     * when no call is listed.
     */
    private int mCurrentId;

    /**
     * Registered from the first show() until the last call is removed.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
            // Idle transitions are ignored, so a key layout built while ringing keeps MUTE hidden
            // after the state goes idle.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                return;
            }

            // Rebuilds only when the ringing check differs from the value cached at the last
            // build, e.g. ringing to offhook makes skipMute() false and restores MUTE.
            if (mView != null && mSkipMute != skipMute()) {
                setupSoftKeys();
            }
        }
    };

    /**
     * Result of skipMute() at the last soft-key build.
     */
    private boolean mSkipMute;

    public RingListDialog(Context ctx) {
        mCalls = new ArrayList<CallInfo>();
        mCurrentId = -1;
        mContext = ctx;
        mHandler = new Handler();
        mActionFactory = new MyActionFactory();
        mInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mAdapter = new RingAdapter();

        UIManager m = UIManager.getDefault();
        // Registered once here; the call-state callbacks remove listed calls from this dialog.
        m.listen(new MyCallStateListener(), 1);
    }

    public void show(CallInfo ci) {
        // A call whose id is already listed is ignored entirely, so repeated show() calls do not
        // restart the dismiss timer.
        if (!contains(ci)) {
            mCalls.add(ci);
            Log.i(TAG, "show " + ci.getCallId());
            if (mDialog == null) {
                // build() also inflates mView, so setupSoftKeys can run from here on.
                mDialog = build();
                // System window type, so the dialog is not attached to an activity window.
                mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                listenPhoneState(true);
            }
            // A timed dismiss or a cancel closes the dialog while calls stay listed.
            if (!mDialog.isShowing()) {
                mDialog.show();
            }

            // Only the first call becomes current; later calls join the list without taking over
            // the soft keys.
            if (mCurrentId == -1) {
                changeCurrent(ci);
            }

            mAdapter.notifyDataSetChanged();

            // Each newly listed call restarts the 15 s countdown; when the phone state is not 2,
            // any pending dismiss is cancelled and none is scheduled.
            mHandler.removeCallbacks(mDelayDismiss);
            if (PhoneApp.getInstance().getPhoneState() == 2) {
                mHandler.postDelayed(mDelayDismiss, TIME_DELAYED_DISMISS);
            }
        }
    }

    /**
     * Moves the highlight by redrawing the rows and rebuilds the soft keys for the new call's
     * video state.
     */
    private void changeCurrent(CallInfo ci) {
        mCurrentId = ci.getCallId();
        mAdapter.notifyDataSetChanged();

        if (mView != null) {
            setupSoftKeys();
        }
    }

    public void dismiss(CallInfo ci) {
        dismiss(ci.getCallId());
    }

    /**
     * Unknown ids are ignored. Removing the current call promotes mCalls.get(0), the oldest
     * remaining call; removing the last call destroys the dialog and stops telephony listening.
     */
    public void dismiss(int callId) {
        CallInfo ci = getCallInfo(callId);
        if (ci != null && contains(ci)) {
            mCalls.remove(ci);
            Log.i(TAG, "dismiss " + ci.getCallId());
            if (mCalls.size() == 0) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    // Clearing mDialog and mView makes the next show() build a fresh dialog and
                    // keeps setupSoftKeys off the old view.
                    mDialog = null;
                    mView = null;

                    mHandler.removeCallbacks(mDelayDismiss);
                }

                mCurrentId = -1;
                listenPhoneState(false);
            } else {
                if (ci.getCallId() == mCurrentId) {
                    changeCurrent(mCalls.get(0));
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * True only for a listed call while the window is visible; after a timed dismiss or a cancel
     * it returns false even though the call is still listed.
     */
    public boolean isShowing(int callId) {
        CallInfo ci = getCallInfo(callId);
        return (mDialog != null && mDialog.isShowing() && ci != null);
    }

    /**
     * Linear search by call id; returns null when the id is absent.
     */
    private CallInfo getCallInfo(int callId) {
        for (int i = 0; i < mCalls.size(); ++i) {
            CallInfo ci = mCalls.get(i);
            if (ci.getCallId() == callId) {
                return ci;
            }
        }
        return null;
    }

    private Dialog build() {
        // Inflated without a parent because the builder attaches it as the dialog content.
        mView = mInflater.inflate(R.layout.ring_list_dialog_layout, null);

        ListView listView = (ListView) mView.findViewById(R.id.list);
        listView.setAdapter(mAdapter);

        Builder builder = new Builder(mContext,
                AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle(R.string.ringing);
        builder.setView(mView);

        Dialog dialog = builder.create();
        // Back or cancel removes only the current call; if other calls remain, the next one
        // becomes current, but the window stays closed until show() runs again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCurrentId != -1) {
                    dismiss(mCurrentId);
                }
            }
        });
        // Runs on every close path, including cancel and the timed dismiss, so a pending timer is
        // dropped once the window is closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                mHandler.removeCallbacks(mDelayDismiss);
            }
        });
        return dialog;
    }

    private boolean contains(int callId) {
        return getCallInfo(callId) != null;
    }

    private boolean contains(CallInfo ci) {
        int callId = ci.getCallId();
        return getCallInfo(callId) != null;
    }

    /**
     * Reads the platform call state on each call; true only while it is ringing, which hides MUTE.
     */
    private boolean skipMute() {
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getCallState() == TelephonyManager.CALL_STATE_RINGING;
    }

    private void listenPhoneState(boolean doListen) {
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // An event mask of 0 stops callbacks to this listener.
        tm.listen(mPhoneStateListener, doListen ? PhoneStateListener.LISTEN_CALL_STATE : 0);
    }

    /**
     * Requires mView to be non-null. Starts from the locked or unlocked key set, then nulls
     * entries that should not show; e.g. an unlocked audio call while ringing yields null, CFWD,
     * REJECT, null, AUDIO.
     */
    private void setupSoftKeys() {
        SoftKeyPanel softkeyPanel = (SoftKeyPanel) mView.findViewById(R.id.softkey);

        SoftKey[] softkeyArray;

        if (PhoneApp.isScreenLocked(mContext)) {
            softkeyArray = SoftKey.getSoftKeys(mContext, LOCKED_SOFTKEYS, mActionFactory);
        } else {
            softkeyArray = SoftKey.getSoftKeys(mContext, SOFTKEYS, mActionFactory);
        }

        // hide the video softkey unless the current call is a video call
        CallInfo ci = getCallInfo(mCurrentId);
        // If the current call is not found, VIDEO is left in place; a video state of 2 also keeps
        // it.
        if (ci != null && ci.getVideoState() != 2) {
            for (int i = 0; i < softkeyArray.length; ++i) {
                SoftKey skey = softkeyArray[i];
                if (skey != null && skey.getMark() == Mark.VIDEO) {
                    softkeyArray[i] = null;
                }
            }
        }

        // hide the mute softkey while the telephony call state is ringing
        mSkipMute = skipMute();
        if (mSkipMute) {
            for (int i = 0; i < softkeyArray.length; ++i) {
                SoftKey skey = softkeyArray[i];
                if (skey != null && skey.getMark() == Mark.MUTE) {
                    softkeyArray[i] = null;
                }
            }
        }

        // The array keeps null slots at the positions of removed keys.
        softkeyPanel.updateSoftKey(softkeyArray);
    }

    /**
     * Backs the list directly with mCalls, so callers call notifyDataSetChanged() after changing
     * the list.
     */
    private class RingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mCalls.size();
        }

        @Override
        public Object getItem(int position) {
            return mCalls.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the call id, which getView compares with mCurrentId.
            CallInfo ci = mCalls.get(position);
            return ci.getCallId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CallInfo ci = (CallInfo) getItem(position);
            final int callId = (int) getItemId(position);
            View v;
            // convertView is never reused; each row is inflated fresh so that current and other
            // rows can use different layouts.
            if (callId == mCurrentId) {
                v = mInflater.inflate(R.layout.ring_dialog_list_current_item,
                        parent, false);
            } else {
                v = mInflater.inflate(R.layout.ring_dialog_list_item,
                        parent, false);
            }

            final TextView nameView = (TextView) v.findViewById(R.id.ring_name);
            final TextView numberView = (TextView) v.findViewById(R.id.ring_number);
            final ImageView photoView = (ImageView) v.findViewById(R.id.ring_photo);
            TextView lineView = (TextView) v.findViewById(R.id.ring_line);

            // The label is "L" followed by the SIP line mapped from the protocol character of the
            // call's external line.
            String protocol = NumberUtils.getExternLineCharacter(ci.getExternLine());
            String line = "L" + SipManager.getInstance().getLineFromProtocol(protocol);
            lineView.setText(line);

            ContactManager cm = ContactManager.getInstance(mContext);
            // Refreshes the contact data for this call before display fills the views; the
            // listener then adjusts their style.
            cm.updateCallInfo(ci);
            cm.display(nameView, numberView, photoView,
                    callId, new ContactManager.Listener() {
                @Override
                public void onContact(ContactInfo contact) {
                    String name = contact.getName();
                    String number = contact.getNumber();
                    // With no contact name, the number goes into the name view in regular type and
                    // the number view is hidden; otherwise the name is bold and the number is
                    // shown.
                    if (TextUtils.isEmpty(name)) {
                        nameView.setText(number);
                        nameView.setTypeface(Typeface.DEFAULT);
                        numberView.setVisibility(View.GONE);
                    } else {
                        nameView.setTypeface(Typeface.DEFAULT_BOLD);
                        numberView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Tapping a row makes that call current and rebuilds the soft keys for it.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View w) {
                    changeCurrent(ci);
                }
            });

            return v;
        }
    }

    /**
     * Removes a listed call once it reaches talking, is forwarded while ringing, or its session
     * ends; a new ring does nothing here.
     */
    private class MyCallStateListener extends CallStateListener {
        @Override
        public void onStateRing(CallInfo ci) {
        }

        @Override
        public void onStateTalking(CallInfo ci) {
            if (contains(ci)) {
                dismiss(ci);
            }
        }

        @Override
        public void onStateRingForward(DialerInfo di) {
            int callId = di.getCallId();
            if (contains(callId)) {
                dismiss(callId);
            }
        }

        @Override
        public void onSessionEnd(int callid, int reason, CallInfo ci) {
            if (contains(ci)) {
                dismiss(ci);
            }
        }
    }

    private class MyActionFactory extends ActionFactory {
        @Override
        public Action createAction(Mark m, Action defAction) {
            // The task is set on the default action in place; for AUDIO, reject-type and VIDEO
            // marks, a new Action with a call icon then replaces it and carries the same task.
            Action ret = defAction;
            Runnable runnable = getActionTask(m);
            if (runnable != null) {
                ret.setTask(runnable);
            }

            switch (m) {
                case AUDIO:
                    ret = new Action(R.drawable.ic_call_answer_audio, 0, ret.getTask());
                    break;

                case CANCEL:
                case REJECT:
                case END:
                    ret = new Action(R.drawable.ic_call_hook, 0, ret.getTask());
                    break;

                case VIDEO:
                    ret = new Action(R.drawable.ic_call_answer_video, 0, ret.getTask());
                    break;
            }

            return ret;
        }

        private void requestKeyPressed(int action) {
            // Sends -1 as the session id when the current call is not listed.
            int[] callIds = new int[] { -1 };
            CallInfo ci = getCallInfo(mCurrentId);
            if (ci != null) {
                callIds[0] = ci.getCallId();
            }
            UIManager.getDefault().pressKeyWithSession(action, callIds, 0);
        }

        // key codes sent to the call service for the current call
        private Runnable getActionTask(Mark m) {
            // Each of five marks maps to one key code; any other mark returns null and keeps the
            // default task.
            if (m == Mark.AUDIO) {
                return new Runnable() {
                    @Override
                    public void run() {
                        requestKeyPressed(983181);
                    }
                };
            } else if (m == Mark.VIDEO) {
                return new Runnable() {
                    @Override
                    public void run() {
                        requestKeyPressed(983182);
                    }
                };
            } else if (m == Mark.CFWD) {
                return new Runnable() {
                    @Override
                    public void run() {
                        requestKeyPressed(983128);
                    }
                };
            } else if (m == Mark.REJECT) {
                return new Runnable() {
                    @Override
                    public void run() {
                        requestKeyPressed(983166);
                    }
                };
            } else if (m == Mark.MUTE) {
                return new Runnable() {
                    @Override
                    public void run() {
                        // MUTE also removes the current call from the list at once; for the other
                        // keys, a call leaves only through a call-state callback or a cancel.
                        requestKeyPressed(983104);
                        dismiss(mCurrentId);
                    }
                };
            }

            return null;
        }
    }
}
