/*
 * Wraps org.json.JSONObject so that callers deal only with xs.json types and a checked
 * xs.json.JSONException. Writes pass through unwrap, so nested xs.json values are stored as their
 * org.json forms. Reads pass through wrap or a new wrapper, so nested values come back as xs.json
 * types. JSONArray relies on the same two static helpers.
 */
package xs.json;

/**
 * A JSON object with org.json's rules (its coercions, put of null removing the key), reporting
 * errors as the checked xs.json.JSONException. Values read out share their data with this object.
 */
public class JSONObject {
    /**
     * Package-visible, so unwrap and JSONArray can reach the inner object directly.
     */
    final org.json.JSONObject mObject;

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    public JSONObject(String text) throws JSONException {
        try {
            // Throws when the text is not a single JSON object, for example an array or malformed
            // input.
            mObject = new org.json.JSONObject(text);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    JSONObject(org.json.JSONObject object) {
        mObject = object;
    }

    /**
     * Turns this package's objects into org.json's, and org.json's into this package's.
     */
    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).mObject;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).mArray;
        }
        return value;
    }

    /**
     * Each call builds a new wrapper, so two reads of the same key give distinct objects over
     * shared data; compare them by content, not with ==.
     */
    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    public JSONObject put(String name, Object value) throws JSONException {
        try {
            // org.json throws on a null name or on a non-finite number inside the value.
            mObject.put(name, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return this;
    }

    public JSONObject put(String name, double value) throws JSONException {
        try {
            // NaN and infinite values throw here rather than being stored.
            mObject.put(name, value);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return this;
    }

    public JSONObject put(String name, int value) throws JSONException {
        // Boxing sends the value down the Object path, so it is stored as an Integer, and a later
        // getInt returns it unchanged.
        return put(name, (Object) value);
    }

    public JSONObject put(String name, long value) throws JSONException {
        return put(name, (Object) value);
    }

    public JSONObject put(String name, boolean value) throws JSONException {
        return put(name, (Object) value);
    }

    public Object get(String name) throws JSONException {
        try {
            // A missing key throws. A stored JSON null is a real value and is returned as
            // org.json's null marker.
            return wrap(mObject.get(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public String getString(String name) throws JSONException {
        try {
            // getString coerces any non-null value to text, so a stored 5 reads back as "5".
            return mObject.getString(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public int getInt(String name) throws JSONException {
        try {
            // Numbers and numeric strings are coerced: "12" gives 12, and 3.7 is truncated to 3.
            // Other text throws.
            return mObject.getInt(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public long getLong(String name) throws JSONException {
        try {
            return mObject.getLong(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public double getDouble(String name) throws JSONException {
        try {
            return mObject.getDouble(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONObject getJSONObject(String name) throws JSONException {
        try {
            return new JSONObject(mObject.getJSONObject(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONArray getJSONArray(String name) throws JSONException {
        try {
            return new JSONArray(mObject.getJSONArray(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public Object opt(String name) {
        // Returns null for a missing key, and nested values come back wrapped.
        return wrap(mObject.opt(name));
    }

    public String optString(String name) {
        // A missing key gives an empty string rather than null, so callers can use the result
        // without a null check.
        return mObject.optString(name);
    }

    public String optString(String name, String fallback) {
        return mObject.optString(name, fallback);
    }

    public int optInt(String name) {
        // Gives 0 when the key is missing or its value cannot be read as a number.
        return mObject.optInt(name);
    }

    public long optLong(String name) {
        return mObject.optLong(name);
    }

    public double optDouble(String name) {
        // Gives NaN when the key is missing or not numeric; the overload below lets the caller
        // choose a fallback instead.
        return mObject.optDouble(name);
    }

    public double optDouble(String name, double fallback) {
        return mObject.optDouble(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        org.json.JSONObject object = mObject.optJSONObject(name);
        // A new wrapper over the same data, so writes through it change this object too.
        return object == null ? null : new JSONObject(object);
    }

    public JSONArray optJSONArray(String name) {
        org.json.JSONArray array = mObject.optJSONArray(name);
        return array == null ? null : new JSONArray(array);
    }

    @Override
    public String toString() {
        return mObject.toString();
    }
}
