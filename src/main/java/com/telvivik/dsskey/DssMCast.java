/*
 * Carries a serializable multicast target made of a codec number, an address string and a port,
 * set once in the constructor and read back through getters.
 */
package com.telvivik.dsskey;

import java.io.Serializable;

public class DssMCast implements Serializable {
    private static final long serialVersionUID = 925842085858900908L;

    private int mCodec;
    private String mAddr;
    private int mPort;

    public DssMCast(int codec, String addr, int port) {
        mCodec = codec;
        mAddr = addr;
        mPort = port;
    }

    public int getCodec() {
        return mCodec;
    }

    public String getAddress() {
        return mAddr;
    }

    public int getPort() {
        return mPort;
    }

    @Override
    public String toString() {
        // Fields are appended in declaration order, so codec 2 and port 5000 give
        // "DssMCast{mCodec=2,mAddr=<address>,mPort=5000}", and a null address prints as "null".
        String s = "DssMCast{";
        s += "mCodec=" + mCodec;
        s += ",mAddr=" + mAddr;
        s += ",mPort=" + mPort;
        s += "}";

        return s;
    }    
}
