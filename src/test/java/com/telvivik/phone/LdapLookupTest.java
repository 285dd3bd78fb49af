package com.telvivik.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telvivik.config.ConfigManager;
import com.telvivik.device.Device;
import com.telvivik.phone.ldap.LdapLoader;
import com.telvivik.phone.ldap.LdapLoaderManager;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

/** J25: a number looked up on the servers of config "LDAP Config" gives the display name. */
@RunWith(RobolectricTestRunner.class)
public class LdapLookupTest {
    private final Device mDevice = new Device();

    private static void ldap(String item, String value) {
        ConfigManager.getInstance().setConfig("PHONE CONFIG MODULE", "LDAP Config", "LDAP1 " + item, value);
    }

    @Test
    public void numberOnTheConfiguredServerGivesItsName() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        config.setSchema(null);
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        server.add("dn: cn=Erik Ldap,dc=example,dc=com", "objectClass: person", "cn: Erik Ldap", "sn: Ldap",
                "telephoneNumber: 400");
        server.add("dn: cn=Gina Mobile,dc=example,dc=com", "objectClass: person", "cn: Gina Mobile", "sn: Mobile",
                "mobile: 401");
        server.startListening();

        mDevice.pump();
        LdapLoaderManager manager = (LdapLoaderManager) RuntimeEnvironment.getApplication().getSystemService("LdapLoaderManager");
        ldap("Server", "127.0.0.1");
        ldap("port", "" + server.getListenPort());
        ldap("Base", "dc=example,dc=com");
        ldap("Displayname", "cn");
        ldap("Tel Attr", "telephoneNumber");
        ldap("Mobile Attr", "mobile");
        ldap("Other Attr", "");
        ldap("Enable Search", "1");
        mDevice.pump();

        assertEquals(1, manager.getLoaderCount());
        LdapLoader loader = manager.getLoader(0);
        loader.setSearchNumber("401");
        assertEquals("Gina Mobile", loader.loadInBackground().getName());
        loader.setSearchNumber("402");
        assertNull(loader.loadInBackground());

        server.shutDown(true);
        loader.setSearchNumber("401");
        assertNull(loader.loadInBackground());
    }
}
