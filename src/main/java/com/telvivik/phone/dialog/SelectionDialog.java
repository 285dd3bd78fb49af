/*
 * Shows a dialog for picking calls: either one call to switch to, or several calls to join in a
 * conference or transfer. A caller fills the shared inflated view with setSingleSelection or
 * setMultiSelection, then calls show, which builds a fresh dialog around that view. In
 * multi-select mode, mCheckedItems holds the chosen call ids plus a marker id for the local user.
 * The list's adapter and click handler read and change that list, and the soft-key tasks turn it
 * into a session array for UIManager. Every soft-key task and the cancel path end by dismissing
 * the dialog.
 */
package com.telvivik.phone.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.telvivik.config.SipManager;
import com.telvivik.dsskey.Action;
import com.telvivik.dsskey.SoftKey;
import com.telvivik.dsskey.SoftKey.Mark;
import com.telvivik.dsskey.ui.ActionButton;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.mtservice.SelectionInfo;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;
import com.telvivik.phone.ui.CallScreen;
import com.telvivik.phone.ui.ContactInfo;
import com.telvivik.phone.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectionDialog {
	private static final String TAG = "SelectionDialog";
	/**
	 * Marker placed in mCheckedItems for the "myself" row; requestKeyPressed turns it into the
	 * join flag rather than sending it as a session.
	 */
	private static final int LOCAL_ID=10000;//use for my self
	/**
	 * Ids chosen in multi-select mode, in click order, which is also the order the sessions are
	 * sent in.
	 */
	private List<Integer> mCheckedItems = new ArrayList<>();
    /**
     * Soft-key layout by button position: the nth entry goes to the nth ActionButton found in the
     * actions container. NONE slots get no task from getActionTask.
     */
    private static final SoftKey.Mark[] MULTI_SELECT_MARKS = {SoftKey.Mark.NEWCALL, SoftKey.Mark.CONF, SoftKey.Mark.XFER,
            SoftKey.Mark.NONE, SoftKey.Mark.NONE, SoftKey.Mark.CANCEL};
    private static final SoftKey.Mark[] SINGLE_SELECT_MARKS = {SoftKey.Mark.NEWCALL, SoftKey.Mark.CANCEL};

    /**
     * Rebuilt on every show and nulled on dismiss, so null means no dialog is up.
     */
    private Dialog mDialog;
    private Context mContext;
    private View mView;


    public SelectionDialog(Context context) {
        this.mContext = context;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once; both selection setups and every dialog built later share this view.
        mView = inflater.inflate(R.layout.selection_dialog_layout, null);
    }

    public void show() {
        mDialog = build();

        // The window type is set before show, so the dialog window is created as a system alert.
        mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mDialog.show();
    }

    /**
     * A second call does nothing, since the field is cleared after the first.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public boolean isShowing() {
        return ((mDialog != null) && mDialog.isShowing());
    }

    /**
     * Row 0 is the local user and starts checked; rows 1..n map to calls[0..n-1]. maxSelectNum
     * limits the calls chosen, not counting the local user, and status 0 drops the conference key.
     * The soft keys are set up even when the call array is null, but the list is then left
     * unfilled.
     */
    public void setMultiSelection(final CallScreen callScreen, CallInfo currentCall, SelectionInfo si, final int status, final int maxSelectNum) {
    	setupMultiSelectActions(status);
        final CallInfo[] calls = si.getCalls();
        
        if(calls!=null){
        	// Cleared before the marker is added, so each setup starts with only the local user
        	// checked.
        	mCheckedItems.clear();
            List<Map<String, String>> data = getDisplayItems(callScreen, calls);
            
            Map<String, String> map = new HashMap<>();
            map.put("name", mContext.getString(R.string.selection_myself));
            map.put("line", "");
            data.add(0, map);
            mCheckedItems.add(LOCAL_ID);
            
            ListView listView = (ListView) mView.findViewById(android.R.id.list);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            SimpleAdapter adapter= new SimpleAdapter(mContext, data, R.layout.select_dialog_item,
        			new String[]{"name", "line"} , new int[]{android.R.id.text1, android.R.id.text2}) {
		         public View getView(int position, View convertView, ViewGroup parent)
		         {
		             View view = super.getView(position, convertView, parent);
		             // Each time a row is bound, its check state is redrawn from mCheckedItems, so
		             // the list follows the id set.
		             int callId = LOCAL_ID;
		             if(position>0){
		            	 callId = calls[position-1].getCallId();
		             }
		             boolean isChecked = mCheckedItems.contains(callId);
		             Log.i(TAG, "getView position="+position +",isChecked="+isChecked+",callId="+callId);
		             listView.setItemChecked(position, isChecked);
		             return view;
		         }
    		}; 
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int callId = LOCAL_ID;
                    if(position>0){
                   	 	callId = calls[position-1].getCallId();
                    }
                    // The local user does not count toward the limit. Example: with maxSelectNum 2
                    // and {10000, 5, 7} checked, checkedSize is 2, so clicking a third call is
                    // refused.
                    int checkedSize = mCheckedItems.size();
                    if(mCheckedItems.contains(LOCAL_ID)){
                    	checkedSize--;
                    }
                    Log.i(TAG, "onItemClick position callId="+callId+",maxSelectNum="+maxSelectNum);
                    // Clicking a checked row always unchecks it, even at the limit. A refused
                    // click is undone by clearing the check that ListView has just set.
                    if(mCheckedItems.contains(callId)){
                   	 	mCheckedItems.remove(Integer.valueOf(callId));
                    }else if(checkedSize<maxSelectNum){
                   	 	mCheckedItems.add(callId);
                    }else{
                   	 	listView.setItemChecked(position, false);
                    }
                }
            });
        }
    }

    /**
     * Rows map straight to calls by position, with no local-user row; a click selects that call
     * and closes the dialog. The new-call key is kept only when mIsSupportNewCall is 1.
     */
    public void setSingleSelection(final CallScreen callScreen, SelectionInfo si) {
        setupSingleSelectActions(si.mIsSupportNewCall == 1);
        ListView listView = (ListView) mView.findViewById(android.R.id.list);
        final CallInfo[] calls = si.getCalls();
        List<Map<String, String>> data = getDisplayItems(callScreen, calls);
        SimpleAdapter adapter= new SimpleAdapter(mContext, data, R.layout.select_dialog_item,
    			new String[]{"name", "line"} , new int[]{android.R.id.text1, android.R.id.text2}) {
        	public View getView(int position, View convertView, ViewGroup parent){
                View view = super.getView(position, convertView, parent);
                // Single choice needs no checkbox, so the row's checkbox is hidden.
                view.findViewById(R.id.checkbox).setVisibility(View.GONE);
                return view;
        	}
	}; 
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int callId = calls[position].getCallId();
                UIManager.getDefault().selectCall(callId);
                dismiss();
            }
        });
    }
    /**
     * One row per call, in the order of calls, as the click handlers map rows back by position. A
     * call without contact info shows what the call itself carries. A contact with an empty name
     * falls back to its number, and the line label reads "L" plus the line number.
     */
    private List<Map<String, String>> getDisplayItems(CallScreen callScreen, CallInfo[] calls){
    	List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < calls.length; i++) {
            Map<String, String> map = new HashMap<>();
            int callId = calls[i].getCallId();
            ContactInfo contact = callScreen.getContactInfoFromCallId(callId);
            if (contact == null) {
                contact = new ContactInfo(calls[i]);
            }
            if (contact != null) {
                String name = contact.getName();
                if (!TextUtils.isEmpty(name)) {
                    map.put("name", name);
                } else {
                    map.put("name", contact.getNumber());
                }
                // The call's extern line is mapped to a protocol character, then to the configured
                // line number used in the label.
                String protocol = NumberUtils.getExternLineCharacter(calls[i].getExternLine());
                int externLine = SipManager.getInstance().getLineFromProtocol(protocol);
                map.put("line", "L"+externLine);
                list.add(map);
            }
        }
        return list;
    }

    /**
     * Cancelling the dialog, for example with the back key, tells UIManager to cancel the
     * selection before the dialog is dismissed.
     */
    private Dialog build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle(R.string.dialog_title_selection);
        builder.setView(mView);
        Dialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	UIManager.getDefault().cancel();
                SelectionDialog.this.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Marks are paired with buttons by index for all six slots. With status 0, the conference slot
     * becomes NONE.
     */
    private void setupMultiSelectActions(int status) {
        List<ActionButton> btnList = getActionButtons();
        for (int i = 0; i < MULTI_SELECT_MARKS.length; i++) {
            ActionButton btn = btnList.get(i);
            if (i < MULTI_SELECT_MARKS.length) {
            	Mark mark = MULTI_SELECT_MARKS[i];
            	if(status==0&&Mark.CONF==mark){
            		mark = Mark.NONE;
            	}
                SoftKey softkey = SoftKey.getSoftKey(mContext, mark, null);
                Action action = softkey.getAction();
                Runnable task = getActionTask(mark);
                if (task != null) {
                    action.setTask(task);
                }
                btn.setAction(action);
            }
        }
    }

    /**
     * Buttons beyond the two marks are hidden. Without new-call support, the first slot becomes
     * NONE, so only cancel gets a task.
     */
    private void setupSingleSelectActions(boolean newCall) {
        List<ActionButton> btnList = getActionButtons();
        for (int i = 0; i < btnList.size(); i++) {
            ActionButton btn = btnList.get(i);
            if (i < SINGLE_SELECT_MARKS.length) {
            	Mark mark = SINGLE_SELECT_MARKS[i];
            	if(!newCall&&Mark.NEWCALL==mark){
            		mark = Mark.NONE;
            	}
                SoftKey softkey = SoftKey.getSoftKey(mContext, mark, null);
                Action action = softkey.getAction();
                Runnable task = getActionTask(mark);
                if (task != null) {
                    action.setTask(task);
                }
                btn.setAction(action);
            } else {
                btn.setVisibility(View.GONE);
            }
        }
    }

    private List<ActionButton> getActionButtons() {
        ViewGroup container = (ViewGroup) mView.findViewById(R.id.actions_container);
        List<ActionButton> btnList = getActionButtons(container);
        return btnList;
    }

    /**
     * Walks the tree depth-first in child order, so the list order matches the layout order used
     * to pair marks with buttons.
     */
    private List<ActionButton> getActionButtons(ViewGroup container) {
        List<ActionButton> btnList = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ViewGroup) {
                btnList.addAll(getActionButtons((ViewGroup) child));
            } else if (child instanceof ActionButton) {
                btnList.add((ActionButton) child);
            }
        }
        return btnList;
    }

    /**
     * NEWCALL, CONF, XFER and CANCEL get tasks that act and then dismiss. Any other mark returns
     * null, and the soft key keeps the action it came with.
     */
    private Runnable getActionTask(Mark mark) {
        return mark == SoftKey.Mark.NEWCALL ?
            new Runnable() {
                @Override
                public void run() {
                	UIManager.getDefault().newCall();
                    dismiss();
                }
            } : mark == SoftKey.Mark.CONF ?
                new Runnable() {
                    @Override
                    public void run() {
                    	// conference key code
                    	requestKeyPressed(983100);
                        dismiss();
                    }
                } : mark == SoftKey.Mark.XFER ?
                    new Runnable() {
                        @Override
                        public void run() {
                            	// transfer key code
                            	requestKeyPressed(983117);
                            dismiss();
                        }
                    } : mark == SoftKey.Mark.CANCEL ?
                        new Runnable() {
                            @Override
                            public void run() {
                            	UIManager.getDefault().cancel();
                                dismiss();
                            }
                        } : null;
    }

    /**
     * Example: {10000, 5, 7} gives joinFlag 1 and sessions [5, 7]. The marker is removed from
     * mCheckedItems here, so afterwards the list holds only call ids.
     */
    private void requestKeyPressed(int keyCode) {
    	int joinFlag = 0;
    	if(mCheckedItems.contains(LOCAL_ID)){
    		joinFlag = 1;
    		mCheckedItems.remove(Integer.valueOf(LOCAL_ID));
    	}
        Integer[] arr = mCheckedItems.toArray(new Integer[mCheckedItems.size()]);
        int[] sessions = new int[arr.length];
        for (int i=0;i<arr.length;i++){
        	sessions[i] = arr[i];
        }
        UIManager.getDefault().pressKeyWithSession(keyCode,sessions,joinFlag);
    }

    /**
     * Row view for the selection list. Implementing Checkable lets the ListView's choice mode
     * drive the row's checkbox through setChecked.
     */
    public static class SelectionItemView extends RelativeLayout implements Checkable {
        private boolean mChecked;

        public SelectionItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean isChecked() {
            return mChecked;
        }

        @Override
        public void setChecked(boolean checked) {
            // Updates the checkbox only on a real change; the row layout must contain
            // R.id.checkbox, or the cast result is null.
            if (mChecked != checked) {
                mChecked = checked;
                CheckBox checkBox = (CheckBox) this.findViewById(R.id.checkbox);
                checkBox.setChecked(checked);
            }
        }

        @Override
        public void toggle() {
            setChecked(!mChecked);
        }
    }
}
