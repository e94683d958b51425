/*
 * Binds each market symbol's JSON object from the application's symbol list to a list_item_market
 * row, and opens MarketCreateActivity when a row is clicked. The constructor fixes mList, and
 * getCount, getItem, getView and onItemClick all read that list rather than ArrayAdapter's own
 * storage, which the super constructor leaves empty. getView shows the name, time, spread, split
 * ask and bid prices and the daily low and high, plus a trend arrow whose sign also colours the
 * prices.
 */
package com.xs.jyxt.adapter;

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

import com.alibaba.fastjson.JSONObject;
import com.xs.jyxt.MarketCreateActivity;
import com.xs.jyxt.R;
import com.xs.jyxt.XApplication;
import com.xs.jyxt.common.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MarketListAdapter extends ArrayAdapter<JSONObject> implements AdapterView.OnItemClickListener{
	private Context mContext;
	private List<JSONObject> mList;
	
	private final static String TAG="MarketListAdapter";
	
	public MarketListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.mContext=context; 
		// Rows are read from the list that getSymbolList returns here. ArrayAdapter's add and
		// clear act on a separate, empty store and don't change what is shown.
		this.mList = XApplication.getInstance().getSymbolList(); 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows come back as they were, so every view below is set on each call, including
		// colours and visibility.
		if (convertView == null)
		convertView = LayoutInflater.from(mContext).inflate(
		R.layout.list_item_market, parent, false);
		JSONObject item = mList.get(position);
		((TextView) convertView.findViewById(R.id.item_name)).setText(item.getString("symbolName").trim());
		TextView time=(TextView) convertView.findViewById(R.id.last_time);
		long lasttime=item.getLong("lastTime")==null?0:item.getLong("lastTime");
		if(lasttime!=0){
			try {
				// lastTime is in seconds, and Date needs milliseconds; for example 1 becomes 1000.
				// A zero or missing value clears the time text.
				Date date = new Date(lasttime*1000);
				SimpleDateFormat format=new SimpleDateFormat("HH:mm:ss");
				time.setText(format.format(date));
			} catch (Exception e) {
				XApplication.getInstance().errorMsg(TAG,e.getMessage());
			} 
		} else {
			time.setText("");
		}
		
		// The spread is the absolute difference of the ask and bid points, and a missing value
		// counts as 0. For example, pointAsk 12 and pointBid 9 give 3.
		int pointAsk=item.getInteger("pointAsk")==null?0:item.getInteger("pointAsk");
		int pointBid=item.getInteger("pointBid")==null?0:item.getInteger("pointBid");
		int pointsub=Math.abs(pointAsk-pointBid);
		((TextView) convertView.findViewById(R.id.point_sub)).setText(new StringBuilder(getContext().getString(R.string.point_diff)).append(pointsub).toString());
		
		int decimal=item.getInteger("decimal")==null?0:item.getInteger("decimal");
		TextView ask=(TextView) convertView.findViewById(R.id.ask); 
		// The formatted price is split: all but its last two characters go to ask, and the last
		// two go to ask_suffix. If formatDouble gives "1234.56", the views show "1234." and "56".
		// Math.max keeps a string shorter than two characters whole in the suffix.
		String ask_price=Utils.formatDouble(item.getDouble("ask")==null?0:item.getDouble("ask"),decimal);
		ask.setText(ask_price.substring(0,Math.max(ask_price.length()-2,0)));
		
		TextView ask_sufix=(TextView) convertView.findViewById(R.id.ask_suffix);
		ask_sufix.setText(ask_price.substring(Math.max(ask_price.length()-2,0)));
		
		TextView lowest=(TextView) convertView.findViewById(R.id.lowest);
		String dailyLow=item.getString("dailyLow")==null?"":item.getString("dailyLow").trim();
		// A missing or blank daily low shows as 0.0, and the daily high below is handled the same
		// way.
		if(dailyLow.length()==0)dailyLow="0.0";
		lowest.setText(new StringBuilder(getContext().getString(R.string.lowest)).append(dailyLow).toString());
		
		TextView bid=(TextView) convertView.findViewById(R.id.bid);
		// Bid is split like ask and uses the same decimal count.
		String bid_price=Utils.formatDouble(item.getDouble("bid")==null?0:item.getDouble("bid"),decimal);
		bid.setText(bid_price.substring(0,Math.max(bid_price.length()-2,0)));
		
		TextView bid_sufix=(TextView) convertView.findViewById(R.id.bid_suffix);
		bid_sufix.setText(bid_price.substring(Math.max(bid_price.length()-2,0)));
		
		String dailyHight=item.getString("dailyHight")==null?"":item.getString("dailyHight").trim();
		if(dailyHight.length()==0)dailyHight="0.0";
		TextView highest=(TextView) convertView.findViewById(R.id.highest);  
		highest.setText(new StringBuilder(getContext().getString(R.string.highest)).append(dailyHight).toString());
		
		int trend = item.getInteger("trend")==null?0:item.getInteger("trend");
		ImageView iv = (ImageView) convertView.findViewById(R.id.trend); 
		if (trend != 0) {
			iv.setVisibility(View.VISIBLE);
			if (trend > 0) {
				Drawable myIcon;
				myIcon = getContext().getResources().getDrawable(R.drawable.arrow_up);
				// With RED as both the multiply and the add colour, each pixel's red channel
				// saturates and green and blue drop to zero. The arrow therefore shows solid red
				// at its own alpha.
				ColorFilter filter = new LightingColorFilter(Color.RED, Color.RED);
				myIcon.setColorFilter(filter);
				iv.setImageDrawable(myIcon);
				// All four price views are recoloured in every branch, because a recycled row
				// would otherwise keep the previous symbol's red or green.
				ask.setTextColor(Color.RED);
				ask_sufix.setTextColor(Color.RED);
				bid.setTextColor(Color.RED);
				bid_sufix.setTextColor(Color.RED);
			} else {
				Drawable myIcon = getContext().getResources().getDrawable(R.drawable.arrow_down);
				ColorFilter filter = new LightingColorFilter(Color.GREEN, Color.GREEN);
				myIcon.setColorFilter(filter);
				iv.setImageDrawable(myIcon);
				ask.setTextColor(Color.GREEN);
				ask_sufix.setTextColor(Color.GREEN);
				bid.setTextColor(Color.GREEN);
				bid_sufix.setTextColor(Color.GREEN);
			}
		} else {
			// No trend: no arrow, and the prices take the name's plain colour.
			iv.setVisibility(View.INVISIBLE);
			ColorStateList plain = ((TextView) convertView.findViewById(R.id.item_name)).getTextColors();
			ask.setTextColor(plain);
			ask_sufix.setTextColor(plain);
			bid.setTextColor(plain);
			bid_sufix.setTextColor(plain);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id does not follow a symbol if the list order changes.
		return position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try{
			Intent in =new Intent();
			in.setClass(getContext(), MarketCreateActivity.class);
			// The row is passed to the next screen as JSON text under the key marketItem. Any
			// failure to build or start the intent is only logged.
			in.putExtra("marketItem", mList.get(position).toString());
			getContext().startActivity(in);
		}catch(Exception e){
			Log.e(TAG, e.toString());
		}
	} 
	 
}
