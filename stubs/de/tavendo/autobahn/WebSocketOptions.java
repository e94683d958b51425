// Stand-in for Autobahn|Android (not served): the connection options that the app sets.
package de.tavendo.autobahn;

public class WebSocketOptions {
    private int mSocketConnectTimeout = 6000;

    public int getSocketConnectTimeout() {
        return mSocketConnectTimeout;
    }

    public void setSocketConnectTimeout(int timeout) {
        mSocketConnectTimeout = timeout;
    }
}
