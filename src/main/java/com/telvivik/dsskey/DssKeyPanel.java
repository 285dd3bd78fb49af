/*
 * Hosts the DSS key pages in a ViewPager, one KeyPager per page, with a PagePointers strip that
 * mirrors the selected position. Five pages are built at inflate time. Key updates from
 * DssKeyManager are routed to the page holding that key index, and a page is appended when a
 * non-empty key lands on a page that does not exist yet. Edit mode swaps the adapter to a separate
 * set of edit pagers and back again. Call-state and ring notifications queue pages with ringing
 * keys and offer a navigation task on DssKeyBar that jumps to them. Manager callbacks and the
 * phone listener run only while the panel is attached to a window.
 */
package com.telvivik.dsskey;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvivik.config.ConfigManager;
import com.telvivik.dsskey.ui.PagePointers;
import com.telvivik.dsskey.util.DssKeyBarUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DssKeyPanel extends FrameLayout implements DssKeyManager.DssKeyCallback,DssKeyEditListener, KeyPager.OnRingListener, ConfigManager.ConfigCallback {

    private static final String TAG = "DssKeyPanel";

    private static final boolean DEBUG = false;

    /**
     * Number of pages built up front, for the normal pagers and for the edit pagers alike.
     */
    private static final int DSS_KEY_PAGER_COUNT = 5;

    /**
     * Key index passed through onUpdate to ask for a full reload instead of a single key update.
     */
    private static final int DSS_KEY_RELOAD = -2;

    private MyPagerAdapter mPagerAdapter;

    private ViewPager mViewPager;

    private LayoutInflater mInflater;

    private DssKeyManager mDssKeyManager;

    /**
     * Orders pagers by ascending page index.
     */
    private Comparator<KeyPager> mComparator = new Comparator<KeyPager>() {
        @Override
        public int compare(KeyPager lhs, KeyPager rhs) {
            int l = lhs.getPageIndex();
            int r = rhs.getPageIndex();
            return l < r ? -1 : (l > r ? 1 : 0);
        }
    };

    /**
     * Normal pagers in adapter order. They start as page indices 0 to 4 and may gain pages
     * appended at the end, so a pager's list position and its page index can differ.
     */
    private List<KeyPager> mKeyPagers = new ArrayList<KeyPager>();

    /**
     * Edit-mode pagers, non-null only between enterEdit and existEdit; their list positions equal
     * their page indices 0 to 4.
     */
    private List<KeyPager> mEditPagers;

    /**
     * Page index, not adapter position, saved when switching between normal and edit pagers so
     * that the same page stays visible.
     */
    private int mCurrentPageIndex;

    /**
     * Pages with a ringing key that were not on screen when they started ringing, oldest first;
     * the navigation task takes them from the front.
     */
    private List<KeyPager> mRingPagers = new ArrayList<KeyPager>();

    /**
     * Set when a call goes from idle to ringing; the next onRing jumps straight to the ringing
     * page and then clears the flag.
     */
    private boolean mGoToRingPage;

    private PagePointers mPagePointers;

    private boolean mEditing;

    private TelephonyManager mTelephonyManager;

    private int mPhoneState;

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // Only changes of state count; repeated reports of the same state are ignored.
            if (mPhoneState != state) {
                // Any non-idle state (ringing or off-hook) ends edit mode, without the save that
                // cancelEdit starts.
                if (TelephonyManager.CALL_STATE_IDLE != state
                        && mEditing) {
                    existEdit();
                }
                if (TelephonyManager.CALL_STATE_RINGING == state
                        && mPhoneState == TelephonyManager.CALL_STATE_IDLE
                        ) {
                    //go to answering page
                    mGoToRingPage = true;
                }
                mPhoneState = state;
            }
        }
    };

    public DssKeyPanel(Context context) {
        this(context,null);

    }


    public DssKeyPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDssKeyManager = DssKeyManager.getInstance();
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private DssKeyBar mDssKeyBar;

    public void setDssKeyBar(DssKeyBar ddsskeyBar) {
        mDssKeyBar = ddsskeyBar;
    }

    /**
     * When not editing, position is a page index and is mapped to its adapter position in
     * mKeyPagers, falling back to 0 if no pager has it. In edit mode it is used directly, which
     * works because edit pagers sit at positions equal to their page indices. Example: with pages
     * 0 to 4 plus page 7 appended at position 5, setCurrentPager(7) selects item 5.
     */
    public void setCurrentPager(int position) {
        if (!mEditing) {
            int index = 0;
            for (int i = 0; i < mKeyPagers.size(); i++) {
                KeyPager pager = mKeyPagers.get(i);
                if (pager.getPageIndex() == position) {
                    index = i;
                    break;
                }
            }
            position = index;
        }
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }

    /**
     * Returns the first empty key id, searching pagers in list order. If no pager has an empty
     * key, it returns one past the last key id of the last pager in the list.
     */
    public int findEmptyKeyId() {
        int id;
        for (KeyPager pager : mKeyPagers) {
            id = pager.findEmptyKeyId();
            if (id != -1) {
                return id;
            }
        }
        KeyPager pager = mKeyPagers.get(mKeyPagers.size() - 1);
        return pager.getLastKeyId() + 1;
    }

    public void reload() {
        for (int i = 0; i < mKeyPagers.size(); ++i) {
            KeyPager pager = mKeyPagers.get(i);
            pager.reload();
        }
        // Edit pagers exist only while editing, so they are reloaded only when present.
        if (mEditPagers != null) {
            for (int i = 0; i < mEditPagers.size(); ++i) {
                KeyPager pager = mEditPagers.get(i);
                pager.reload();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewPager = (ViewPager) findViewById(R.id.functionkey);
        mPagePointers = (PagePointers) findViewById(R.id.pager_identification);
        // Starts at five pointers; addNoneExistentPager raises the count when it appends pages.
        mPagePointers.setCount(DSS_KEY_PAGER_COUNT);
        mPagerAdapter = new MyPagerAdapter();

        for (int i = 0; i < DSS_KEY_PAGER_COUNT; ++i) {
            KeyPager pager = initKeyPager(i);
            mKeyPagers.add(pager);
        }

        mPagerAdapter.setKeyPagers(mKeyPagers);
        mViewPager.setAdapter(mPagerAdapter);
        // The adapter is also the page-change listener, which keeps the pointers and the ring
        // queue in step with the visible page.
        mViewPager.setOnPageChangeListener(mPagerAdapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscriptions follow window attachment and are removed in onDetachedFromWindow, so a
        // detached panel gets no key or call-state updates.
        mDssKeyManager.addCallback(this);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDssKeyManager.removeCallback(this);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up but acts only on down: it leaves edit mode if
        // editing, otherwise it collapses the panels. Other keys go through the normal dispatch.
        boolean handler = true;
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (down) {
                    if (mEditing) {
                        existEdit();
                    } else {
                        DssKeyBarUtils.collapsePanels();
                    }
                }
                break;
            default:
                handler = super.dispatchKeyEvent(event);
                break;
        }

        return handler;
    }

    public void notifyAppRemoved(String appName) {
        for (KeyPager pager : mKeyPagers) {
            pager.notifyAppRemoved(appName);
        }
    }

    @Override
    public void onUpdate(int index, DssKey dsskey) {
        // On a reload the bar and all pagers reload, then the jump navigation is recomputed from
        // the ring queue.
        if (index == DSS_KEY_RELOAD) {
            Log.i(TAG, "reload dss keys!");

            if (mDssKeyBar != null) {
                mDssKeyBar.reload();
            }
            reload();
            boolean jump = !mRingPagers.isEmpty() && DssKeyBarUtils.isPanelShowing();
            setRingPageJump(jump);
        } else {
            // Negative indices other than DSS_KEY_RELOAD are ignored.
            if (index >= 0) {
                if (dsskey == null) {
                    Log.w(TAG, "onUpdate index="+index+" is NULL!!");
                    return;
                }
                // A non-empty key may need a page that does not exist yet; for example, index 200
                // falls on page 7, which is appended.
                if (!dsskey.isEmpty()) {
                    addNoneExistentPager(index);
                }
                // Only the pager whose page index matches receives the key; edit pagers are
                // updated separately below.
                int pageIndex = getPageIndex(index);
                for (KeyPager pager : mKeyPagers) {
                    if (pageIndex == pager.getPageIndex()) {
                        pager.updateKey(index, dsskey);
                    }
                }
                updateEditDssKey(index, dsskey);
            }
        }
    }

    @Override
    public void onUpdate(String module, String submodule, String item) {
        // Only the two DND items of the port config trigger a DND refresh on the normal pagers.
        if ("EUI CONFIG MODULE".equals(module)
                && "Port Config".equals(submodule)
                && ("P1 DND Mode".equals(item)
                || "P1 Enable DND".equals(item))) {
            for (KeyPager pager : mKeyPagers) {
                pager.updateAppDND();
            }
        }
    }

    public void updateEditDssKey(int id, DssKey dskey) {

        if (mEditing) {
            for (KeyPager pager : mEditPagers) {
                pager.updateKey(id, dskey);
            }
        }
    }

    @Override
    public void enterEdit() {
        // Captured before mEditing flips, while getCurrentPager still reads the normal list.
        mCurrentPageIndex = getCurrentPagerIndex();
        mEditing = true;
        // Edit pagers are built once per edit session, because existEdit discards them.
        if (mEditPagers == null) {
            mEditPagers = new ArrayList<>();
            for (int i=0; i<DSS_KEY_PAGER_COUNT; ++i) {
                KeyPager pager = initKeyPager(i);
                pager.setEditMode(true);
                mEditPagers.add(pager);
            }
        }
        mPagerAdapter.setKeyPagers(mEditPagers);
        // getItemPosition returns POSITION_NONE, so this rebuilds every page from the newly set
        // list.
        mPagerAdapter.notifyDataSetChanged();
        // mEditing is already true, so the saved page index is used directly as a position in the
        // edit list.
        setCurrentPager(mCurrentPageIndex);
        updateEditBackground(true);
    }

    @Override
    public void cancelEdit() {
        if (mEditing) {
            // Ending edit here asks DssKeySaveService to save with mode 0 before leaving; leaving
            // through back or a call-state change skips this save.
            Intent save = DssKeySaveService.createSaveIntent(getContext(), 0);
            getContext().startService(save);
            existEdit();
        }
    }

    private void existEdit() {
        // Read from the edit list before that list is dropped.
        mCurrentPageIndex = getCurrentPagerIndex();
        mEditPagers.clear();
        mEditPagers = null;
        mPagerAdapter.setKeyPagers(mKeyPagers);
        mPagerAdapter.notifyDataSetChanged();
        // Cleared before setCurrentPager so that the page index is mapped back to its position in
        // mKeyPagers, which differs once pages have been appended.
        mEditing = false;
        setCurrentPager(mCurrentPageIndex);
        updateEditBackground(false);
        if (mDssKeyBar != null) {
            mDssKeyBar.existDssEdit();
        }
    }

    @Override
    public void onRing(int pageIndex, boolean hasRing) {
        KeyPager pager = null;
        for (KeyPager p : mKeyPagers) {
            if (p.getPageIndex() == pageIndex) {
                pager = p;
                break;
            }
        }
        // Pointers are indexed by adapter position, so the page index is first translated through
        // mKeyPagers.
        mPagePointers.setRingPage(mKeyPagers.indexOf(pager), hasRing);
        if (mGoToRingPage) {
            //come up to ring page, set current item to ring page
            setCurrentPager(pageIndex);
            mGoToRingPage = false;
        }
        // Only pages other than the visible one are queued; a page that stops ringing is removed
        // from the queue.
        if (pageIndex != getCurrentPagerIndex()) {
            if (hasRing) {
                if (!mRingPagers.contains(pager)) {
                    mRingPagers.add(pager);
                }
            } else {
                mRingPagers.remove(pager);
            }
        }

        // The jump is offered only while rings are pending and the panel is showing.
        boolean jump = !mRingPagers.isEmpty() && DssKeyBarUtils.isPanelShowing();
        setRingPageJump(jump);
    }

    /**
     * When jump is true, installs a bar navigation task. Each run of the task takes the oldest
     * queued ring page, shows it if it is still among the normal pagers, and restores the normal
     * navigation once the queue is empty. When jump is false, it restores the navigation directly.
     */
    private void setRingPageJump(boolean jump) {
        Log.i(TAG, "setRingPageJump jump= " + jump);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                KeyPager pager = mRingPagers.get(0);
                mRingPagers.remove(0);
                //jump to ring page
                if (mKeyPagers.contains(pager)) {
                    setCurrentPager(pager.getPageIndex());
                }
                if (mRingPagers.isEmpty()) {
                    setRingPageJump( false);
                }
            }
        };

        if (mDssKeyBar != null) {
            if (jump) {
                mDssKeyBar.setNavigationTask(R.string.dsskey_navigation_to_ring, task);
            } else {
                mDssKeyBar.rebackNavigation();
            }
        }
    }

    private void updateEditBackground(boolean editing) {
        View panel = findViewById(R.id.functionkey_panel);
        if (editing) {
            panel.setBackgroundResource(R.drawable.panel_left_editing_background);
        } else {
            panel.setBackgroundResource(R.drawable.panel_left_background);
        }
    }

    private KeyPager initKeyPager(int index) {
        // Inflated without a parent; the adapter attaches it to the ViewPager later.
        KeyPager pager = (KeyPager) mInflater.inflate(R.layout.key_pager_layout, null);
        pager.setPageIndex(index);
        // Normal and edit pagers alike report rings to this panel.
        pager.setOnRingListener(this);
        return pager;
    }

    /**
     * Reads the current item from whichever list is active. Before the ViewPager exists it falls
     * back to the first normal pager, and it returns null when there are no normal pagers.
     */
    private KeyPager getCurrentPager() {
        KeyPager pager;
        if (mKeyPagers.isEmpty()) {
            pager = null;
        } else {
            if (mViewPager != null) {
                int currentIndex = mViewPager.getCurrentItem();
                if (!mEditing) {
                    pager = mKeyPagers.get(currentIndex);
                } else {
                    pager = mEditPagers.get(currentIndex);
                }
            } else {
                pager = mKeyPagers.get(0);
            }
        }

        return pager;
    }

    private int getCurrentPagerIndex() {
        KeyPager pager = getCurrentPager();
        return pager.getPageIndex();
    }

    private int getPageIndex(int dsskeyIndex) {
        // Each page covers 28 consecutive key indices: indices 0 to 27 map to page 0, and index 60
        // maps to page 2.
        return dsskeyIndex / 28;
    }

    /**
     * Appends a pager for the key's page if no normal pager has that page index, then grows the
     * adapter and the pointer count. Returns whether a pager was added. Appended pages go to the
     * end of the list whatever their page index.
     */
    private boolean addNoneExistentPager(int index) {
        int pageIndex = getPageIndex(index);
        boolean existent = false;
        for (KeyPager pager : mKeyPagers) {
            if (pageIndex == pager.getPageIndex()) {
                existent = true;
            }
        }
        boolean add = false;
        if (!existent) {
            KeyPager pager = initKeyPager(pageIndex);
            mKeyPagers.add(pager);
            mPagerAdapter.notifyDataSetChanged();
            mPagePointers.setCount(mKeyPagers.size());
            add = true;
        }


        return add;
    }




    private class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Shadows the outer list and holds either the normal or the edit pagers, whichever
         * setKeyPagers was last given.
         */
        private List<KeyPager> mKeyPagers;

        public void setKeyPagers(List<KeyPager> pagers) {
            mKeyPagers = pagers;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mPagePointers.setIndex(position);
            KeyPager pager = mKeyPagers.get(position);
            // Viewing a page removes it from the ring queue; once the queue is empty the normal
            // navigation is restored.
            mRingPagers.remove(pager);
            if (mRingPagers.isEmpty()) {
                setRingPageJump(false);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mKeyPagers.get(position);
            // Pager views are reused across list swaps and rebuilds, so any existing attachment is
            // removed first, because addView throws for a child that already has a parent.
            container.removeView(view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mKeyPagers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every item to be destroyed and re-instantiated on notifyDataSetChanged, which
            // the edit-mode list swap depends on.
            return POSITION_NONE;
        }
    }
}
