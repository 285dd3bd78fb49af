/*
 * Shows a multi-choice dialog listing the current call when the call card state is talking and the
 * conference call when it is in a conference talk, and on OK passes the ids of the checked calls
 * to UIManager.pressKeyWithSession with key code 142. updateState must run before the dialog is
 * shown, because the adapter rebuilds its rows from mState on every getCount. Each updateState
 * replaces the CallSelection, which drops earlier checks, and dismisses the dialog once no call is
 * left to list. Clicking a row toggles its call id in the CallSelection and flips that row's check
 * mark directly.
 */
package com.telvivik.phone.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.ContactManager;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;
import com.telvivik.phone.card.CallCardState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoConfInviteDialog {

	private final static String TAG = "VideoInvite";
	private Context mContext;
	private CallCardState mState;
	private Dialog mDialog;
	private MyAdapter mAdapter;
	private ContactManager mContactManager;
	private CallSelection mCallSelection;
	
	/**
	 * The application context, not the caller's, is kept for the dialog builder and the inflater,
	 * while ContactManager is looked up with the context as passed.
	 */
	public VideoConfInviteDialog(Context context) {
		mContext = context.getApplicationContext();
		mAdapter = new MyAdapter();
		mContactManager = ContactManager.getInstance(context);
	}

	public void show() {
		// Every show builds a fresh Dialog, so mDialog always refers to the most recently built
		// one.
		mDialog = build();
		// A system window type is set because mContext is the application context, which has no
		// activity window to attach an ordinary dialog to.
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
		mDialog.show();
	}
	
	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}
	
	public void updateState(CallCardState state) {
		mState = state;
		mCallSelection = new CallSelection();
		mAdapter.notifyDataSetChanged();
		// With no row left to list the dialog closes; dismiss does nothing if no dialog is
		// showing.
		if (mAdapter.getCount() == 0) {
			dismiss();
		}
	}
	
	private Dialog build() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setTitle(R.string.video_invite_title);
		// No item listener is set, because each row view gets its own click listener in getView.
		builder.setAdapter(mAdapter, null);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK: invite the selected calls
            	if (mCallSelection != null) {
            		int[] sessions = mCallSelection.getSelectedCalls();
	            	// An empty selection sends nothing, so pressing OK with nothing checked just
	            	// closes the dialog.
	            	if (sessions.length > 0) {
	            		UIManager.getDefault().pressKeyWithSession(142, sessions, 0);
	            	}
            	}
            }
        });
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}
	
	/**
	 * Supplies the call rows and also serves as the click listener for every row view.
	 */
	private class MyAdapter extends BaseAdapter implements View.OnClickListener{
		
		private ArrayList<CallInfo> mCallList = new ArrayList<CallInfo>();
		private LayoutInflater mInflater;
		
		MyAdapter() {
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			// The list is rebuilt from mState on each call, so it holds at most two rows with the
			// conference row second; with both states true the count is 2.
			mCallList.clear();
			if (mState.isTalking()) {
				mCallList.add(mState.getCallInfo());
			}
			if (mState.isConfTalking()) {
				mCallList.add(mState.getConfCallInfo());
			}
			return mCallList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCallList.get(position);
		}
		
		public boolean isChecked(int position) {
			// The check mark comes from mCallSelection, so it matches the ids sent on OK.
			return mCallSelection != null
					&& mCallSelection.mSelectedSessions.contains(getCallId(position));
		}
		
		@Override
		public long getItemId(int position) {
			return getCallId(position);
		}
		
		/**
		 * A null CallInfo maps to -1, which is then used as the row id and the click tag.
		 */
		private int getCallId(int position) {
			CallInfo ci = mCallList.get(position);
			return  ci != null ? ci.getCallId() : -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(android.R.layout.select_dialog_multichoice, parent, false);
			}
			CheckedTextView textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
			mContactManager.display(textView, null, null, getCallId(position));
			textView.setChecked(isChecked(position));
			// The tag carries the call id as a boxed Integer, which onClick unboxes to update the
			// selection.
			textView.setTag(getCallId(position));
			textView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			int id =  (Integer) v.getTag();
			mCallSelection.click(id);
			Log.i(TAG,"onClick mCallSelection ="+mCallSelection);
			CheckedTextView textView = (CheckedTextView) v;
			// Only this view's check mark is flipped; the selection was already changed by click,
			// so isChecked agrees when the row is bound again.
			textView.toggle();
		}
		
	}
	
	
	private class CallSelection {
		private List<Integer> mSelectedSessions;
		
		public CallSelection() {
			mSelectedSessions = new ArrayList<Integer>();
		}
		
		/**
		 * Toggles membership: remove is given Integer.valueOf(id) so it deletes by value; with the
		 * list [7], click(7) leaves it empty, whereas remove(7) with an int would try to remove
		 * index 7.
		 */
		public void click(int id) {
			if (mSelectedSessions.contains(id)) {
				mSelectedSessions.remove(Integer.valueOf(id));
			} else {
				mSelectedSessions.add(id);
			}
		}
		
		/**
		 * Ids come out in the order they were first checked since the last toggle off.
		 */
		public int[] getSelectedCalls() {
			int[] sessions = new int[mSelectedSessions.size()];
			for (int i = 0; i < sessions.length; i++) {
				sessions[i] = mSelectedSessions.get(i);
			}
			return sessions;
		}
		
		@Override
		public String toString() {
			return Arrays.toString(getSelectedCalls());
		}
	}
}
