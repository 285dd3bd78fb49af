/*
 * Looks up a phone number in an LDAP directory through JLDAP and returns the raw search results,
 * or null on any failure. searchNumber builds the base DN, subtree scope, filter and attributes
 * from the config and hands them to search. search starts an LDAPConnectThread and blocks until
 * the thread reports a usable connection or 30 s pass. That thread first probes the server with a
 * plain TCP socket, then calls connect, which creates mConnection (over TLS with a hostname check
 * when the config asks for SSL), and then bind. mConnection is state shared by the worker thread
 * and the caller; release disconnects it and clears it.
 */
package com.telvivik.phone.ldap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPConstraints;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPJSSESecureSocketFactory;
import com.novell.ldap.LDAPSearchConstraints;
import com.novell.ldap.LDAPSearchResults;
import com.novell.ldap.LDAPSocketFactory;
import com.novell.sasl.client.SaslProvider;
import javax.security.auth.callback.NameCallback;
import com.novell.security.sasl.RealmCallback;
import com.novell.security.sasl.RealmChoiceCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

class LdapClientImpl extends LdapClient {
    private static final String TAG = "LdapClient";

    /**
     * Created by connect() on the worker thread, then read by bind, search and release on other
     * threads; null before the first connect and after a successful release.
     */
    private LDAPConnection mConnection;

    public LdapClientImpl(Context context, LdapConfig config) {
        super(context, config);
    }

    @Override
    public LDAPSearchResults searchNumber(String number) {
        String dn = mConfig.getBaseDN();
        int scope = LDAPConnection.SCOPE_SUB;
        String filter = LdapUtils.getNumberSearchFilter(mConfig, number);
        String[] attrs = LdapUtils.getSearchAttribute(mConfig);
        return search(dn, scope, filter, attrs);
    }

    @Override
    public void release() {
        Log.i(TAG, "release");
        try {
            if (mConnection != null) {
                mConnection.disconnect();
                mConnection = null;
            }
        } catch (LDAPException e) {
            Log.e(TAG, "release exception:", e);
        }
    }

    /**
     * Returns true only when connect(server, port) returns without throwing; on any exception it
     * returns false, and mConnection may already hold the new, unconnected object.
     */
    private boolean connect(){
        boolean connSuccess = false;
        boolean ssl = mConfig.useSSL();
        String server = mConfig.getServer();
        int port = mConfig.getPort();

        try{

            if (ssl) {
                // Default trust managers verify the server certificate
                final SSLContext sc = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered during the handshake.
                sc.init(null, null, new SecureRandom());

                final LDAPSocketFactory jsse = new LDAPJSSESecureSocketFactory(sc.getSocketFactory());
                // The server certificate must also match the host that was asked for.
                LDAPSocketFactory ssf = new LDAPSocketFactory() {
                    @Override
                    public Socket createSocket(String host, int port) throws IOException {
                        // getSession() finishes the handshake if it has not run yet, so the
                        // verifier sees the server's certificate; on a mismatch the socket is
                        // closed before throwing, so it is not left open.
                        Socket socket = jsse.createSocket(host, port);
                        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host,
                                ((SSLSocket) socket).getSession())) {
                            socket.close();
                            throw new SSLPeerUnverifiedException("Hostname not verified: " + host);
                        }
                        return socket;
                    }
                };
                mConnection = new LDAPConnection(ssf);
            } else {
                mConnection = new LDAPConnection();
            }

            LDAPSearchConstraints constraints = new LDAPSearchConstraints();
            // The LDAP server time limit is given in seconds, so the server is asked to stop a
            // search after 20 s; the socket timeout below is in milliseconds (10 s).
            constraints.setServerTimeLimit(20);
            mConnection.setConstraints(constraints);
            mConnection.setSocketTimeOut(10 * 1000);
            mConnection.connect(server, port);
            connSuccess = true;
        } catch (LDAPException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return connSuccess;
    }

    /**
     * Returns false at once when connect never created a connection; otherwise it returns true
     * only when the bind for the configured auth type returns without throwing.
     */
    private boolean bind(){
        boolean bindSuccess = false;
        if (mConnection == null) {
            Log.w(TAG, "LDAPonnection not connected!");
            return false;
        }

        String username  = mConfig.getUsername();
        String password  = mConfig.getPassword();

        LDAPConstraints constraints = new LDAPConstraints();
        constraints.setTimeLimit(10 * 1000);
        try {
            LdapUtils.AuthType type = LdapUtils.getAuthType(mConfig);
            // An empty or null password becomes a null byte array rather than empty bytes.
            byte[] pwd = TextUtils.isEmpty(password) ? null : password.getBytes("UTF-8");
            switch (type) {
                case NONE:
                    mConnection.bind(LDAPConnection.LDAP_V3, username, pwd, constraints);
                    break;
                case SIMPLE:
                    mConnection.bind(LDAPConnection.LDAP_V3, username, pwd, constraints);
                    break;
                case DIGEST:
                    try {
                        // Security.addProvider does nothing if a provider of the same name is
                        // already installed, so repeated binds do not stack providers; a failure
                        // here is only printed and the bind is still attempted.
                        Security.addProvider(new SaslProvider());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String authzid = LdapUtils.getAuthzId(mConfig);
                    // This path needs a non-null authzid, because the handler reads it at once.
                    CallbackHandler cbh = new SaslCallbackHandler(authzid, password);
                    String[] authenmechs = LdapUtils.getSupportedAthenMechanisms();
                    // SASL bind with no DN or properties; the server's challenges are answered by
                    // the callback handler with the authzid, realm and password.
                    mConnection.bind(null, authzid, authenmechs, null, cbh, constraints);
                    break;
            }
            bindSuccess = true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (LDAPException e) {
            e.printStackTrace();
        }

        return bindSuccess;
    }

    private LDAPSearchResults search(String dn, int scope, String[] attrs) {
        return search(dn, scope, null, attrs);
    }

    /**
     * Each call starts a new connect thread and can block the caller for up to 30 s, so it must
     * not run on the UI thread; the search runs only after the thread reports success.
     */
    private LDAPSearchResults search(String dn, int scope, String filter, String[] attrs) {
        LDAPConnectThread connect = new LDAPConnectThread();
        connect.start();

        boolean connected = connect.waitForConnected();
        if (connected && mConnection != null) {
            try {
                Log.i(TAG, "search dn=" + dn + ",scope=" + scope + ",filter=" + filter + ",attrs=" + Arrays.toString(attrs));
                LDAPSearchResults searchResults = mConnection.search(dn, scope, filter, attrs, false);
                return searchResults;
            } catch (LDAPException e) {
                Log.e(TAG, "search timeout:", e);
            }
        }
        return null;
    }

    private class LDAPConnectThread extends Thread {
        private boolean mConnected = false;

        public LDAPConnectThread() {}

        public void run() {
            try {
                String server = mConfig.getServer();
                int port = mConfig.getPort();

                // The 3 s TCP probe only checks that the host and port accept connections; the
                // socket is closed at once, and an unreachable server then fails within 3 s
                // instead of waiting for the LDAP socket timeout.
                Socket socket = new Socket();
                mConnected = false;
                boolean available = true;
                try {
                    socket.connect(new InetSocketAddress(server, port), 3000);
                } catch (IOException e) {
                    available = false;
                    e.printStackTrace();
                }
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                    }
                }

                // Short-circuit order matters: bind only after connect, and the state check only
                // after both. A connection that is not both connected and bound is dropped; JLDAP
                // never counts an anonymous bind (authentication NONE) as bound.
                if (available && connect() && bind() && mConnection != null) {
                    if (mConnection.isConnected() && (mConnection.isBound()
                            || LdapUtils.getAuthType(mConfig) == LdapUtils.AuthType.NONE)) {
                        mConnected = true;
                    } else {
                        release();
                    }
                }
            } finally {
                // Runs on every outcome, exceptions included, so anything waiting on this thread
                // object is woken.
                synchronized (LDAPConnectThread.this) {
                    notifyAll();
                }
            }
        }

        public boolean waitForConnected() {
            synchronized (LDAPConnectThread.this) {
                try {
                    // join returns when run() ends or after 30 s; if mConnected is still false at
                    // that point, because of a failure or because the work is still running, the
                    // thread is interrupted.
                    join(30 * 1000);
                    if (!mConnected) {
                        interrupt();
                    }
                } catch (InterruptedException e) {
                    // nothing to do here
                }
            }

            return mConnected;
        }
    }

    private class SaslCallbackHandler implements CallbackHandler {
        private String mRealm;
        private String mAuthzid;
        private char[] mPassword;

        SaslCallbackHandler(String authzid, String pass) {
            this.mAuthzid = authzid;
            // A null password becomes an empty char array, so a PasswordCallback always receives
            // an array.
            mPassword = pass == null ? new char[0] : pass.toCharArray();

            if (this.mAuthzid.contains("@")) {
                mRealm = this.mAuthzid.substring(this.mAuthzid.indexOf("@") + 1);
            }
        }

        @Override
        public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
            for (int i = 0; i < callbacks.length; i++) {
                if (callbacks[i] instanceof PasswordCallback) {
                    PasswordCallback pc = (PasswordCallback) callbacks[i];
                    pc.setPassword(mPassword);
                } else if (callbacks[i] instanceof NameCallback) {
                    NameCallback nc = (NameCallback) callbacks[i];
                    nc.setName(mAuthzid);
                } else if (callbacks[i] instanceof RealmCallback) {
                    RealmCallback rc = (RealmCallback) callbacks[i];
                    if (TextUtils.isEmpty(mRealm)) {
                        // With no realm from the authzid, the default realm offered in the
                        // callback is echoed back.
                        rc.setText(rc.getDefaultText());
                    } else {
                        rc.setText(mRealm);
                    }
                } else if (callbacks[i] instanceof RealmChoiceCallback) {
                    ((RealmChoiceCallback) callbacks[i]).setSelectedIndex(0);
                } else {
                    // Unknown callbacks are only logged and not rejected with
                    // UnsupportedCallbackException, so the exchange goes on without them.
                    Log.w(TAG, "Unrecognized callback:" + callbacks[i]);
                }
            }
        }
    }
}
