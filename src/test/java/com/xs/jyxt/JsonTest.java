/*
 * Pins down the xs.json behaviour that the app's messages depend on: text survives a
 * parse-and-write round trip, children read out of an object stay linked to it, strings and
 * numbers convert into each other, get and opt differ on missing keys, a null put removes a key,
 * and arrays can be edited by index. Each test builds its own objects, so the tests share no state
 * and can run in any order.
 */
package com.xs.jyxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xs.json.JSONArray;
import xs.json.JSONException;
import xs.json.JSONObject;

/** The rules of xs.json that the app's messages rest on. */
@RunWith(RobolectricTestRunner.class)
public class JsonTest {

    @Test
    public void parseAndWriteKeepTheMessage() throws JSONException {
        JSONObject message = new JSONObject("{\"event\":\"2010\",\"data\":{\"children\":[{\"symbolId\":1}]}}");
        // Re-parsing the written text checks that nesting, both object in object and object in
        // array, survives serialisation.
        JSONObject again = new JSONObject(message.toString());
        assertEquals("2010", again.getString("event"));
        assertEquals(1, again.getJSONObject("data").getJSONArray("children").getJSONObject(0).getInt("symbolId"));

        // Values read out share their data: a put on a child shows in the parent's text.
        message.getJSONObject("data").getJSONArray("children").getJSONObject(0).put("symbolName", "AG");
        assertEquals("AG", new JSONObject(message.toString()).getJSONObject("data").getJSONArray("children")
                .getJSONObject(0).getString("symbolName"));
    }

    @Test
    public void coercions() throws JSONException {
        // Price is a JSON number while count and text are strings, so conversions in both
        // directions are covered.
        JSONObject ob = new JSONObject("{\"price\":1.25,\"count\":\"3\",\"text\":\"2.5\"}");
        assertEquals("1.25", ob.getString("price"));
        assertEquals(2.5, ob.getDouble("text"), 0);
        assertEquals(3, ob.getInt("count"));
        // A fractional number read as an int is cut to 1 rather than rejected.
        assertEquals(1, ob.getInt("price"));
    }

    @Test
    public void missingKeysThrowOnGetAndDefaultOnOpt() throws JSONException {
        JSONObject ob = new JSONObject();
        try {
            ob.getString("retCode");
            fail();
        } catch (JSONException expected) {
        }
        try {
            new JSONObject("not json");
            fail();
        } catch (JSONException expected) {
        }
        assertEquals("", ob.optString("event"));
        assertEquals("0.0", ob.optString("dailyLow", "0.0"));
        assertEquals(0, ob.optInt("decimal"));
        // JUnit's double assertEquals counts NaN as equal to NaN, so a zero delta is enough to
        // prove the NaN default.
        assertEquals(Double.NaN, ob.optDouble("bid"), 0);
        assertEquals(7.5, ob.optDouble("total", 7.5), 0);
        assertNull(ob.optJSONObject("data"));
        assertNull(ob.optJSONArray("children"));
    }

    @Test
    public void putOfNullRemovesAndArraysEdit() throws JSONException {
        JSONObject ob = new JSONObject().put("token", "t");
        // After the null put the key is gone from the written text, not kept as a JSON null.
        ob.put("token", null);
        assertFalse(ob.toString().contains("token"));

        JSONArray array = new JSONArray();
        array.put(new JSONObject().put("orderCode", "1"));
        array.put(new JSONObject().put("orderCode", "2"));
        // An indexed put replaces rather than inserts: [1,2] becomes [3,2], and remove(1) leaves
        // [3]. An insert would have left two elements.
        array.put(0, new JSONObject().put("orderCode", "3"));
        array.remove(1);
        assertEquals(1, array.length());
        assertEquals("3", array.getJSONObject(0).getString("orderCode"));
    }
}
