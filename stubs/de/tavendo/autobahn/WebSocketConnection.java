// Stand-in for Autobahn|Android (not served), over the Java-WebSocket client. Like the original it
// calls the handler on the main looper, reports a failed connect as onClose, refuses a connect
// while one is open or opening, and can connect again after disconnect.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection implements WebSocket {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WebSocketClient mClient;
    private boolean mConnected;

    @Override
    public void connect(String wsUri, final ConnectionHandler handler, WebSocketOptions options) throws WebSocketException {
        if (mClient != null && (mClient.getReadyState() == ReadyState.NOT_YET_CONNECTED || mClient.getReadyState() == ReadyState.OPEN)) {
            throw new WebSocketException("already connected");
        }
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (Exception e) {
            throw new WebSocketException("invalid WebSocket URI: " + wsUri);
        }
        mClient = new WebSocketClient(uri, new Draft_6455(), null, options.getSocketConnectTimeout()) {
            private boolean mOpened;

            @Override
            public void onOpen(ServerHandshake handshake) {
                mOpened = true;
                post(this, new Runnable() {
                    public void run() {
                        mConnected = true;
                        handler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                // Text always goes to onTextMessage, and onRawTextMessage is never called;
                // Autobahn calls onRawTextMessage instead when its options ask for raw text.
                post(this, new Runnable() {
                    public void run() {
                        handler.onTextMessage(message);
                    }
                });
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                final byte[] payload = new byte[bytes.remaining()];
                bytes.get(payload);
                post(this, new Runnable() {
                    public void run() {
                        handler.onBinaryMessage(payload);
                    }
                });
            }

            @Override
            public void onClose(int code, final String reason, boolean remote) {
                final int closeCode = !mOpened ? ConnectionHandler.CLOSE_CANNOT_CONNECT
                        : remote ? ConnectionHandler.CLOSE_CONNECTION_LOST : ConnectionHandler.CLOSE_NORMAL;
                post(this, new Runnable() {
                    public void run() {
                        mConnected = false;
                        handler.onClose(closeCode, reason);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows every error.
            }
        };
        mClient.connect();
    }

    /**
     * Events of a client that a later connect replaced are dropped.
     */
    private void post(final WebSocketClient client, final Runnable event) {
        mMainHandler.post(new Runnable() {
            public void run() {
                if (client == mClient) {
                    event.run();
                }
            }
        });
    }

    @Override
    public void disconnect() {
        mConnected = false;
        if (mClient != null) {
            mClient.close();
        }
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void sendTextMessage(String payload) {
        if (mConnected && mClient.isOpen()) {
            mClient.send(payload);
        }
    }
}
