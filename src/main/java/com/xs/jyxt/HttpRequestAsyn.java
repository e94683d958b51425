/*
 * Runs one GET-style request through XApplication.AsyncRequest and reports the outcome to a single
 * OnServerResponse. The raw string goes into xs.json.JSONObject, and the result code tells the
 * callback whether to read the object.
 */
package com.xs.jyxt;

import com.xs.jyxt.interfaces.OnServerResponse;

import xs.json.JSONException;
import xs.json.JSONObject;

/**
 * Fetches a JSON object through XApplication.AsyncRequest. The callback gets 0 with the parsed
 * object, ERR_NETWORK when nothing came back, or ERR_PARSE when the answer was not a JSON object.
 */
public class HttpRequestAsyn {
    /**
     * Negative codes mark failures, so a callback can treat 0 as success and anything below 0 as
     * having no object.
     */
    public static final int ERR_NETWORK = -1;
    public static final int ERR_PARSE = -2;

    /**
     * Held for the whole request; a new HttpRequestAsyn is needed for a different callback.
     */
    private final OnServerResponse mCallback;

    public HttpRequestAsyn(OnServerResponse callback) {
        mCallback = callback;
    }

    public void execute(String url) {
        new XApplication.AsyncRequest(url, new XApplication.GetStringDataListener() {
            @Override
            public void onData(String data) {
                // A null string is taken as a network failure, as opposed to a reply that came
                // back but could not be parsed.
                if (data == null) {
                    mCallback.onResult(ERR_NETWORK, null);
                    return;
                }
                try {
                    // The callback runs inside the try only after parsing has succeeded; text such
                    // as "[1]" is not an object and takes the ERR_PARSE branch instead.
                    mCallback.onResult(0, new JSONObject(data));
                } catch (JSONException e) {
                    mCallback.onResult(ERR_PARSE, null);
                }
            }
        }).execute();
    }
}
