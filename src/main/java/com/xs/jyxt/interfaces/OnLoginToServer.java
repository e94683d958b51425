package com.xs.jyxt.interfaces;

import xs.json.JSONObject;

/**
 * Callback for a login attempt; ret is the result code and details carries the parsed reply.
 */
public interface OnLoginToServer {
    /**
     *  响应的回调函数
     * @param ret 结果
     * @param details 详细结果
     */
    void onResult(int ret,JSONObject details);
}
