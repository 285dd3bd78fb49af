package com.telvivik.phone;

import static org.junit.Assert.assertEquals;

import com.telvivik.config.ConfigManager;
import com.telvivik.device.Device;
import com.telvivik.device.LdapServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A ringing call's card shows the name the configured LDAP server holds for its number. */
@RunWith(RobolectricTestRunner.class)
public class LdapLookupTest {
    private final Device mDevice = new Device();

    /** A new ringing call's card, once the LDAP directory (which answers from a thread of its own) has. */
    private void ring(int callId, String number, String... card) throws InterruptedException {
        mDevice.run("onStateIdle");
        mDevice.run("onStateRing -c " + callId + " --callednumber " + number);
        for (int i = 0; i < 100 && (i < 15 || !Arrays.asList(card).equals(Device.texts(mDevice.foregroundWindow()))); i++) {
            Thread.sleep(20);
            mDevice.pump();
        }
        assertEquals(Arrays.asList(card), Device.texts(mDevice.foregroundWindow()));
    }

    @Test
    public void numbersOnTheServerShowItsNames() throws Exception {
        InMemoryDirectoryServer server = LdapServer.start(0);
        mDevice.pump();
        ConfigManager.getInstance().setConfig("PHONE CONFIG MODULE", "LDAP Config", "LDAP1 port", "" + server.getListenPort());

        // Quentin Quill's telephoneNumber, Rhea Rook's mobile, then a number the server lacks.
        ring(22, "6612", "Quentin Quill", "6612", "L1");
        ring(23, "6613", "Rhea Rook", "6613", "L1");
        ring(24, "6614", "6614", "L1");
        server.shutDown(true);
        ring(25, "6612", "6612", "L1");
    }
}
