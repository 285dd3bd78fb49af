/*
 * ListView that shows the soft keys returned by SoftKey.getTalkingSoftKeys, each as an
 * ActionButton row. updateSoftKey rebuilds a filtered list and refreshes the adapter, which reads
 * that shared list directly, so the panel stays empty until the first update. Inside
 * DialerActivity, the transfer key gets its own click handling, which checks the dialed number
 * before transferring.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telvivik.config.GlobalConfig;
import com.telvivik.dsskey.SoftKey;
import com.telvivik.dsskey.SoftKeyRemindHelper;
import com.telvivik.dsskey.ui.ActionButton;
import com.telvivik.phone.PhoneApp;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;
import com.telvivik.phone.util.NumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListSoftKeyPanel extends ListView {

    private static final String TAG = ListSoftKeyPanel.class.getSimpleName();

    private LayoutInflater mInflater;
    private SoftKeyAdapter mAdapter;
    private List<SoftKey> mSoftKeyList;

    /**
     * Tracks remind state set on row views; it is cleared on every rebuild and when the panel
     * leaves the window.
     */
    private SoftKeyRemindHelper mRemindHelper = new SoftKeyRemindHelper();

    public ListSoftKeyPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = (LayoutInflater)context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        mAdapter = new SoftKeyAdapter();
        setAdapter(mAdapter);
    }

    public void resume() {
        // Redraws rows from the current list without fetching the soft keys again.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mRemindHelper.clear();
    }

    public void updateSoftKey() {
        // Old remind state is dropped before the rows are rebuilt.
        mRemindHelper.clear();

        SoftKey[] softkeyArray = SoftKey.getTalkingSoftKeys(getContext(), null);
        List<SoftKey> softkeyList = Arrays.asList(softkeyArray);

        // Remove the softKeys which would not show
        mSoftKeyList = new ArrayList<SoftKey>();
        for (SoftKey softkey : softkeyList) {
            // Keeps keys that carry a mark, and drops video keys unless GlobalConfig.supportVideo
            // is true.
            if (softkey.getMark() != SoftKey.Mark.NONE
                    && (GlobalConfig.supportVideo() || softkey.getMark() != SoftKey.Mark.VIDEO)) {
                mSoftKeyList.add(softkey);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    private class SoftKeyAdapter extends BaseAdapter {

        public SoftKeyAdapter() {
        }

        @Override
        public int getCount() {
            // The list is null before the first updateSoftKey, so no rows are shown.
            return mSoftKeyList == null ? 0 : mSoftKeyList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSoftKeyList == null ? null : mSoftKeyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mSoftKeyList == null ? -1 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as ActionButtons; a new row is inflated without attaching
            // it to the parent, because the ListView adds it itself.
            ActionButton itemView =
                (ActionButton)(convertView == null ? mInflater.inflate(
                        R.layout.list_softkey_item_layout, parent, false) : convertView);
            final SoftKey item = (SoftKey)getItem(position);
            itemView.setAction(item.getAction());
            itemView.setColorEnabled(item.isEnabled());

            mRemindHelper.setRemind(itemView, item.getMark());

            // Only the transfer key gets a custom click listener, and only when the panel lives in
            // DialerActivity.
            if (item.getMark() == SoftKey.Mark.XFER
                    && getContext() instanceof DialerActivity) {
                itemView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String number = ((DialerActivity)getContext()).getDialNumber();

                        // A number that NumberUtils reports as call-barred raises call error 103
                        // instead of a transfer; otherwise UIManager performs the transfer.
                        if (NumberUtils.isCallbarringNumber(getContext(), number)) {
                            PhoneApp.getInstance().notifyCallError(103);
                        } else {
                            UIManager.getDefault().callTransfer();
                        }
                    }
                });
            }

            return itemView;
        }

    }

}
