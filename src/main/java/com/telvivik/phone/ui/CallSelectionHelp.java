/*
 * Drives a ListView of calls for picking one or several of them, with a header TextView above the
 * rows. updateSelections fills the adapter's array and installs the click listener for the current
 * mode. In single mode a click goes straight to the Listener. In multiple mode clicks toggle call
 * ids in a checked list capped by a maximum, and a row for the local user is put first. removeCall
 * shrinks the array, prunes and re-applies the checks, and tells the Listener when no calls
 * remain; setMultiChoise must run before updateSelections for the local row and checking to apply.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallSelectionHelp {

    private final static String TAG = "CallSelectionHelp";

    /**
     * Call id given to the extra local-user row; it also stands for that row in the checked list.
     */
    private final static int LOCAL_ID = -1;

    private ListView mListView;
    private Context mContext;
    private LayoutInflater mInflater;
    private MyAdapter mAdapter;
    private Listener mListener;
    private CallInfo[] mCalls;
    private boolean mMultiChoise;
    private int mMaxChoise;
    private Map<Integer, ContactInfo> mContactCache = new HashMap<Integer, ContactInfo>();
    /**
     * Holds call ids, not list positions, so checks survive rows shifting when a call is removed.
     */
    private List<Integer> mCheckedItems = new ArrayList<Integer>(); // item id
    private TextView mHeaderText;

    public CallSelectionHelp(Context context, ListView listview) {
        mContext = context;
        mListView = listview;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mAdapter = new MyAdapter();
        // The header is added before the adapter is set, which older ListView versions require.
        mListView.addHeaderView(getHeaderView());
        mListView.setAdapter(mAdapter);
    }

    /**
     * Picks the header text for type 6 or 5; any other value leaves the current text as it is.
     */
    void updateType(int type) {
        if (6 == type) {
            getHeaderView().setText(R.string.message_call_selection_conference_usage);
        } else if (5 == type) {
            getHeaderView().setText(R.string.message_call_selection_transfer_usage);
        }
    }

    void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Returns early when the mode does not change, so a new maxChoise is only taken when multiple
     * choice is switched on; switching off keeps the old maximum.
     */
    void setMultiChoise(boolean multiChoise, int maxChoise) {
        if (mMultiChoise == multiChoise) {
            return;
        }
        mMultiChoise = multiChoise;
        if (mMultiChoise) {
            mMaxChoise = maxChoise;
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    }

    /**
     * Null input keeps the current list. In multiple mode the calls shift down one slot and slot 0
     * gets the local row, e.g. ids [7, 9] become [-1, 7, 9].
     */
    void updateSelections(CallInfo[] calls) {
        if (calls == null) {
            return;
        }
        if (mMultiChoise) { // add local call
            CallInfo[] newCalls = new CallInfo[calls.length + 1];
            System.arraycopy(calls, 0, newCalls, 1, calls.length);
            newCalls[0] = new CallInfo(LOCAL_ID);
            calls = newCalls;
        }
        mCalls = calls;
        mAdapter.notifyDataSetChanged();
        // The click listener is replaced on each update, so it matches the current mode.
        if (mMultiChoise) {
            setMultiChoise(mMaxChoise);
        } else {
            setSingleChoise();
        }
    }

    /**
     * Traced: with the array [-1, 7, 9], removing 7 gives removedIndex 1 and a new array [-1, 9];
     * an unknown id leaves the array alone.
     */
    void removeCall(int id) {
        if (mCalls == null) {
            return;
        }
        int removedIndex = -1;
        // The loop does not stop at a match, so the last entry with that id is the one removed.
        for (int i = 0; i < mCalls.length; i++) {
            if (id == mCalls[i].getCallId()) {
                removedIndex = i;
            }
        }
        if (removedIndex > -1) {
            CallInfo[] callItem = new CallInfo[mCalls.length - 1];
            for (int i = 0; i < callItem.length; i++) {
                if (i < removedIndex) {
                    callItem[i] = mCalls[i];
                } else {
                    callItem[i] = mCalls[i + 1];
                }
            }
            mCalls = callItem;
            // The id leaves the checked list only if no other entry still carries it;
            // remove(Integer) removes by value rather than by index.
            if (getPositionById(id) < 0) {
                mCheckedItems.remove(Integer.valueOf(id));
            }
            if (mMultiChoise) {
                // Rows after the removed one moved up by one, so all checks are cleared and set
                // again from the stored ids, offset by the header rows.
                mListView.clearChoices();
                for (int checkedId : mCheckedItems) {
                    int pos = getPositionById(checkedId);
                    if (pos > -1) {
                        mListView.setItemChecked(pos + mListView.getHeaderViewsCount(), true);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
        // Fires whenever the array is empty at this point, even if nothing was removed by this
        // call.
        if (mCalls.length == 0 && mListener != null) {
            mListener.itemEmpty();
        }
    }

    /**
     * Clears only the contact cache; the list, adapter and checks stay as they are.
     */
    void release() {
        mContactCache.clear();
    }

    private void setSingleChoise() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the header; a click on it gives a negative index and is
                // ignored.
                int index = position - mListView.getHeaderViewsCount();
                if (index < 0) {
                    return;
                }

                if (mListView != null && mListener != null) {
                    int callId = mCalls[index].getCallId();
                    mListener.itemClicked(callId);
                }
            }
        });
    }

    private void setMultiChoise(final int maxChoise) {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - mListView.getHeaderViewsCount();
                if (index < 0) {
                    return;
                }

                // Index 0 is the local row prepended in multiple mode, so it maps to LOCAL_ID
                // without reading the array.
                int callId = -1; // local call id
                if (index > 0) {
                    callId = mCalls[index].getCallId();
                }
                // The local row does not count toward maxChoise; e.g. with max 2 and checked [-1,
                // 7, 9], checkedSize is 2, so clicking call 11 is refused.
                int checkedSize = mCheckedItems.size();
                // exclude local call from checked size
                if (mCheckedItems.contains(LOCAL_ID)) {
                    checkedSize--;
                }
                if (mCheckedItems.contains(callId)) {
                    mCheckedItems.remove(Integer.valueOf(callId));
                } else {
                    if (checkedSize < maxChoise) {
                        mCheckedItems.add(callId);
                    } else {
                        // ListView has already toggled the row, so this undoes the check when the
                        // limit is reached.
                        mListView.setItemChecked(position, false);
                    }
                }
            }
        });
    }

    private CallInfo getCallInfoById(int id) {
        for (int i = 0; i < mCalls.length; i++) {
            if (id == mCalls[i].getCallId()) {
                return mCalls[i];
            }
        }
        return null;
    }

    /**
     * Returns the adapter index, which leaves out header rows, or -1 when no call has the id.
     */
    private int getPositionById(int id) {
        for (int i = 0; i < mCalls.length; i++) {
            if (id == mCalls[i].getCallId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inflated once and reused; passing the list as parent gives layout params without attaching
     * the view.
     */
    private TextView getHeaderView() {
        if (mHeaderText == null) {
            mHeaderText = (TextView) mInflater.inflate(R.layout.call_selection_header_layout,
                    mListView, false);
        }
        return mHeaderText;
    }

    /**
     * The adapter for the call list.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCalls != null ? mCalls.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return mCalls != null ? mCalls[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return mCalls != null ? mCalls[position].getCallId() : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.call_selection_item_layout, parent,
                        false);
            }
            // The item layout's root must be a CallSelectionItem for this cast.
            CallSelectionItem item = (CallSelectionItem) convertView;
            item.setCheckable(mMultiChoise);
            int id = (int) getItemId(position);
            // The local row gets a fixed label and no photo; every other row shows the call's
            // contact data.
            if (mMultiChoise && id == LOCAL_ID) {
                item.hidePhotoView();
                item.getNameView().setText(R.string.selection_myself);
            } else {
                item.updateContactInfo((CallInfo) getItem(position));
            }

            return convertView;
        }
    }

    /**
     * itemClicked receives the call id of the row picked in single mode; itemEmpty is called by
     * removeCall when no calls are left.
     */
    public interface Listener {
        void itemClicked(int callId);

        void itemEmpty();
    }
}
