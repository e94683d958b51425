/*
 * Callbacks for socket lifecycle events and for incoming messages, delivered as parsed JSON or as
 * raw bytes.
 */
package com.xs.jyxt.interfaces;

import xs.json.JSONObject;

public interface SocketEventListener {
    void onOpen();
    void onClose(int code, String reason);
    void onTextMessage(JSONObject json);
    void onBinaryMessage(byte[] data);

    void onRawTextMessage(byte[] data);
}
