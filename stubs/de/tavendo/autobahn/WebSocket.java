// Stand-in for Autobahn|Android (not served): the WebSocket interface and its handler.
package de.tavendo.autobahn;

public interface WebSocket {

    interface ConnectionHandler {
        int CLOSE_NORMAL = 1;
        int CLOSE_CANNOT_CONNECT = 2;
        int CLOSE_CONNECTION_LOST = 3;

        void onOpen();

        void onClose(int code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }

    void connect(String wsUri, ConnectionHandler handler, WebSocketOptions options) throws WebSocketException;

    void disconnect();

    boolean isConnected();

    void sendTextMessage(String payload);
}
