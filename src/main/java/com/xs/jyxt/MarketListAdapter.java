/*
 * Renders the realtime market list as rows showing the symbol name, quote time, point spread,
 * split bid and ask prices, the daily low and high, and a coloured trend arrow. Clicking a row
 * opens MarketCreateActivity with that row's JSON. The constructor keeps the list returned by
 * XApplication.getRealtimeMarket(), and getCount, getItem, getView and onItemClick all read that
 * list rather than the ArrayAdapter's own storage. Nothing is ever added through the superclass.
 */
package com.xs.jyxt;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xs.jyxt.common.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import xs.json.JSONObject;

public class MarketListAdapter extends ArrayAdapter<JSONObject> implements AdapterView.OnItemClickListener {
	
	private Context mContext = null;
	/**
	 * Quote rows as returned by the application, read by position. Null is allowed and is treated
	 * as an empty list by getCount.
	 */
	private List<JSONObject> mList = null;
	private static final String TAG = "MarketListAdapter";
	public MarketListAdapter(Context context, int resource) {
		super(context, resource);
		mContext = context;
		// The resource id is passed to super but not used for rows, because getView inflates
		// list_item_market itself.
		mList = XApplication.getInstance().getRealtimeMarket();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled convertView keeps the text and colours of its previous row, so every field
		// below is set on each call.
		if(view == null) {
			LayoutInflater li = LayoutInflater.from(mContext);
			view = li.inflate(R.layout.list_item_market, parent, false);
		}
		
		JSONObject item = mList.get(position);
		TextView tv = (TextView)view.findViewById(R.id.item_name);
		String text = item.optString("symbolName").trim();
		tv.setText(text);
		
		tv = (TextView)view.findViewById(R.id.last_time);
		long lastTime = item.optLong("lastTime");
		// lastTime is in seconds. A value of 0 (missing or unparsable) clears this text view.
		if(lastTime != 0) {
			try {
				// Seconds are multiplied by 1000 because Date takes milliseconds.
				Date date = new Date(lastTime * 1000);
				// SimpleDateFormat uses the device's default time zone, so the same quote time can
				// show differently on other devices.
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				String dateString = formatter.format(date);
				tv.setText(dateString);
			}
			catch(Exception ex) {
				// On a formatting error the message goes to errorMsg and this text view is not
				// written.
				XApplication.getInstance().errorMsg(TAG, ex.getMessage());
			}
		} else {
			tv.setText("");
		}
		
		int pointAsk = item.optInt("pointAsk");
		int pointBid = item.optInt("pointBid");
		// abs makes the spread independent of which side is larger: pointAsk 3 and pointBid 5 give
		// 2, and so do 5 and 3.
		int sub = Math.abs(pointAsk - pointBid);
		
		tv = (TextView)view.findViewById(R.id.point_sub);
		text = getContext().getString(R.string.point_diff) + sub;
		tv.setText(text);
		
		// The last two digits of a price are shown separately as its suffix
		int decimal = item.optInt("decimal");
		// The view with id ask is filled from the bid field, and the view with id bid further down
		// is filled from ask.
		tv = (TextView)view.findViewById(R.id.ask);
		text = Utils.formatDouble(item.optDouble("bid"), decimal);
		// If formatDouble returns "1234.56", the main view shows "1234." and the suffix shows
		// "56". Math.max keeps the index from going negative, so a one-character result leaves the
		// main part empty and puts the whole text in the suffix.
		tv.setText(text.substring(0, Math.max(text.length() - 2, 0)));
		
		tv = (TextView)view.findViewById(R.id.ask_suffix);
		tv.setText(text.substring(Math.max(text.length() - 2, 0)));
		
		tv = (TextView)view.findViewById(R.id.lowest);
		// The "0.0" default covers a missing key, and the length check below also catches a value
		// that is blank after trimming.
		text = item.optString("dailyLow", "0.0").trim();
		if(text.length() == 0) {
			text = "0.0";
		}
		text = getContext().getString(R.string.lowest) + text;
		tv.setText(text);
		
		tv = (TextView)view.findViewById(R.id.bid);
		text = Utils.formatDouble(item.optDouble("ask"), decimal);
		tv.setText(text.substring(0, Math.max(text.length() - 2, 0)));
		
		tv = (TextView)view.findViewById(R.id.bid_suffix);
		tv.setText(text.substring(Math.max(text.length() - 2, 0)));
		
		text = item.optString("dailyHight", "0.0").trim();
		if(text.length() == 0) {
			text = "0.0";
		}
		
		tv = (TextView)view.findViewById(R.id.highest);
		text = getContext().getString(R.string.highest) + text;
		tv.setText(text);
		
		int trend = item.optInt("trend");
		ImageView iv = (ImageView)view.findViewById(R.id.trend);
		
		// A trend of 0 hides the arrow and gives the four price views the name's plain colour.
		// Negative shows a red up arrow and positive a green down arrow, each also tinting all four
		// price views.
		if(trend != 0) {
			iv.setVisibility(View.VISIBLE);
			if(trend < 0) {
				Drawable c = getContext().getResources().getDrawable(R.drawable.arrow_up);				
				// Multiplying by red and adding red drives the red channel to full and green and
				// blue to zero, so the arrow's pixels come out pure red.
				ColorFilter filter = new LightingColorFilter(Color.RED, Color.RED);
				c.setColorFilter(filter);
				
				iv.setImageDrawable(c);
				
				TextView ask = (TextView)view.findViewById(R.id.ask);
				TextView askSuffix = (TextView)view.findViewById(R.id.ask_suffix);
				TextView bid = (TextView)view.findViewById(R.id.bid);
				TextView bidSuffix = (TextView)view.findViewById(R.id.bid_suffix);
				
				ask.setTextColor(Color.RED);
				askSuffix.setTextColor(Color.RED);
				bid.setTextColor(Color.RED);
				bidSuffix.setTextColor(Color.RED);
			}
			else {
				Drawable c = getContext().getResources().getDrawable(R.drawable.arrow_down);				
				ColorFilter filter = new LightingColorFilter(Color.GREEN, Color.GREEN);
				c.setColorFilter(filter);
				
				iv.setImageDrawable(c);
				
				TextView ask = (TextView)view.findViewById(R.id.ask);
				TextView askSuffix = (TextView)view.findViewById(R.id.ask_suffix);
				TextView bid = (TextView)view.findViewById(R.id.bid);
				TextView bidSuffix = (TextView)view.findViewById(R.id.bid_suffix);
				
				ask.setTextColor(Color.GREEN);
				askSuffix.setTextColor(Color.GREEN);
				bid.setTextColor(Color.GREEN);
				bidSuffix.setTextColor(Color.GREEN);
			}
		} else {
			iv.setVisibility(View.INVISIBLE);
			// Resetting to item_name's colours undoes any red or green tint left on a recycled row
			// by an earlier item with a non-zero trend.
			ColorStateList plain = ((TextView)view.findViewById(R.id.item_name)).getTextColors();
			for (int id : new int[] {R.id.ask, R.id.ask_suffix, R.id.bid, R.id.bid_suffix}) {
				((TextView)view.findViewById(id)).setTextColor(plain);
			}
		}
		
		return view;
	}

	@Override
	public int getCount() {
		// Zero rows when the application returned no list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when the list is reordered.
		return position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			
			Intent intent = new Intent();
			intent.setClass(getContext(), MarketCreateActivity.class);
			// The row travels as its JSON text under "marketItem". A failure here, such as a stale
			// position or an activity that cannot start, is only logged.
			intent.putExtra("marketItem", mList.get(position).toString());
			getContext().startActivity(intent);
		}
		catch(Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}

}
