package com.xs.jyxt.interfaces;

import xs.json.JSONObject;

/**
 * Socket lifecycle and message callbacks; onTextMessage gets parsed JSON, onRawTextMessage the
 * text as unparsed bytes.
 */
public interface SocketEventListener {
    void onOpen();
    void onClose(int welCode, String details);
    void onTextMessage(JSONObject json);
    void onBinaryMessage(byte[] data);

    void onRawTextMessage(byte[] data);
}
