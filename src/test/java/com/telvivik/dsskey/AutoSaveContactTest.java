package com.telvivik.dsskey;

import static org.junit.Assert.assertTrue;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The "dsskeybar" autoSaveContact puts a contact on the first empty key. */
@RunWith(RobolectricTestRunner.class)
public class AutoSaveContactTest {
    @Test
    public void contactGoesToTheFirstEmptyKey() {
        Device device = new Device();
        device.pump();
        List<String> sent = device.run("dsskeybar autoSaveContact content://com.android.contacts/contacts/2 \"\" 1 false");
        assertTrue(sent.toString(), sent.toString().contains("setDssKey(11, type=1,title=,value=,session(-1,0),feature=0,"
                + "param={DssMemoryKey{type=0,mNumber=,mUrl=content://com.android.contacts/contacts/2,mExternLine=1,"));
        // Unlike the substring check above, this matches a whole line, so saveDssKeys(1) must be
        // sent as its own line.
        assertTrue(sent.contains("call service <- saveDssKeys(1)"));
        device.run("click navigation_collapse");
        assertTrue(Device.texts(device.screen().get(0)).contains("Bruno Berg"));
    }
}
