/*
 * Turns each quote line from the socket into the JSON event shape that other listeners read. When
 * mIsDecrypt is nonzero, the payload is Base64-decoded and decrypted first. The text is then split
 * on commas, and fields 1 to 11 are copied into a single child under data.children of a
 * RealTimeMarket event with retCode "0"; bidVolume, askVolume, upOrDown and amount are set to "0".
 * The result is passed to every registered handler in order.
 */
package com.xs.jyxt;

import android.util.Base64;
import android.util.Log;

import com.xs.jyxt.common.Crypto;
import com.xs.jyxt.interfaces.SocketEventListener;
import com.xs.jyxt.stream.Event;

import xs.json.JSONArray;
import xs.json.JSONException;
import xs.json.JSONObject;

public class QuotedConnection extends Connection {
	@Override
	public  void onTextMessage(String payload) {
		// An empty payload, or one that is just two quote characters, carries no quote and is
		// dropped.
		if (payload.length() == 0||payload.compareTo("\"\"")==0)
			return;
		
		try {
			String recv=payload;
			
			if (mIsDecrypt!=0) {
				try {
					byte[] encrypted = Base64.decode(payload,Base64.DEFAULT);
					
					recv = new Crypto().decrypt("YOUR_16_CHAR_KEY", encrypted);
				} catch (Exception e) {
					Log.e("Connection", "Connection: " + e.toString());
					// A payload that cannot be decoded or decrypted is logged and dropped, and no
					// handler sees it.
					return;
				}
			}
			
			// Quote arrives as comma-separated fields; wrap it as a 4002 event
			String[] value = recv.split(",");
			
			JSONObject response = new JSONObject();
			response.put("event", Event.RealTimeMarket);
			response.put("retCode", "0");
		
			JSONObject data = new JSONObject();
			response.put("data", data);

			JSONArray children = new JSONArray();
			data.put("children", children);
			
			JSONObject item=new JSONObject();
			children.put(item);
			
			// Field 0 is not copied. A line with fewer than twelve fields throws
			// ArrayIndexOutOfBoundsException, which is logged below, and nothing is dispatched.
			item.put("lastTime", value[1]);
			item.put("exchange_name", value[2]);
			item.put("symbolCode", value[3]);
			item.put("priceCurrent", value[4]);
			item.put("priceOpen", value[5]);
			item.put("priceHighest", value[6]);
			item.put("priceLowest", value[7]);
			
			item.put("priceClose", value[8]);
			item.put("dailyHight", value[9]);
			item.put("dailyLow", value[10]);
			item.put("volume", value[11]);
			item.put("bidVolume", "0");
			item.put("askVolume", "0");
			item.put("upOrDown", "0");
			item.put("amount","0");
			
			if(response.getString("retCode").compareTo("0")!=0)
				Log.e("Connection",response.getString("event")+" error " + response.getString("message"));
			
			if(response.getString("event").compareTo(Event.LoginSystemR)==0)
				mToken=response.getJSONObject("data").optString("token",null);

			// Handlers are called one after another on this thread in registration order, and all
			// of them receive the same response object.
			for(int i=0;i<mSocketEventHandlers.size();i++){
				SocketEventListener handler=mSocketEventHandlers.get(i);
				handler.onTextMessage(response);
			}
		} catch (JSONException | ArrayIndexOutOfBoundsException e) {
			Log.e("Connection","Connection: "+e.toString());
		}
	}

}
