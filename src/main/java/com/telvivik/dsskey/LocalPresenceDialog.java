/*
 * A picker for a key's local presence, drawn over other windows: a title with icon, editable note
 * and warning, above a grid of fixed options. show rebuilds the dialog and loads the option
 * matching the stored status and note. Tapping an option resets its note and refreshes the views,
 * and call forward also opens a second dialog for the number. Typing a note re-matches it against
 * every option's pattern and may switch the chosen option. OK sends status, activity and note to
 * DssKeyManager for the index. The options are shared PresenceOption singletons, so notes and
 * forward numbers changed here stay on them after the dialog closes.
 */
package com.telvivik.dsskey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalPresenceDialog implements View.OnClickListener  {
	private static final String TAG = "LocalPresenceDialog";
	/**
	 * List order fixes grid positions. NONE is last and is drawn as a blank cell with no click
	 * handler.
	 */
	private static List<PresenceOption> sOptionList = new ArrayList<PresenceOption>();

	private PresenceOption mOption;

    private AlertDialog mDialog;
    private EditText mNoteEditView;
    private	TextWatcher mNoteWatcher = new NoteChangeWatcher();
    private ImageView mIconView;
    private TextView mNoteWarnView;

    private int mIndex;

    private Context mContext;

    static {
        sOptionList.add(PresenceOption.AVAILABLE);//0
        sOptionList.add(PresenceOption.DND);//1
        sOptionList.add(PresenceOption.BUSY);//2
        sOptionList.add(PresenceOption.HOLIDAY);//3
        sOptionList.add(PresenceOption.AWAY);//4
        sOptionList.add(PresenceOption.VACATION);//5
        sOptionList.add(PresenceOption.NOT_AVAILABLE);//6
        sOptionList.add(PresenceOption.AFTER_HOURS);//7
        sOptionList.add(PresenceOption.CALL_FORWARD);//8
        sOptionList.add(PresenceOption.NONE);//9
    }

    public LocalPresenceDialog(Context ctx){
        mContext = ctx;
    }

	public void show(int index,DssMemoryKey.LocalPresence localPresence){
        // Closes any earlier dialog from this instance first, so only one is up. The views are
        // then rebuilt, which replaces the field references.
        dismiss();
        mDialog = buildDialog();
        showDialog(mDialog);

        // If localPresence is null, mOption keeps what an earlier call left, possibly null, and
        // the views keep their layout defaults.
        mIndex = index;
        if(localPresence != null){
            PresenceOption option = PresenceOption.get(localPresence.getStatus());
            mOption = option;
            // The note is stored before the views refresh so the field shows it. setText then
            // fires NoteChangeWatcher, which may switch mOption if the note matches another
            // option's pattern.
            option.updateNote(mContext,localPresence.getNote());
            updateOption(option);
        }
    }

	public void dismiss(){
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
			mDialog = null;
		}
		
	}

    @Override
    public void onClick(View v) {
        final PresenceOption option = (PresenceOption) v.getTag();
        if(PresenceOption.NONE != option) {
            // Clearing the stored note makes getNote fall back to the option's default note, and
            // for call forward the number is appended.
            option.resetNote();
            mOption = option;
            updateOption(option);
            updateWarning(option);

            // Tests mOption, which the line above set to the tapped option.
            if(PresenceOption.CALL_FORWARD == mOption) {
                setCallForwardNumber();
            }
        }
    }

    private class OptionAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public OptionAdapter(){
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return sOptionList.size();
        }

        @Override
        public Object getItem(int i) {
            return sOptionList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            TextView view = null;
            // Grid cells are recycled, so the tag, text, icon and listener are all set again for
            // each position.
            if(convertView != null) {
                view = (TextView)convertView;
            } else {
                view = (TextView) mInflater.inflate(R.layout.local_presence_item_layout, viewGroup, false);
            }

            PresenceOption item = (PresenceOption)getItem(position);
            view.setTag(item);
            if(PresenceOption.NONE != item) {
                view.setText(item.getLabel(mContext));
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
                view.setOnClickListener(LocalPresenceDialog.this);
            } else {
                view.setText("");
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                view.setOnClickListener(null);
            }

            return view;
        }
    }

	private AlertDialog buildDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		View view = View.inflate(mContext, R.layout.local_presence_dialog_title_layout, null);
		mNoteEditView = (EditText) view.findViewById(R.id.presence_note);
		mNoteEditView.addTextChangedListener(mNoteWatcher);
		// Returning false from onCreateActionMode stops the text-selection action mode from
		// starting on the note field.
		mNoteEditView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}
			
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
        mNoteWarnView = (TextView) view.findViewById(R.id.note_warnning);
        mIconView = (ImageView) view.findViewById(R.id.presence_image);
        builder.setCustomTitle(view);

		view = View.inflate(mContext, R.layout.local_presence_dialog_layout, null);
		GridView optionsGridView = (GridView)view.findViewById(R.id.presence_options);
        optionsGridView.setAdapter(new OptionAdapter());
        builder.setView(view);

		builder.setCancelable(false);
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only OK commits the selection. Cancel has no listener, so it just closes, but
				// note and number edits already made stay on the shared options.
				setLocalPresence(null);
			}
		});
		return builder.create();
	}

    private void updateOption(PresenceOption option) {
         mNoteEditView.setText(option.getNote(mContext));
        // Puts the cursor after the inserted text.
        mNoteEditView.setSelection(mNoteEditView.getText().length());
        mIconView.setImageResource(option.getIcon());
        // Options with fixed notes (see isNoteEditable) disable the field.
        mNoteEditView.setEnabled(option.isNoteEditable());
    }

    private void updateWarning(PresenceOption option) {
        String wanning = option.getWarning(mContext);
        // An empty warning, including an option with no warning resource, hides the view.
        if(!TextUtils.isEmpty(wanning)) {
            mNoteWarnView.setText(wanning);
            mNoteWarnView.setVisibility(View.VISIBLE);
        } else {
            mNoteWarnView.setVisibility(View.GONE);
        }
    }

    private void setCallForwardNumber() {
        String number = mOption.getCallForwardNumber();
        // Shows an empty field rather than failing on setText when no number was ever set.
        if(number == null) number = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.local_presence_note_call_forward_to);
        final EditText inputView;

        View v = View.inflate(mContext, R.layout.local_presence_forward_to_layout, null);
        inputView = (EditText) v.findViewById(R.id.forward_to_text);
        inputView.setText(number);

        builder.setView(v);
        builder.setCancelable(false);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mOption != null) {
                    mOption.setCallForwardNumber(inputView.getText().toString());
                    updateOption(mOption);
                    updateWarning(mOption);
                } else {
                    Log.w(TAG, "Set callforward number, option is null!");
                }
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard opened for the number field once OK is pressed.
                imm.hideSoftInputFromWindow(inputView.getWindowToken(),0);
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog must be shown before getButton, because AlertDialog creates its buttons only
        // then.
        showDialog(dialog);

        final Button posBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // OK stays disabled until the field is edited, even with a number already filled in,
        // because setText ran before this watcher was attached.
        posBtn.setEnabled(false);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                posBtn.setEnabled(editable.length() > 0);
            }
        });
    }

	private void setLocalPresence(String forwardNumber){
        if(mOption != null) {
            int status = mOption.getStatus();
            String activity = mOption.getActivity();
            String note = mOption.getNote(mContext);
            // Sends what the chosen option holds now, including a note changed by typing or by a
            // call forward number.
            DssKeyManager.getInstance().setLocalPresence(mIndex, status,activity, note);
        } else {
            Log.w(TAG, "Set local presence number, option is null!");
        }
		dismiss();
	}
	
	private class NoteChangeWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			Log.i(TAG,String.format("afterTextChanged %s", s));
			checkOptionMatch();
		}
		
	}
	
	/**
	 * Runs on every edit of the note. Empty text, or no option chosen yet, changes nothing.
	 */
	private void checkOptionMatch(){
        String text = mNoteEditView.getText().toString();
		if(mOption != null && !TextUtils.isEmpty(text)) {

            boolean findMatch = false;
            Iterator<PresenceOption> presenceOptionIterator = sOptionList.iterator();
            while(presenceOptionIterator.hasNext()) {
                PresenceOption presenceOption = presenceOptionIterator.next();
                // NONE is skipped because its pattern falls back to ".*", which would match any
                // text.
                if(presenceOption == PresenceOption.NONE) continue;

                // The first match in list order wins, so if a note fits several patterns the
                // earlier option is chosen.
                if(presenceOption.match(mContext,text)) {
                    mOption = presenceOption;
                    findMatch = true;
                    presenceOption.updateNote(mContext,text);
                    break;
                }
            }

            if(findMatch) {
                // After a match only the icon changes. The field keeps the typed text, now stored
                // as the matched option's note.
                mIconView.setImageResource(mOption.getIcon());
            } else {
                // With no match the chosen option stays and the typed text becomes its note.
                mOption.updateNote(mContext,text);
            }
		}
	}


	private void showDialog(Dialog dialog) {
		Window w = dialog.getWindow();
		// A system window type lets the dialog appear from a non-activity context above other
		// windows. Android requires the overlay permission for it.
		w.setType(WindowManager.LayoutParams.TYPE_PHONE);
		dialog.show();
		// Cleared after show so the input method can serve the note and number fields.
		w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
	
}
