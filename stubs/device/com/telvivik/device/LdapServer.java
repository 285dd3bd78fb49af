/*
 * Stand-in for the LDAP server of the phone's network: UnboundID's in-memory directory server on
 * 127.0.0.1, under the base DN and (when run by hand) on the port of setting LDAP1 in
 * stubs/config/settings.conf, holding the entries of stubs/ldap/directory.ldif.
 */
package com.telvivik.device;

import com.telvivik.config.ConfigManager;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

public class LdapServer {
    private static String setting(String item) {
        return ConfigManager.getInstance().getStringConfig("PHONE CONFIG MODULE", "LDAP Config", "LDAP1 " + item);
    }

    /** Starts the server on the port (0: a free one) and returns it. */
    public static InMemoryDirectoryServer start(int port) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(setting("Base"));
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), port, null));
        config.setSchema(null);
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, "stubs/ldap/directory.ldif");
        server.startListening();
        return server;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("LDAP server on 127.0.0.1:" + start(Integer.parseInt(setting("port"))).getListenPort());
        Thread.currentThread().join();
    }
}
