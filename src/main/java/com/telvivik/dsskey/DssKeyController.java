/*
 * Binds the Key children of a key container to the shared DssKeyManager and forwards their clicks.
 * Each Key gets its child position as both view id and key index, and shows that index's DssKey.
 * Later manager updates reach the matching Key through that id. setup must run before any callback
 * or click arrives, and release unregisters the callback.
 */
package com.telvivik.dsskey;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telvivik.dsskey.util.DssKeyBarUtils;
import com.telvivik.dsskey.util.KeyUtils;

class DssKeyController implements DssKeyManager.DssKeyCallback,View.OnClickListener {

    private static final String TAG = "DssKeyBar";

    private ViewGroup mView;

    DssKeyManager mDssKeyManager;

    public void setup(ViewGroup v) {
        mView = (ViewGroup)v.findViewById(R.id.key_container);
        mDssKeyManager = DssKeyManager.getInstance();
        if (mDssKeyManager != null) {
            int count = mView.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = mView.getChildAt(i);
                if (child instanceof Key) {
                    // The child position doubles as view id and manager key index, so onUpdate's
                    // findViewById(index) finds key i; non-Key children still use up a position,
                    // leaving gaps.
                    int id = i;
                    child.setId(id);
                    child.setOnClickListener(this);

                    Key key = (Key) child;
                    key.updateDssKey(mDssKeyManager.getDssKey(id));
                }
            }

            // Registered only after the initial fill; release must undo this.
            mDssKeyManager.addCallback(this);
        }

    }

    public void release() {
        if (mDssKeyManager != null) {
            mDssKeyManager.removeCallback(this);
        }
    }

    @Override
    public void onUpdate(int index, DssKey dsskey) {
        // Indices with no matching Key view are ignored.
        Key key = (Key) mView.findViewById(index);
        if (key != null) {
            key.updateDssKey(dsskey);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Context context = mView.getContext();
        if (DssKeyBarUtils.isScreenLocked(context)) {
            Toast toast = Toast.makeText(context, R.string.dsskey_disabled_when_locked, Toast.LENGTH_SHORT);
            // Offsets from the centred position work out to x = -100 and y = 20.
            toast.setGravity(Gravity.CENTER, -1 * 50 - 50, 20);
            toast.show();
        } else {
            KeyUtils.processKeyClick(context, (Key) v);
        }
    }
}
