/*
 * Exercises ContactManager against the simulated device. Each test registers a CallInfo, binds a
 * name view and a number view to its call id, and then reads what those views show. One name
 * source replies from its own thread, so names are polled by pumping the device rather than read
 * once. "Caller Name Type" is changed through ConfigManager, and the device is pumped before the
 * next ring, so each test can set the order in which the name sources are asked.
 */
package com.telvivik.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;
import com.telvivik.device.Device;
import com.telvivik.mtservice.CallInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ContactManager names a call from the sources that config "Caller Name Type" orders. */
@RunWith(RobolectricTestRunner.class)
public class CallerNameTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own Device and
     * starts from a fresh boot.
     */
    private final Device mDevice = new Device();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private ContactManager mManager;

    @Before
    public void boot() {
        mDevice.pump();
        // The manager is reached by name as a system service of the Robolectric application. The
        // cast fails the setup if that name yields another type.
        mManager = (ContactManager) mApp.getSystemService("ContactManager");
    }

    /**
     * The number goes into both number fields of the CallInfo. Per the asserts, views[0] receives
     * the name and views[1] the number. Photo may be null, as in the stranger and anonymous rings.
     */
    private TextView[] ring(int callId, String name, String number, ImageView photo) {
        mManager.updateCallInfo(new CallInfo(callId, 0x21, "SIP1", CallInfo.TYPE_AUDIO,
                CallInfo.DIRECTION_INCOMING, name, number, number));
        TextView[] views = { new TextView(mApp), new TextView(mApp) };
        mManager.display(views[0], views[1], photo, callId);
        return views;
    }

    /** Pumps until the name shows: the LDAP source answers from a thread of its own. */
    private String nameOf(TextView[] views, String expected) throws InterruptedException {
        // The loop runs at most 100 rounds of pump plus a 10 ms sleep, about one second, and
        // leaves as soon as the name view matches. On timeout it still returns what is shown, so
        // the caller's assertEquals reports the actual text.
        for (int i = 0; i < 100 && !expected.contentEquals(views[0].getText()); i++) {
            mDevice.pump();
            Thread.sleep(10);
        }
        return views[0].getText().toString();
    }

    private void callerNameType(int type) {
        // The type is written as a decimal string, then pumped so the change is delivered before
        // the next ring.
        ConfigManager.getInstance().setConfig("EUI CONFIG MODULE", "Tele Config", "Caller Name Type", "" + type);
        mDevice.pump();
    }

    @Test
    public void ringFromAContactShowsItsNameAndPhoto() throws InterruptedException {
        ImageView photo = new ImageView(mApp);
        TextView[] views = ring(1, "Bob", "200", photo);
        // Right after display, the view holds the call's own SIP name. The contact name replaces
        // it only once polled.
        assertEquals("Bob", views[0].getText().toString());
        assertEquals("Alice Archer", nameOf(views, "Alice Archer"));
        assertEquals("200", views[1].getText().toString());
        // The cast fails the test unless a bitmap photo was set. One pixel of it is compared.
        assertEquals(0xff2e7d32, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(10, 10));

        TextView[] stranger = ring(2, "", "999", null);
        // For an empty SIP name and a number no source knows, the name view stays empty after a
        // pump while the number still shows.
        mDevice.pump();
        assertEquals("", stranger[0].getText().toString());
        assertEquals("999", stranger[1].getText().toString());
        TextView[] anonymous = ring(3, "anonymous", "anonymous", null);
        // When both the name and the number are "anonymous", the card shows "Unknown".
        assertEquals("Unknown", nameOf(anonymous, "Unknown"));
    }

    @Test
    public void aCardWithoutAPhotoShowsTheDefaultImage() throws InterruptedException {
        // Carla Cole's photo row has lost its data.
        mDevice.run("onStateRing -c 7 --callednumber 202");
        for (int i = 0; i < 50 && !Device.texts(mDevice.foregroundWindow()).contains("Carla Cole"); i++) {
            Thread.sleep(20);
            mDevice.pump();
        }
        ImageView photo = mDevice.foregroundActivity().findViewById(R.id.photo);
        assertEquals(R.drawable.ic_default_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void callerNameTypeOrdersTheSources() throws InterruptedException {
        // Under the default type, both numbers get a name from a source even though the call
        // carries none.
        assertEquals("Dan Dorn", nameOf(ring(1, "", "300", null), "Dan Dorn"));
        assertEquals("Fiona Url", nameOf(ring(2, "", "500", null), "Fiona Url"));
        // Type 4 asks the call's SIP name first, type 0 the local contacts.
        callerNameType(4);
        assertEquals("Bob", nameOf(ring(4, "Bob", "201", null), "Bob"));
        callerNameType(0);
        // This is the same number and SIP name as call 4. Type 4 kept the SIP name, while type 0
        // shows the local contact's name instead.
        assertEquals("Bruno Berg", nameOf(ring(5, "Bob", "201", null), "Bruno Berg"));
    }

    @Test
    public void everyViewOfACallGetsTheResult() throws InterruptedException {
        TextView[] card = ring(1, "", "201", null);
        TextView photoName = new TextView(mApp);
        // This second display of call 1 binds only a name view. Both bindings receive the resolved
        // name, so the manager keeps every view registered for the id.
        mManager.display(photoName, null, null, 1);
        assertEquals("Bruno Berg", nameOf(card, "Bruno Berg"));
        assertEquals("Bruno Berg", photoName.getText().toString());
    }

    @Test
    public void anLdapMissKeepsALocalHit() throws InterruptedException {
        // Type 2 asks the URL and LDAP directories before the local contacts.
        callerNameType(2);
        TextView[] views = ring(1, "Bob", "200", null);
        assertEquals("Alice Archer", nameOf(views, "Alice Archer"));
        // This waits the full second for the SIP name, which never appears. The following assert
        // shows that the later directory miss leaves the earlier contact name in place.
        nameOf(views, "Bob");
        assertEquals("Alice Archer", views[0].getText().toString());
    }
}
