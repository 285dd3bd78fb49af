package com.telvivik.phone.contacts.util;

import com.android.internal.util.MemInfoReader;

/**
 * Allows getting information about the system memory.
 */
public final class MemoryUtils {

    /**
     * -1 means not read yet. The first reading is kept for the life of the process.
     */
    private static long sTotalMemorySize = -1;

    private MemoryUtils() {
    }

    /**
     * Returns the total amount of memory on the device, read once and cached.
     */
    public static long getTotalMemorySize() {
        if (sTotalMemorySize < 0) {
            final MemInfoReader reader = new MemInfoReader();
            reader.readMemInfo();
            sTotalMemorySize = reader.getTotalSize();
        }
        return sTotalMemorySize;
    }
}
