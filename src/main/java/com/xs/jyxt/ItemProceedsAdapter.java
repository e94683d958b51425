/*
 * Binds a list of JSON position records to list_item_proceeds rows and opens a close-position
 * screen when a row is tapped. The adapter keeps its own list reference instead of giving items to
 * ArrayAdapter, so getCount, getItem and getView all read mList directly. Each row shows the name,
 * the side and quantity, the open price, the latest opposite-side price, optional take-profit and
 * stop-loss prices, and a profit figure colored by its sign. A tap serializes that row's JSON into
 * an Intent extra for MarketPriceCloseActivity.
 */
package com.xs.jyxt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.xs.jyxt.common.Utils;

import java.util.List;

import xs.json.JSONObject;

public class ItemProceedsAdapter extends ArrayAdapter<JSONObject> implements
		AdapterView.OnItemClickListener {
	private List<JSONObject> mList;
	private Context mContext;
	private final static String TAG = "ItemProceedsAdapter";

	public ItemProceedsAdapter(Context context, List<JSONObject> objects) {
		// The base adapter gets resource 0 and no objects, so its own list stays empty; that is
		// why the count and item lookups are overridden to use mList.
		super(context, 0);
		this.mContext = context;
		this.mList = objects;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, but getItem and getView still index mList without a null
		// check.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as is, so every field below is set or hidden on each call and
		// no value from an earlier position is left showing.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.list_item_proceeds, parent, false);
		}

		JSONObject data = mList.get(position);
		TextView name = (TextView) view.findViewById(R.id.name);
		String nameStr = data.optString("symbolName").trim();
		name.setText(nameStr);

		TextView count = (TextView) view.findViewById(R.id.count);
		// Only a bsCode of exactly "b" gives the buy label; any other value, including a missing
		// one, gives the sell label.
		count.setText(getContext().getString(R.string.count)
				+ (data.optString("bsCode").compareTo("b") == 0 ? getContext()
						.getString(R.string.buyin)
						: getContext().getString(R.string.sellout))
				+ data.optInt("quantityHold"));

		TextView price = (TextView) view.findViewById(R.id.price);
		price.setText(getContext().getString(R.string.create_price)
				+ Utils.formatDouble(data.optDouble("priceHold"),
						data.optInt("decimal")));

		// A buy position shows the bid and a sell position shows the ask; for example bsCode "b"
		// with decimal 4 formats the bid to four places after the sell-price label.
		boolean isBuyin = data.optString("bsCode").compareTo("b") == 0;
		TextView newest_price = (TextView) view
				.findViewById(R.id.newest_price);
		newest_price.setText(getContext().getString(
				isBuyin ? R.string.newest_sellout_price
						: R.string.newest_buyin_price)
				+ Utils.formatDouble(
						isBuyin ? data.optDouble("bid") : data
								.optDouble("ask"),
						data.optInt("decimal")));

		TextView take_profit_price = (TextView) view
				.findViewById(R.id.take_profit);
		
		double priceTakeProfit = data.optDouble("priceTakeProfit");
		// A zero price means no take-profit is set, so the view is hidden with INVISIBLE, which
		// keeps its space in the row layout.
		if (priceTakeProfit == 0) {
			take_profit_price.setVisibility(View.INVISIBLE);
		} else {
			take_profit_price.setVisibility(View.VISIBLE);
			take_profit_price.setText(getContext().getString(
					R.string.stop_profit_price)
					+ ":"
					+ Utils.formatDouble(priceTakeProfit,
							data.optInt("decimal")));
		}

		TextView stopLostPrice = (TextView) view.findViewById(R.id.stop_lose);
		double priceStopLose = data.optDouble("priceStopLose");
		if (priceStopLose == 0) {
			stopLostPrice.setVisibility(View.INVISIBLE);
		} else {
			stopLostPrice.setVisibility(View.VISIBLE);
			stopLostPrice.setText(getContext().getString(
					R.string.stop_loss_price)
					+ ":"
					+ Utils.formatDouble(priceStopLose, data.optInt("decimal")));
		}

		// A missing profit defaults to 0, which renders as a gray "0.00".
		double proceedsValue = data.optDouble("total_profit_value", 0);

		TextView proceeds = (TextView) view.findViewById(R.id.proceeds);

		proceeds.setText(String.format("%.2f", proceedsValue));
		// Positive profit is red, negative is green and zero is gray; for example -12.5 shows as
		// "-12.50" in green.
		proceeds.setTextColor(proceedsValue > 0 ? Color.RED
				: (proceedsValue < 0 ? Color.GREEN : Color.GRAY));

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Intent intent = new Intent();
			intent.setClass(getContext(), MarketPriceCloseActivity.class);
			// Any exception while building or starting the Intent is only logged, so a failed tap
			// does nothing visible.
			intent.putExtra("marketClose", getItem(position).toString());
			getContext().startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

}
