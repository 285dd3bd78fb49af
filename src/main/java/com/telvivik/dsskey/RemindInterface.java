package com.telvivik.dsskey;

/**
 * A view that SoftKeyRemindHelper drives with the remind state of its mark.
 */
public interface RemindInterface {
    /**
     * unread is drawn in the badge only when it is above 0.
     */
    void setRemind(boolean remind, int unread);

    void setColorEnabled(boolean enabled);
}
