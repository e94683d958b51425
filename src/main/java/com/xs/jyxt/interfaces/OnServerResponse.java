package com.xs.jyxt.interfaces;

import xs.json.JSONObject;

/**
 * Callback for one server reply; code is the result code and details the parsed JSON body.
 */
public interface OnServerResponse {
    void onResult(int code, JSONObject details);
}
