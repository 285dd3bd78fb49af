package com.telvivik.dsskey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The key editor saves what is typed and picked, through DssKeySaveService, and the bar shows it. */
@RunWith(RobolectricTestRunner.class)
public class DssKeyEditorTest {
    @Test
    public void savedKeyShowsOnTheBar() {
        Device device = editing("Pizza");
        retype(device, "edit_title_text", 5, "Carol");
        retype(device, "edit_value_text", 7, "203");
        // Speed dial to BLF changes the line list (no "Auto"): the line chosen stays line 1.
        device.run("click edit_subtype_spinner");
        device.run("click BLF");
        // BLF takes a pickup number, so its field opens.
        retype(device, "edit_pickup_number_text", 0, "*8203");
        String sent = device.run("click Save").toString();
        assertTrue(sent, sent.contains("setDssKey(4, type=1,title=Carol,value=,session(-1,0),feature=0,param={DssMemoryKey{type=1,"
                + "mNumber=203,mUrl=,mExternLine=1,"));
        assertTrue(sent, sent.contains("mParam=Blf{mPickupNumber=*8203,"));
        assertTrue(sent.contains("call service <- saveDssKeys(1)"));
        assertTrue(Device.texts(device.screen().get(0)).contains("Carol"));

        // The editor's own check: a BLF key left without a label and a number is an empty key.
        device.run("click Carol");
        retype(device, "edit_title_text", 5, "");
        retype(device, "edit_value_text", 3, "");
        device.run("click Save");
        device.run("click Done");
        device.run("click navigation_collapse");
        assertEquals(List.of("100", "101", "Alice", "Bob", "Erin Lee", "Presence"), Device.texts(device.foregroundWindow()));
    }

    @Test
    public void picksAContactClearsAndCancels() {
        Device device = editing("Bob");
        device.run("click edit_picker_contacts");
        device.run("click Bruno Berg");
        assertTrue(Device.texts(device.foregroundWindow()).containsAll(List.of("Bob", "201")));
        assertTrue(device.run("click Save").toString().contains("mNumber=,mUrl=content://com.android.contacts/contacts/2,"));
        // The contact's number edited: the key keeps the number, no longer the contact.
        device.run("click Bob");
        device.run("click edit_value_text");
        device.run("type 9");
        assertTrue(device.run("click Save").toString().contains("mNumber=2019,mUrl=,"));

        device.run("click Alice");
        List<String> cleared = device.run("click Clear");
        assertTrue(cleared.toString().contains("setDssKey(2, type=1,title=,"));
        assertFalse(cleared.contains("call service <- saveDssKeys(1)"));
        List<String> cancelled = device.run("click Cancel");
        assertFalse(cancelled.toString().contains("call service"));
        assertFalse(Device.texts(device.screen().get(0)).contains("Alice"));
    }

    private static Device editing(String key) {
        Device device = new Device();
        device.pump();
        device.run("click navigation_collapse");
        device.run("click Edit");
        device.run("click " + key);
        return device;
    }

    private static void retype(Device device, String field, int deletes, String text) {
        device.run("click " + field);
        for (int i = 0; i < deletes; i++) {
            device.run("key del");
        }
        if (!text.isEmpty()) {
            device.run("type " + text);
        }
    }
}
