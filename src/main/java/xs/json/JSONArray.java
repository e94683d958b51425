/*
 * Wraps org.json.JSONArray, converting its checked errors into xs.json.JSONException. Values pass
 * through JSONObject.unwrap on the way in and JSONObject.wrap on the way out, so callers only ever
 * see this package's types. Nested objects come back as new wrappers around the same data.
 */
package xs.json;

/**
 * A JSON array with org.json's rules, reporting errors as the checked xs.json.JSONException.
 * Values read out share their data with this array.
 */
public class JSONArray {
    /**
     * Package-visible, so JSONObject.unwrap can reach the inner array when this array is nested
     * inside an object.
     */
    final org.json.JSONArray mArray;

    public JSONArray() {
        this(new org.json.JSONArray());
    }

    JSONArray(org.json.JSONArray array) {
        mArray = array;
    }

    public int length() {
        return mArray.length();
    }

    public JSONArray put(Object value) {
        // Unwrapping stores a nested xs.json value as its org.json form, so toString writes it as
        // JSON. This overload declares no exception.
        mArray.put(JSONObject.unwrap(value));
        return this;
    }

    /**
     * org.json rejects NaN and infinite doubles, which is why this overload alone can throw.
     */
    public JSONArray put(double value) throws JSONException {
        try {
            mArray.put(value);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return this;
    }

    public JSONArray put(int index, Object value) throws JSONException {
        try {
            // An index past the end pads the gap with nulls; a negative index throws.
            mArray.put(index, JSONObject.unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return this;
    }

    public Object remove(int index) {
        // A removed nested object or array comes back wrapped in this package's types.
        return JSONObject.wrap(mArray.remove(index));
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(mArray.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONObject optJSONObject(int index) {
        org.json.JSONObject object = mArray.optJSONObject(index);
        // Null when the index is out of range or the value there is not an object.
        return object == null ? null : new JSONObject(object);
    }

    @Override
    public String toString() {
        return mArray.toString();
    }
}
